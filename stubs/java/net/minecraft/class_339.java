// Stand-in for the game's ClickableWidget (class_339), the base of buttons and sliders: position, size,
// label, active (field_22763) and visible (field_22764). A visible widget prints itself when rendered
// and takes a left click inside its bounds while active.
package net.minecraft;

public abstract class class_339 {
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    private int x;
    private int y;
    protected int width;
    private final int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void method_25358(int width) {
        this.width = width;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (field_22764) {
            context.widget(message, x, y, width, height, field_22763);
        }
    }

    boolean mouseClicked(class_11909 click) {
        if (!field_22763 || !field_22764 || click.comp_4798() < x || click.comp_4799() < y
                || click.comp_4798() >= x + width || click.comp_4799() >= y + height) {
            return false;
        }
        onClick(click);
        return true;
    }

    protected abstract void onClick(class_11909 click);

    protected void onDrag(class_11909 click) {
    }
}
