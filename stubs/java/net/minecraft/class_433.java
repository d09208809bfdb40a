// Stand-in for the game's GameMenuScreen (class_433), the pause screen: only its Back to Game button,
// which the mod's camera button sits beside, and which returns to the game.
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_43470("Game Menu"));
    }

    @Override
    protected void method_25426() {
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), button -> this.field_22787.method_1507(null))
                .method_46434(this.field_22789 / 2 - 102, this.field_22790 / 4 + 8, 204, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
