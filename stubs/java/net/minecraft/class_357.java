// Stand-in for the game's SliderWidget (class_357): a value from 0 to 1 (field_22753) taken from the
// mouse's x on a click or drag; on a change it calls applyValue (method_25344), then updateMessage
// (method_25346).
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    protected void onClick(class_11909 click) {
        onDrag(click);
    }

    @Override
    protected void onDrag(class_11909 click) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, (click.comp_4798() - (method_46426() + 4)) / (width - 8)));
        if (old != field_22753) {
            method_25344();
            method_25346();
        }
    }
}
