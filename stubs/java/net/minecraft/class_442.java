// Stand-in for the game's TitleScreen (class_442): only its Singleplayer button, which the mod's camera
// button sits beside. Starting a world is not part of the stand-in, so that button does nothing.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43470("Title Screen"));
    }

    @Override
    protected void method_25426() {
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Singleplayer"), button -> { })
                .method_46434(this.field_22789 / 2 - 100, this.field_22790 / 4 + 48, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
