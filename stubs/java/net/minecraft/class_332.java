// Stand-in for the game's DrawContext (class_332). No renderer: each draw call prints one line, and
// that printout is the screen. A texture the texture manager cannot find is marked MISSING; text in a
// fully transparent colour (alpha 0) is skipped, as the game's drawing does.
package net.minecraft;

public class class_332 {
    private final class_1060 textures;

    public class_332(class_1060 textures) {
        this.textures = textures;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        System.out.printf("fill %d,%d to %d,%d #%08X%n", x1, y1, x2, y2, color);
    }

    public void method_25290(Object pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        texture(texture, x, y, width, height);
    }

    public void method_25302(Object pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        texture(texture, x, y, width, height);
    }

    public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int color) {
        text(text, "centered at", centerX, y, color);
    }

    public void method_27535(class_327 renderer, class_2561 text, int x, int y, int color) {
        text(text, "at", x, y, color);
    }

    void widget(class_2561 label, int x, int y, int width, int height, boolean active) {
        System.out.printf("[%s] at %d,%d %dx%d %s%n", label.getString(), x, y, width, height, active ? "active" : "inactive");
    }

    private void text(class_2561 text, String at, int x, int y, int color) {
        if (color >>> 24 != 0) {
            System.out.printf("text \"%s\" %s %d,%d%n", text.getString(), at, x, y);
        }
    }

    private void texture(class_2960 texture, int x, int y, int width, int height) {
        System.out.printf("texture %s at %d,%d %dx%d%s%n", texture, x, y, width, height,
                textures.find(texture) == null ? " MISSING" : "");
    }
}
