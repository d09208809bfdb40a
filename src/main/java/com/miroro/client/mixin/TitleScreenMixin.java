package com.miroro.client.mixin;

import com.miroro.client.screen.ScreenshotGalleryScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_442.class)
public class TitleScreenMixin extends class_437 {
    
    /**
     * Same identifier as GameMenuScreenMixin, so both screens show the same icon.
     */
    private static final class_2960 ICON_TEXTURE = class_2960.method_60655("miroro", "icon.png");
    private class_4185 galleryButton;
    
    protected TitleScreenMixin(class_2561 title) {
        super(title);
    }
    
    /**
     * Добавляем кнопку иконки MiroRo рядом с кнопкой "Одиночная игра"
     */
    @Inject(method = "method_25426", at = @At("RETURN"))
    private void addGalleryIconButton(CallbackInfo ci) {
        // Размеры кнопки (квадратная)
        int buttonSize = 20;
        // This is the gap between our right edge and the 200-wide button. With field_22789 = 320,
        // x = 160 - 100 - 20 - 4 = 36. The icon button ends at 56, and that button starts at 60.
        int spacing = 4;
        
        // Находим кнопку "Одиночная игра" - она обычно находится примерно на y = field_22790 / 4 + 48 + 0*24
        int y = this.field_22790 / 4 + 48;
        
        // Размещаем нашу кнопку слева от кнопки "Одиночная игра"
        // Кнопка "Одиночная игра" центрирована, шириной 200 пикселей
        int x = this.field_22789 / 2 - 100 - buttonSize - spacing;
        
        galleryButton = class_4185.method_46430(
            class_2561.method_43470("\uD83D\uDCF7"), // Используем эмодзи камеры
            button -> {
                // field_22787 can be null, so the gallery opens only when it is set.
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(new ScreenshotGalleryScreen());
                }
            }
        ).method_46434(x, y, buttonSize, buttonSize).method_46431();
        
        // Keep the value method_37063 returns, so the render hook reads the widget as registered.
        galleryButton = this.method_37063(galleryButton);
    }
    
    /**
     * Runs after the original render, so the icon is drawn over the emoji label.
     */
    @Inject(method = "method_25394", at = @At("RETURN"))
    private void renderIconOverButton(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Skips drawing if render runs before the init hook has created the button.
        if (galleryButton != null) {
            // Рисуем иконку с буфером 2 пикселя со всех сторон
            int x = galleryButton.method_46426() + 2;
            int y = galleryButton.method_46427() + 2;
            int size = 16;
            context.method_25290(class_10799.field_56883, ICON_TEXTURE, x, y, 0.0f, 0.0f, size, size, size, size);
        }
    }
}
