// Stand-in for the game's ConfirmScreen (class_410): a title, a message and two buttons that hand
// true (yes) or false (no) to the callback.
package net.minecraft;

import java.util.function.Consumer;

public class class_410 extends class_437 {
    private final Consumer<Boolean> callback;
    private final class_2561 message;
    private final class_2561 yesText;
    private final class_2561 noText;

    public class_410(Consumer<Boolean> callback, class_2561 title, class_2561 message, class_2561 yesText, class_2561 noText) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
    }

    @Override
    protected void method_25426() {
        int y = this.field_22790 / 6 + 96;
        this.method_37063(class_4185.method_46430(yesText, button -> callback.accept(true))
                .method_46434(this.field_22789 / 2 - 155, y, 150, 20).method_46431());
        this.method_37063(class_4185.method_46430(noText, button -> callback.accept(false))
                .method_46434(this.field_22789 / 2 + 5, y, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 70, 0xFFFFFFFF);
        // The message is drawn as one centred line; the game's ConfirmScreen wraps it over several
        // lines to fit the width.
        context.method_27534(this.field_22793, message, this.field_22789 / 2, 90, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
