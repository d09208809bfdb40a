/*
 * Mixes into class_433 to add a square button that opens ScreenshotGalleryScreen, and paints an
 * icon texture over that button. After the target's method_25426 returns, addGalleryButton builds
 * and registers the button and keeps it in galleryButton. After each method_25394 returns,
 * renderIconOverButton reads that field for the position to draw at, so no icon is drawn until the
 * first hook has run.
 */
package com.miroro.client.mixin;

import com.miroro.client.screen.ScreenshotGalleryScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_433.class)
public class GameMenuScreenMixin extends class_437 {
    
    private static final class_2960 ICON_TEXTURE = class_2960.method_60655("miroro", "icon.png");
    private class_4185 galleryButton;
    
    protected GameMenuScreenMixin(class_2561 title) {
        super(title);
    }
    
    @Inject(method = "method_25426", at = @At("RETURN"))
    private void addGalleryButton(CallbackInfo ci) {
        int buttonSize = 20;
        int spacing = 4;
        // Worked example: with field_22790 = 240, y = 60 + 48 - 40 = 68.
        int y = this.field_22790 / 4 + 48 - 40;
        // Кнопка "Обратно в игру" шириной 204 пикселя (от this.field_22789 / 2 - 102 до + 102)
        // Размещаем иконку перед этой кнопкой с отступом
        int x = this.field_22789 / 2 - 102 - buttonSize - spacing;
        
        galleryButton = class_4185.method_46430(
            class_2561.method_43470("\uD83D\uDCF7"), // Используем эмодзи вместо текста
            button -> {
                // When field_22787 is null, the click does nothing.
                if (this.field_22787 != null) {
                    this.field_22787.method_1507(new ScreenshotGalleryScreen());
                }
            }
        ).method_46434(x, y, buttonSize, buttonSize).method_46431();
        
        // The returned widget is stored so that the render hook draws at the position of the
        // registered button.
        galleryButton = this.method_37063(galleryButton);
    }
    
    @Inject(method = "method_25394", at = @At("RETURN"))
    private void renderIconOverButton(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (galleryButton != null) {
            // Рисуем иконку с буфером 2 пикселя со всех сторон
            // Кнопка 20x20, вычитаем 4 чтобы получить доступное пространство 16x16 с буфером 2 со всех сторон
            int x = galleryButton.method_46426() + 2;
            int y = galleryButton.method_46427() + 2;
            int size = 16;
            context.method_25290(class_10799.field_56883, ICON_TEXTURE, x, y, 0.0f, 0.0f, size, size, size, size);
        }
    }
}
