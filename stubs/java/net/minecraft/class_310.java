// Stand-in for the game's MinecraftClient (class_310): the current screen (field_1755), the window's
// size, the texture manager and the text renderer (field_1772). Setting a screen (method_1507) calls the
// old screen's removed hook and initialises the new one; a null screen is the game itself in a world,
// and the title screen when no world is loaded.
package net.minecraft;

public class class_310 {
    public final class_327 field_1772 = new class_327();
    public class_437 field_1755;
    public boolean inWorld;
    private final class_1060 textureManager = new class_1060();
    private final int width;
    private final int height;

    public class_310(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        if (screen == null && !inWorld) {
            screen = new class_442();
        }
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, width, height);
        }
    }

    public class_1060 method_1531() {
        return textureManager;
    }
}
