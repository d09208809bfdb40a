/*
 * Shows the image files from the screenshots folder under the game directory as a scrollable grid
 * of letterboxed thumbnails, with a fixed sidebar on the right. Two flags, viewingImage and
 * editingImage, choose among three modes: the grid, an enlarged view and an edit view. The
 * constructor lists and decodes every file up front, and render registers each thumbnail texture
 * the first time its row is on screen. Render and the mouse handlers share scrollOffset, maxScroll
 * and selectedIndex and repeat the same layout arithmetic, and updateButtonVisibility must run
 * after every mode change so the right widgets show.
 */
package com.miroro.client.screen;

import com.miroro.MiroRo;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_410;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Grid geometry is computed the same way in render, in the click handler and in
 * calculateMaxScroll. A change to a layout constant or to the top offset of 30 must be made in all
 * three places, or clicks will miss the drawn thumbnails.
 */
@Environment(EnvType.CLIENT)
public class ScreenshotGalleryScreen extends class_437 {
    /**
     * Left margin of the grid. calculateColumns doubles it for the two horizontal margins, and the
     * sidebar logo uses it as its side and top margin.
     */
    private static final int PADDING = 10;
    /**
     * Cell size of one thumbnail. Images are letterboxed inside the cell, so the drawn picture can
     * be narrower or shorter than the cell itself.
     */
    private static final int THUMBNAIL_WIDTH = 140;
    private static final int THUMBNAIL_HEIGHT = 80;
    /**
     * Horizontal gap between cells; VERTICAL_SPACING is the gap between rows, so one row step is
     * 80 + 3 = 83 pixels and one column step is 143.
     */
    private static final int SPACING = 3;
    private static final int VERTICAL_SPACING = 3;
    /**
     * Everything from field_22789 minus this width to the right edge is sidebar, so the gallery
     * area ends at that x.
     */
    private static final int SIDEBAR_WIDTH = 150; // Right sidebar width
    private static final class_2561 TITLE = class_2561.method_43470("Screenshot Gallery");
    /**
     * Drawn over thumbnails whose file name contains _edited, the suffix that saveEditedImage
     * gives to its output files.
     */
    private static final class_2960 EDIT_ICON = class_2960.method_60655("miroro", "editicon.png");
    /**
     * Render passes 588 by 74 as both the source region and the whole texture size, so the full
     * asset is scaled into the sidebar header.
     */
    private static final class_2960 LOGO = class_2960.method_60655("miroro", "logo.png");
    
    /**
     * Calculates the number of columns that fit within the available gallery area
     * (excluding the sidebar). Always reserves room for the scrollbar.
     */
    private int calculateColumns() {
        int sidebarX = this.field_22789 - SIDEBAR_WIDTH;
        // Reserve scrollbar width + padding
        int scrollbarSpace = SCROLLBAR_WIDTH + SCROLLBAR_PADDING;
        int galleryWidth = sidebarX - PADDING * 2 - scrollbarSpace; // Available width for gallery, accounting for scrollbar
        int itemWidth = THUMBNAIL_WIDTH + SPACING; // Width of one item including spacing
        // Integer division drops any partial column, for example a field_22789 of 854 gives (704 -
        // 20 - 8) / 143 = 4 columns. The floor of 1 keeps at least one column when the window is
        // too narrow for a full cell.
        return Math.max(1, galleryWidth / itemWidth);
    }
    
    /**
     * Entries in display order, newest first after loading. selectedIndex, viewingImageIndex and
     * editingImageIndex are positions in this list, so code that inserts or removes entries has to
     * keep them consistent.
     */
    private final List<ScreenshotEntry> screenshots;
    /**
     * Set by loadScreenshotList even when the folder does not exist, so the empty-state message
     * can show the path it looked in.
     */
    private Path screenshotsDir;
    /**
     * Pixels the grid is shifted up. Every handler that changes it clamps it to 0..maxScroll.
     */
    private int scrollOffset = 0;
    /**
     * Largest allowed scrollOffset, set by calculateMaxScroll. A value of 0 means the grid fits,
     * and then no scrollbar is drawn or hit-tested.
     */
    private int maxScroll = 0;
    /**
     * Index of the picked thumbnail, or -1 for none. The Open, Edit and Delete buttons act on it
     * and are enabled only while it is in range.
     */
    private int selectedIndex = -1;
    private class_4185 openButton;
    private class_4185 editButton;
    private class_4185 deleteButton;
    private class_4185 fileLocationButton;
    private class_4185 backButton;
    /**
     * Render checks editingImage before viewingImage, so edit view wins if both are set. Each
     * index is -1 while its flag is off.
     */
    private boolean viewingImage = false;
    private int viewingImageIndex = -1;
    private boolean editingImage = false;
    private int editingImageIndex = -1;
    /**
     * Kept as fields so Reset and startEditingImage can push default values back into them through
     * resetValue.
     */
    private ResettableSlider brightnessContrastSlider;
    private ResettableSlider hueSlider;
    private ResettableSlider saturationSlider;
    private ResettableSlider lightnessSlider;
    private class_4185 resetButton;
    private class_4185 saveButton;
    private class_4185 backFromEditButton;
    /**
     * applyEffectsToImage doubles this into one gain for all three colour channels; for example
     * 0.75 gives 1.5.
     */
    private double brightnessContrast = 0.5; // 0-1 range, 0.5 = no change (1x brightness, 1x contrast)
    /**
     * Multiplied by 360 to give the degrees added to each pixel's hue, so 0.25 adds 90°.
     */
    private double hue = 0.0; // 0-1 range, 0 = no change (0°)
    private double saturation = 0.5; // 0-1 range, 0.5 = no change (1x saturation)
    private double lightness = 0.5; // 0-1 range, 0.5 = no change (1x lightness)
    
    // Preview texture for edited image
    private class_2960 previewTextureId = null;
    /**
     * Slider values the current preview was built from. renderEditingImage rebuilds the preview
     * only when a live value differs from its copy here by more than 0.01. The starting values
     * equal the defaults, so an untouched editor shows the entry's own texture.
     */
    private double lastPreviewBC = 0.5;
    private double lastPreviewHue = 0.0;
    private double lastPreviewSat = 0.5;
    private double lastPreviewLight = 0.5;
    private long lastChangeTime = 0;
    private boolean previewUpdatePending = false;
    private static final long PREVIEW_DELAY_MS = 100;
    
    // Track last clicked picture for double-click detection
    private long lastClickTime = 0;
    /**
     * Together with lastClickTime, records the last clicked cell so that a second click on the
     * same cell within DOUBLE_CLICK_DELAY_MS counts as a double click; -1 means no first click is
     * pending.
     */
    private int lastClickedIndex = -1;
    private static final long DOUBLE_CLICK_DELAY_MS = 300;
    
    /**
     * The scrollbar sits SCROLLBAR_PADDING pixels left of the sidebar. calculateColumns reserves
     * these 8 pixels in total so the last column never runs under it.
     */
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int SCROLLBAR_PADDING = 2;
    /**
     * Set when a press lands on the thumb. Drag events then move scrollOffset relative to the
     * mouse y and the offset saved at that press, and a release clears the flag.
     */
    private boolean draggingScrollbar = false;
    private int scrollbarDragStartY = 0;
    private int scrollOffsetAtDragStart = 0;
    
    // Custom slider that can reset to a specific value
    @Environment(EnvType.CLIENT)
    private abstract static class ResettableSlider extends class_357 {
        /**
         * The last argument is the starting value, passed straight to the class_357 constructor.
         * Each subclass below passes 0.5 or 0.0 to match the default of the field it edits.
         */
        public ResettableSlider(int x, int y, int width, int height, class_2561 text, double value) {
            super(x, y, width, height, text, value);
        }
        
        /**
         * Writes field_22753 directly and then calls method_25346, which in each subclass rebuilds
         * the label from the screen's own field. It does not call method_25344, so callers must
         * set brightnessContrast and the other fields first, as Reset and startEditingImage do, or
         * the label shows the old value.
         */
        public void resetValue(double newValue) {
            this.field_22753 = newValue;
            method_25346();
        }
    }

    /**
     * Every screenshot is read and decoded here, before any widget exists. Texture ids are created
     * now, but each texture is registered only when render first shows it.
     */
    public ScreenshotGalleryScreen() {
        super(TITLE);
        this.screenshots = new ArrayList<>();
        loadScreenshotList();
    }

    /**
     * Builds the widgets for all three modes once and hides those that belong to other modes; the
     * updateButtonVisibility call at the end shows the set for the current mode. The button
     * lambdas read fields at click time, so they act on whatever selection or edit state exists
     * when they are pressed.
     */
    @Override
    protected void method_25426() {
        int buttonWidth = 120;
        int buttonHeight = 20;
        int sidebarX = this.field_22789 - SIDEBAR_WIDTH;
        // Centres a 120-wide button in the 150-wide sidebar: buttonX = sidebarX + 15.
        int buttonX = sidebarX + (SIDEBAR_WIDTH - buttonWidth) / 2; // Center buttons in sidebar
        int spacing = 5;
        // The top buttons stack at y 45, 70 and 95, each 20 high with 5 pixels between them.
        int startY = 45;
        
        // Sidebar buttons - vertically from top
        openButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Open"), button -> {
            // The range check stops a stale selectedIndex from reaching past a list that has
            // shrunk since the selection was made.
            if (selectedIndex >= 0 && selectedIndex < screenshots.size()) {
                openEnlargedView(selectedIndex);
            }
        }).method_46434(buttonX, startY, buttonWidth, buttonHeight).method_46431());
        // Starts disabled; updateButtonStates enables Open, Edit and Delete once a thumbnail is
        // selected.
        openButton.field_22763 = false;

        editButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Edit"), button -> {
            if (selectedIndex >= 0 && selectedIndex < screenshots.size()) {
                startEditingImage(selectedIndex);
            }
        }).method_46434(buttonX, startY + buttonHeight + spacing, buttonWidth, buttonHeight).method_46431());
        editButton.field_22763 = false;

        deleteButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Delete"), button -> {
            if (selectedIndex >= 0 && selectedIndex < screenshots.size()) {
                deleteScreenshot(selectedIndex);
            }
        }).method_46434(buttonX, startY + (buttonHeight + spacing) * 2, buttonWidth, buttonHeight).method_46431());
        deleteButton.field_22763 = false;
        
        // Only used in the enlarged view. renderEnlargedImage moves it under the image on every
        // frame it draws.
        backButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> {
            viewingImage = false;
            viewingImageIndex = -1;
            updateButtonVisibility();
        }).method_46434(0, 0, 80, 22).method_46431());
        backButton.field_22764 = false;

        // Bottom sidebar buttons
        // Delete All button
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Delete All"), button -> {
            // Bottom buttons are placed up from the lower edge. With buttonHeight 20 and spacing
            // 5, Delete All spans field_22790 - 80 to -60, File Location spans -55 to -35, and
            // Close spans -30 to -10.
            showDeleteAllConfirmation();
        }).method_46434(buttonX, this.field_22790 - buttonHeight * 3 - spacing * 2 - 10, buttonWidth, buttonHeight).method_46431());
        
        // File Location button
        fileLocationButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("File Location"), button -> {
            openFileLocation();
        }).method_46434(buttonX, this.field_22790 - buttonHeight * 2 - spacing - 10, buttonWidth, buttonHeight).method_46431());
        
        // Close button
        int buttonY = this.field_22790 - buttonHeight - 10;
        // Delete All, File Location and Close are not stored in fields and are never hidden, so
        // they stay usable in the enlarged and edit views too.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Close"), button -> {
            if (this.field_22787 != null) {
                this.field_22787.method_1507(null);
            }
        }).method_46434(buttonX, buttonY, buttonWidth, buttonHeight).method_46431());
        
        // Edit mode sliders and buttons
        int editStartY = 50;
        
        // The sliders stack at y 50, 75, 100 and 125, followed by Reset at 150, Save at 175 and
        // Back at 200. The numeric readout in render starts at 280, below all of them.
        brightnessContrastSlider = this.method_37063(new ResettableSlider(buttonX, editStartY, buttonWidth, buttonHeight, 
            class_2561.method_43470("Brightness/Contrast"), 0.5) {
            @Override
            protected void method_25346() {
                // Maps the slider to -1..1, so the centre value 0.5 reads 0.0. It formats the
                // screen's brightnessContrast field, not field_22753.
                this.method_25355(class_2561.method_43470(String.format("B/C: %.1f", (brightnessContrast * 2.0 - 1.0))));
            }
            
            @Override
            protected void method_25344() {
                // Only stores the value. renderEditingImage sees the change on the next frame and
                // rebuilds the preview then.
                brightnessContrast = this.field_22753;
                // Don't update preview texture here - it is updated during rendering
            }
        });
        brightnessContrastSlider.field_22764 = false;
        
        hueSlider = this.method_37063(new ResettableSlider(buttonX, editStartY + (buttonHeight + spacing), buttonWidth, buttonHeight,
            class_2561.method_43470("Hue"), 0.0) {
            @Override
            protected void method_25346() {
                // Full travel maps to 0 through 360 degrees, so a slider value of 0.5 reads 180°.
                this.method_25355(class_2561.method_43470(String.format("Hue: %.0f°", hue * 360.0)));
            }
            
            @Override
            protected void method_25344() {
                hue = this.field_22753;
                // Don't update preview texture here - it is updated during rendering
            }
        });
        hueSlider.field_22764 = false;
        
        saturationSlider = this.method_37063(new ResettableSlider(buttonX, editStartY + (buttonHeight + spacing) * 2, buttonWidth, buttonHeight,
            class_2561.method_43470("Saturation"), 0.5) {
            @Override
            protected void method_25346() {
                // Shows the same multiplier that applyEffectsToImage uses, so 0.5 reads 1.0 and
                // the range is 0 to 2.
                this.method_25355(class_2561.method_43470(String.format("Sat: %.1f", saturation * 2.0)));
            }
            
            @Override
            protected void method_25344() {
                saturation = this.field_22753;
                // Don't update preview texture here - it is updated during rendering
            }
        });
        saturationSlider.field_22764 = false;
        
        lightnessSlider = this.method_37063(new ResettableSlider(buttonX, editStartY + (buttonHeight + spacing) * 3, buttonWidth, buttonHeight,
            class_2561.method_43470("Lightness"), 0.5) {
            @Override
            protected void method_25346() {
                // Same 0-to-2 multiplier display as the saturation slider.
                this.method_25355(class_2561.method_43470(String.format("Light: %.1f", lightness * 2.0)));
            }
            
            @Override
            protected void method_25344() {
                lightness = this.field_22753;
                // Don't update preview texture here - it is updated during rendering
            }
        });
        lightnessSlider.field_22764 = false;
        
        // Restores the defaults without leaving edit mode. The fields are set before resetValue so
        // the slider labels, which read these fields, show the defaults at once.
        resetButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), button -> {
            brightnessContrast = 0.5;
            hue = 0.0;
            saturation = 0.5;
            lightness = 0.5;
            // Update slider values
            brightnessContrastSlider.resetValue(0.5);
            hueSlider.resetValue(0.0);
            saturationSlider.resetValue(0.5);
            lightnessSlider.resetValue(0.5);
            // Clear preview texture
            if (previewTextureId != null) {
                // The preview id goes to method_4615 and is cleared, so no later frame draws it.
                this.field_22787.method_1531().method_4615(previewTextureId);
                previewTextureId = null;
            }
        }).method_46434(buttonX, editStartY + (buttonHeight + spacing) * 4, buttonWidth, buttonHeight).method_46431());
        resetButton.field_22764 = false;
        
        // Writes the file first, then leaves edit mode and restores the defaults. When no slider
        // has moved, saveEditedImage writes nothing, and the screen still returns to the grid.
        saveButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Save"), button -> {
            saveEditedImage();
            // Clear preview texture
            if (previewTextureId != null) {
                this.field_22787.method_1531().method_4615(previewTextureId);
                previewTextureId = null;
            }
            editingImage = false;
            editingImageIndex = -1;
            brightnessContrast = 0.5;
            hue = 0.0;
            saturation = 0.5;
            lightness = 0.5;
            updateButtonVisibility();
        }).method_46434(buttonX, editStartY + (buttonHeight + spacing) * 5, buttonWidth, buttonHeight).method_46431());
        saveButton.field_22764 = false;
        
        // Leaves edit mode without writing anything, with the same cleanup as Save.
        backFromEditButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> {
            // Clear preview texture
            if (previewTextureId != null) {
                this.field_22787.method_1531().method_4615(previewTextureId);
                previewTextureId = null;
            }
            editingImage = false;
            editingImageIndex = -1;
            brightnessContrast = 0.5;
            hue = 0.0;
            saturation = 0.5;
            lightness = 0.5;
            updateButtonVisibility();
        }).method_46434(buttonX, editStartY + (buttonHeight + spacing) * 6, buttonWidth, buttonHeight).method_46431());
        backFromEditButton.field_22764 = false;
        
        // maxScroll depends on field_22789 and field_22790 through the column count and the
        // visible height, so it is recomputed here with the current size.
        calculateMaxScroll();
        updateButtonVisibility();
    }

    /**
     * Draws in this order: backgrounds, logo, widgets, title, then the content for the current
     * mode. The content branches return early, so only one of the empty message, edit view,
     * enlarged view or grid appears.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        int sidebarX = this.field_22789 - SIDEBAR_WIDTH;
        
        // Render dark background for the gallery area
        context.method_25294(0, 0, sidebarX, this.field_22790, 0xCC1A1A1A);
        
        // Then render sidebar background
        context.method_25294(sidebarX, 0, this.field_22789, this.field_22790, 0xCC1A1A1A);
        
        // Sidebar border
        context.method_25294(sidebarX, 0, sidebarX + 1, this.field_22790, 0xFF444444);
        
        // Render logo at the top of the sidebar (scaled down to fit)
        // Original size: 588x74, scaled to fit in sidebar width (150px)
        int logoWidth = 588;
        int logoHeight = 74;
        // Fits the logo to the sidebar minus 10 pixels on each side: 130 / 588 ≈ 0.221, which
        // gives about 130 by 16 pixels.
        float scale = (SIDEBAR_WIDTH - PADDING * 2) / (float) logoWidth; // padding on each side
        int scaledLogoWidth = (int)(logoWidth * scale);
        int scaledLogoHeight = (int)(logoHeight * scale);
        int logoX = sidebarX + (SIDEBAR_WIDTH - scaledLogoWidth) / 2;
        int logoY = PADDING; // Top padding
        
        // Arguments: pipeline, texture, x, y, u, v, width, height, region width, region height, texture width, texture height
        context.method_25302(
            class_10799.field_56883,
            LOGO,
            logoX, logoY,
            0f, 0f, // u, v coordinates (top-left of source region)
            scaledLogoWidth, scaledLogoHeight, // target width and height
            logoWidth, logoHeight, // source region width and height (to use full texture)
            logoWidth, logoHeight // total texture size
        );
        
        // Render buttons and other UI
        super.method_25394(context, mouseX, mouseY, delta);
        
        // Render title
        context.method_27534(this.field_22793, TITLE, this.field_22789 / 2, 10, 0xFFFFFFFF);

        // With no entries, the message and the folder path replace all content and the scrollbar.
        // The sidebar widgets have already been drawn above.
        if (screenshots.isEmpty()) {
            context.method_27534(
                this.field_22793,
                class_2561.method_43470("No screenshots found."),
                this.field_22789 / 2,
                this.field_22790 / 2,
                0xFFAAAAAA
            );
            if (screenshotsDir != null) {
                context.method_27534(
                    this.field_22793,
                    class_2561.method_43470(screenshotsDir.toString()),
                    this.field_22789 / 2,
                    this.field_22790 / 2 + 14,
                    0xFF666666
                );
            }
            return;
        }

        // Render edit mode: show image with preview and slider values
        if (editingImage && editingImageIndex >= 0 && editingImageIndex < screenshots.size()) {
            // Both views bounds-check their index, so an index left past the end of the list falls
            // through to drawing the grid.
            renderEditingImage(context, editingImageIndex, sidebarX);
            
            // Display slider values in the sidebar
            int infoY = 280; // Start position for info text
            // The readout uses two decimals where the slider labels use one or none. It occupies y
            // 280 to about 325, below the Back button at 200 to 220.
            context.method_27535(this.field_22793, class_2561.method_43470(String.format("B/C: %.2f", (brightnessContrast * 2.0 - 1.0))), 
                sidebarX + 10, infoY, 0xFFFFFFFF);
            context.method_27535(this.field_22793, class_2561.method_43470(String.format("Hue: %.0f°", hue * 360.0)), 
                sidebarX + 10, infoY + 15, 0xFFFFFFFF);
            context.method_27535(this.field_22793, class_2561.method_43470(String.format("Sat: %.2f", saturation * 2.0)), 
                sidebarX + 10, infoY + 30, 0xFFFFFFFF);
            context.method_27535(this.field_22793, class_2561.method_43470(String.format("Light: %.2f", lightness * 2.0)), 
                sidebarX + 10, infoY + 45, 0xFFFFFFFF);
            
            return;
        }
        
        // Render enlarged view if one is open
        if (viewingImage && viewingImageIndex >= 0 && viewingImageIndex < screenshots.size()) {
            renderEnlargedImage(context, viewingImageIndex, sidebarX);
            return;
        }

        // Same walk as the click handler: cells start at x PADDING and y 30 minus scrollOffset,
        // and advance 143 pixels per column and 83 per row.
        int cols = calculateColumns();
        int startY = 30; // Start below title (10px padding + ~10px text + 10px spacing)
        int x = PADDING;
        int y = startY - scrollOffset;
        int col = 0;
        int index = 0;

        for (ScreenshotEntry entry : screenshots) {
            // A row is drawn while its bottom is below y 30 and its top is above field_22790 - 40.
            // With scrollOffset 90 the first row sits at y -60 and is skipped, because -60 + 80 =
            // 20 is not above 30. The second row at 23 is drawn, though it starts above 30.
            if (y + THUMBNAIL_HEIGHT > startY && y < this.field_22790 - 40) {
                // Register texture if not already registered
                if (entry.texture != null && entry.textureId != null && !entry.textureRegistered) {
                    // Registration happens the first time an entry's row is visible, and
                    // textureRegistered stops it from repeating. Entries whose decode failed have
                    // no texture and are skipped.
                    this.field_22787.method_1531().method_4616(entry.textureId, entry.texture);
                    entry.textureRegistered = true;
                    MiroRo.LOGGER.info("Registered texture: {}", entry.textureId);
                }
                
                if (entry.textureId != null) {
                    // Use letterboxing to maintain aspect ratio
                    // Use the scale that fits the image within the thumbnail bounds (letterboxing)
                    float scaleX = (float)THUMBNAIL_WIDTH / entry.width;
                    // Letterboxing takes the smaller scale so the whole image fits the 140 by 80
                    // cell. A 1920x1080 image gives min(0.0729, 0.0741) = 0.0729, so it draws 140
                    // by 79, placed at y + (80 - 79) / 2 = y + 0.
                    float scaleY = (float)THUMBNAIL_HEIGHT / entry.height;
                    scale = Math.min(scaleX, scaleY);
                    
                    // Calculate scaled dimensions maintaining aspect ratio
                    int drawWidth = Math.max(1, Math.round(entry.width * scale));
                    int drawHeight = Math.max(1, Math.round(entry.height * scale));
                    
                    // Center the image in the thumbnail area
                    int drawX = x + (THUMBNAIL_WIDTH - drawWidth) / 2;
                    int drawY = y + (THUMBNAIL_HEIGHT - drawHeight) / 2;
                    
                    // Arguments: pipeline, texture, x, y, u, v, width, height, region width, region height, texture width, texture height
                    context.method_25302(
                        class_10799.field_56883,
                        entry.textureId,
                        drawX, drawY,
                        0f, 0f, // u, v coordinates (top-left of source region)
                        drawWidth, drawHeight, // target width and height
                        entry.width, entry.height, // source region width and height
                        entry.width, entry.height // texture dimensions
                    );
                    
                    // Highlight selected picture, or the hovered one
                    if (index == selectedIndex) {
                        // Selection gets the stronger overlay and takes priority over hover. Both
                        // overlays cover only the drawn image, not the letterbox bands, while the
                        // click test uses the whole cell.
                        context.method_25294(drawX, drawY, drawX + drawWidth, drawY + drawHeight, 0x50FFFFFF);
                    } else if (mouseX >= drawX && mouseX < drawX + drawWidth &&
                               mouseY >= drawY && mouseY < drawY + drawHeight) {
                        context.method_25294(drawX, drawY, drawX + drawWidth, drawY + drawHeight, 0x30FFFFFF);
                    }
                    
                    // Draw edit icon if filename contains "_edited"
                    if (entry.path.getFileName().toString().contains("_edited")) {
                        // A 12-pixel icon is inset 2 pixels from the image's top-right corner. The
                        // test looks at the file name, so any name containing _edited gets the
                        // icon.
                        int iconSize = 12;
                        int iconX = drawX + drawWidth - iconSize - 2;
                        int iconY = drawY + 2;
                        context.method_25290(
                            class_10799.field_56883,
                            EDIT_ICON,
                            iconX, iconY,
                            0f, 0f,
                            iconSize, iconSize,
                            iconSize, iconSize
                        );
                    }
                }
            }

            // The index and layout advance for every entry, visible or not, so index stays equal
            // to the entry's list position and can be compared with selectedIndex.
            index++;
            if (++col >= cols) {
                col = 0;
                x = PADDING;
                y += THUMBNAIL_HEIGHT + VERTICAL_SPACING;
            } else {
                x += THUMBNAIL_WIDTH + SPACING;
            }
        }
        
        // Draw scrollbar if needed
        if (maxScroll > 0 && !viewingImage && !editingImage) {
            drawScrollbar(context, sidebarX, mouseX, mouseY);
        }
    }
    
    /**
     * Thumb height is the track height times field_22790 over an estimated content height of
     * maxScroll + field_22790, and is at least 20. With field_22790 480 and maxScroll 251, the
     * track is 440 and the thumb is 288; a scrollOffset of 125 places the thumb at 30 + (int)(152
     * × 0.498) = 105. The click and drag handlers repeat this arithmetic, so it must be changed in
     * all three places together.
     */
    private void drawScrollbar(class_332 context, int sidebarX, int mouseX, int mouseY) {
        // Position scrollbar within the gallery area (to the left of the sidebar border)
        int scrollbarX = sidebarX - SCROLLBAR_WIDTH - SCROLLBAR_PADDING;
        int scrollbarStartY = 30;
        int scrollbarEndY = this.field_22790 - 10;
        int scrollbarTrackHeight = scrollbarEndY - scrollbarStartY;
        
        // Calculate content height (total gallery height)
        int contentHeight = maxScroll + this.field_22790; // Approximate total content height
        
        // Calculate scrollbar thumb size and position
        float scrollRatio = (float) this.field_22790 / contentHeight;
        int thumbHeight = Math.max(20, (int) (scrollbarTrackHeight * scrollRatio));
        
        // Calculate thumb position
        float scrollPositionRatio = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
        int thumbY = scrollbarStartY + (int) ((scrollbarTrackHeight - thumbHeight) * scrollPositionRatio);
        
        // Draw scrollbar track (background)
        context.method_25294(scrollbarX, scrollbarStartY, scrollbarX + SCROLLBAR_WIDTH, scrollbarEndY, 0x80000000);
        
        // Draw scrollbar thumb (draggable part)
        boolean isHovering = mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                            mouseY >= thumbY && mouseY <= thumbY + thumbHeight;
        // The thumb is lighter while it is being dragged or while the pointer is over it.
        int thumbColor = draggingScrollbar || isHovering ? 0xFFAAAAAA : 0xFF888888;
        context.method_25294(scrollbarX, thumbY, scrollbarX + SCROLLBAR_WIDTH, thumbY + thumbHeight, thumbColor);
    }

    /**
     * Each wheel unit moves 20 pixels. A positive verticalAmount lowers the offset toward 0, and
     * the result is clamped to 0..maxScroll.
     */
    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        int scroll = (int)(verticalAmount * 20);
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - scroll));
        return true;
    }

    /**
     * A press goes to the widgets first, then to the scrollbar, then to the thumbnail grid.
     * Returning false passes the press on when nothing was hit.
     */
    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        double mouseX = click.comp_4798();
        double mouseY = click.comp_4799();
        
        // Always try super call first to handle buttons and internal widgets
        boolean handledByWidgets = super.method_25402(click, doubled);
        if (handledByWidgets) {
            return true;
        }
        
        // Handle scrollbar click (only if not viewing/editing)
        if (!viewingImage && !editingImage && maxScroll > 0) {
            int sidebarX = this.field_22789 - SIDEBAR_WIDTH;
            int scrollbarX = sidebarX - SCROLLBAR_WIDTH - SCROLLBAR_PADDING;
            int scrollbarStartY = 30;
            int scrollbarEndY = this.field_22790 - 10;
            int scrollbarTrackHeight = scrollbarEndY - scrollbarStartY;
            
            // The hit area is the whole track from y 30 to field_22790 - 10. The thumb rectangle
            // is rebuilt with drawScrollbar's formula so it matches what is drawn.
            if (mouseX >= scrollbarX && mouseX <= scrollbarX + SCROLLBAR_WIDTH &&
                mouseY >= scrollbarStartY && mouseY <= scrollbarEndY) {
                // Calculate scrollbar thumb position
                int contentHeight = maxScroll + this.field_22790;
                float scrollRatio = (float) this.field_22790 / contentHeight;
                int thumbHeight = Math.max(20, (int) (scrollbarTrackHeight * scrollRatio));
                float scrollPositionRatio = maxScroll > 0 ? (float) scrollOffset / maxScroll : 0;
                int thumbY = scrollbarStartY + (int) ((scrollbarTrackHeight - thumbHeight) * scrollPositionRatio);
                
                if (mouseY >= thumbY && mouseY <= thumbY + thumbHeight) {
                    // Clicked on thumb, start dragging
                    draggingScrollbar = true;
                    // Records where the drag began, so method_25403 scrolls by the total distance
                    // moved since the press rather than summing per-event deltas.
                    scrollbarDragStartY = (int) mouseY;
                    scrollOffsetAtDragStart = scrollOffset;
                    return true;
                } else {
                    // Clicked on track, jump to that position
                    float clickPositionRatio = (float) (mouseY - scrollbarStartY) / scrollbarTrackHeight;
                    // The click's fraction along the track becomes the same fraction of maxScroll.
                    // Clicking y 250 on a 440-pixel track that starts at 30 gives 0.5, so with
                    // maxScroll 251 the offset becomes 125.
                    scrollOffset = Math.max(0, Math.min(maxScroll, (int) (maxScroll * clickPositionRatio)));
                    return true;
                }
            }
        }
        
        // If clicking elsewhere on the screen, check if we're clicked on a thumbnail
        int cols = calculateColumns();
        // Uses the same positions and visibility rule as render so hits line up with drawn cells,
        // but tests the full 140 by 80 cell.
        int startY = 30; // Start below title
        int x = PADDING;
        int y = startY - scrollOffset;
        int col = 0;

        for (int i = 0; i < screenshots.size(); i++) {
            if (y + THUMBNAIL_HEIGHT > startY && y < this.field_22790 - 40) {
                if (mouseX >= x && mouseX < x + THUMBNAIL_WIDTH &&
                    mouseY >= y && mouseY < y + THUMBNAIL_HEIGHT) {
                    
                    // Check for double-click
                    long currentTime = System.currentTimeMillis();
                    long timeSinceLastClick = currentTime - lastClickTime;
                    // A second click on the same cell within 300 ms is a double click. The > 0
                    // test also rejects a time reading that is not later than the first click.
                    boolean isDoubleClick = i == lastClickedIndex && timeSinceLastClick > 0 && timeSinceLastClick < DOUBLE_CLICK_DELAY_MS;
                    
                    if (isDoubleClick) {
                        // Double-click: open in enlarged view
                        openEnlargedView(i);
                        lastClickTime = 0; // Reset to prevent triple-click
                        lastClickedIndex = -1;
                    } else {
                        // Single click: select for edit button
                        selectedIndex = i;
                        // A single click only selects the cell; updateButtonStates then enables
                        // Open, Edit and Delete for it.
                        updateButtonStates();
                        lastClickTime = currentTime;
                        lastClickedIndex = i;
                    }
                    return true;
                }
            }

            // The layout also advances for rows outside the visible band, so i keeps matching the
            // cell position.
            col++;
            if (col >= cols) {
                col = 0;
                x = PADDING;
                y += THUMBNAIL_HEIGHT + VERTICAL_SPACING;
            } else {
                x += THUMBNAIL_WIDTH + SPACING;
            }
        }
        
        return false;
    }
    
    /**
     * While the thumb is being dragged, the offset follows the total mouse movement since the
     * press. Moving 38 pixels with 152 pixels of free travel is 0.25 of it, so with maxScroll 251
     * the offset grows by 62 from scrollOffsetAtDragStart and is then clamped.
     */
    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if (draggingScrollbar && maxScroll > 0) {
            double mouseY = click.comp_4799();
            int scrollbarStartY = 30;
            int scrollbarEndY = this.field_22790 - 10;
            int scrollbarTrackHeight = scrollbarEndY - scrollbarStartY;
            
            int dragDelta = (int) mouseY - scrollbarDragStartY;
            
            // Calculate scrollbar thumb height
            int contentHeight = maxScroll + this.field_22790;
            float scrollRatio = (float) this.field_22790 / contentHeight;
            int thumbHeight = Math.max(20, (int) (scrollbarTrackHeight * scrollRatio));
            
            // Calculate new scroll position
            int availableTrackHeight = scrollbarTrackHeight - thumbHeight;
            // When the thumb fills the whole track there is no free travel, and the offset is left
            // unchanged instead of dividing by zero.
            if (availableTrackHeight > 0) {
                float scrollDeltaRatio = (float) dragDelta / availableTrackHeight;
                int newScrollOffset = scrollOffsetAtDragStart + (int) (maxScroll * scrollDeltaRatio);
                scrollOffset = Math.max(0, Math.min(maxScroll, newScrollOffset));
            }
            
            return true;
        }
        
        return super.method_25403(click, deltaX, deltaY);
    }
    
    /**
     * A release consumes itself only when it ends a scrollbar drag; any other release goes to the
     * widgets.
     */
    @Override
    public boolean method_25406(class_11909 click) {
        if (draggingScrollbar) {
            draggingScrollbar = false;
            return true;
        }
        return super.method_25406(click);
    }
    
    /**
     * Switches to the enlarged view only for a valid index. updateButtonVisibility then replaces
     * the top sidebar buttons with the Back button.
     */
    private void openEnlargedView(int index) {
        if (index >= 0 && index < screenshots.size()) {
            viewingImage = true;
            viewingImageIndex = index;
            updateButtonVisibility();
        }
    }
    
    /**
     * Enters edit mode with all four values at their defaults and any earlier preview dropped. The
     * fields are set before resetValue so the slider labels, which read these fields, match them.
     */
    private void startEditingImage(int index) {
        if (index >= 0 && index < screenshots.size()) {
            editingImage = true;
            editingImageIndex = index;
            brightnessContrast = 0.5;
            hue = 0.0;
            saturation = 0.5;
            lightness = 0.5;
            // Reset slider values
            brightnessContrastSlider.resetValue(0.5);
            hueSlider.resetValue(0.0);
            saturationSlider.resetValue(0.5);
            lightnessSlider.resetValue(0.5);
            // Clear any existing preview texture
            if (previewTextureId != null) {
                this.field_22787.method_1531().method_4615(previewTextureId);
                previewTextureId = null;
            }
            updateButtonVisibility();
        }
    }
    
    /**
     * Draws the entry centred in the gallery area at the largest letterboxed size that fits
     * sidebarX - 40 by field_22790 - 100. It uses a preview texture with the current adjustments
     * when one exists.
     */
    private void renderEditingImage(class_332 context, int index, int sidebarX) {
        ScreenshotEntry entry = screenshots.get(index);
        if (entry.textureId == null) {
            return;
        }
        
        // Calculate scaled dimensions and position (letterboxing)
        int availableWidth = sidebarX - 40;
        int availableHeight = this.field_22790 - 100; // Space for buttons
        
        float scaleX = (float) availableWidth / entry.width;
        float scaleY = (float) availableHeight / entry.height;
        float scale = Math.min(scaleX, scaleY);
        
        int drawWidth = Math.max(1, Math.round(entry.width * scale));
        int drawHeight = Math.max(1, Math.round(entry.height * scale));
        
        // Center the image
        int drawX = (sidebarX - drawWidth) / 2;
        int drawY = (this.field_22790 - drawHeight) / 2;
        
        // Update preview texture only when the values changed noticeably
        boolean valuesChanged = Math.abs(lastPreviewBC - brightnessContrast) > 0.01 ||
                                Math.abs(lastPreviewHue - hue) > 0.01 ||
                                Math.abs(lastPreviewSat - saturation) > 0.01 ||
                                Math.abs(lastPreviewLight - lightness) > 0.01;
        
        // A rebuild rereads and reprocesses the file from disk. It happens only when some value
        // has moved more than 0.01 from the last built preview, which is at most once per frame
        // while a slider is being dragged.
        if (valuesChanged) {
            // Always create a new texture for each preview update
            if (previewTextureId != null) {
                // The old preview is released before the new one is built. If the rebuild below
                // fails, previewTextureId stays null, so the entry's own texture is drawn; the
                // next frame retries because the last-preview values were not updated.
                this.field_22787.method_1531().method_4615(previewTextureId);
                previewTextureId = null;
            }
            
            // Create new preview image (downscaled for performance)
            try {
                // Read the saved file
                InputStream inputStream = Files.newInputStream(entry.path);
                // The preview is built from the file on disk, not from the texture already held by
                // the entry.
                class_1011 originalImage = class_1011.method_4309(inputStream);
                inputStream.close();
                
                // Downscale for preview if the image is too large (for performance)
                // This reduces memory usage and processing time in edit mode
                class_1011 workingImage = originalImage;
                // Caps the preview at 1280 by 720 while keeping the aspect ratio. A 2560x1440 file
                // gives previewScale min(0.5, 0.5) = 0.5 and a 1280x720 working copy.
                if (originalImage.method_4307() > 1280 || originalImage.method_4323() > 720) {
                    float previewScale = Math.min(1280.0f / originalImage.method_4307(), 720.0f / originalImage.method_4323());
                    int newWidth = (int)(originalImage.method_4307() * previewScale);
                    int newHeight = (int)(originalImage.method_4323() * previewScale);
                    workingImage = new class_1011(newWidth, newHeight, false);
                    
                    // Simple nearest-neighbor downscaling
                    int[] pixels = originalImage.method_4322();
                    for (int y = 0; y < newHeight; y++) {
                        for (int x = 0; x < newWidth; x++) {
                            // Nearest neighbour sampling: each target pixel reads the source pixel
                            // at its own coordinates divided by the scale, so with scale 0.5
                            // target (3, 1) reads source (6, 2).
                            int srcX = (int)(x / previewScale);
                            int srcY = (int)(y / previewScale);
                            int srcIdx = srcY * originalImage.method_4307() + srcX;
                            int pixel = pixels[srcIdx];
                            // Splits the int from method_4322 by byte position and writes it
                            // through method_4305 with the first and third colour bytes swapped,
                            // the same repacking that applyEffectsToImage does.
                            int a = (pixel >> 24) & 0xFF;
                            int r = (pixel >> 16) & 0xFF;
                            int g = (pixel >> 8) & 0xFF;
                            int b = pixel & 0xFF;
                            // Convert to ABGR format for NativeImage
                            int abgr = (a << 24) | (b << 16) | (g << 8) | r;
                            workingImage.method_4305(x, y, abgr);
                        }
                    }
                    // Discard the original full-size image
                    originalImage.close();
                }
                
                // Apply effects to downscaled preview
                class_1011 previewImage = applyEffectsToImage(workingImage);
                workingImage.close(); // Discard working image, keep only preview
                
                // Create a NEW unique identifier for this preview to force texture update
                previewTextureId = class_2960.method_60655("miroro", "preview_" + System.currentTimeMillis());
                
                // Register new texture
                this.field_22787.method_1531().method_4616(previewTextureId, 
                    new class_1043(() -> "preview_texture", previewImage));
                
                // These values are recorded only after a successful build, so the comparison above
                // measures change from the preview that is actually registered.
                lastPreviewBC = brightnessContrast;
                lastPreviewHue = hue;
                lastPreviewSat = saturation;
                lastPreviewLight = lightness;
            } catch (IOException e) {
                MiroRo.LOGGER.error("Failed to create preview texture", e);
            }
        }
        
        // Render with preview texture or original
        class_2960 textureToUse = previewTextureId != null ? previewTextureId : entry.textureId;
        
        context.method_25302(
            class_10799.field_56883,
            textureToUse,
            drawX, drawY,
            0f, 0f,
            drawWidth, drawHeight,
            entry.width, entry.height, // Use original dimensions for texture region
            entry.width, entry.height
        );
    }
    
    private void renderEnlargedImage(class_332 context, int index, int sidebarX) {
        ScreenshotEntry entry = screenshots.get(index);
        if (entry.textureId == null) {
            return;
        }
        
        // Calculate scaled dimensions and position (letterboxing)
        int availableWidth = sidebarX - 40; // Space for sidebar
        int availableHeight = this.field_22790 - 100; // Space for back button
        
        // Use letterboxing scaling
        float scaleX = (float) availableWidth / entry.width;
        float scaleY = (float) availableHeight / entry.height;
        float scale = Math.min(scaleX, scaleY);
        
        int drawWidth = Math.max(1, Math.round(entry.width * scale));
        int drawHeight = Math.max(1, Math.round(entry.height * scale));
        
        int drawX = (sidebarX - drawWidth) / 2;
        // Same letterbox fit as the edit view, but raised by 20 pixels to leave room for Back.
        // With field_22790 480 and a drawn height of 300, drawY is (480 - 300 - 40) / 2 = 70, and
        // Back lands at y 380.
        int drawY = (this.field_22790 - drawHeight - 40) / 2;
        
        // Render the enlarged image
        context.method_25302(
            class_10799.field_56883,
            entry.textureId,
            drawX, drawY,
            0f, 0f,
            drawWidth, drawHeight,
            entry.width, entry.height, // source dimensions
            entry.width, entry.height
        );
        
        // Update back button position
        if (backButton != null) {
            int buttonWidth = 80;
            int buttonHeight = 22;
            // Right-aligns the 80-wide button 10 pixels inside the image's right edge and 10
            // pixels below it. This runs every frame, so the button follows the window and image
            // size.
            int buttonX = drawX + drawWidth - buttonWidth - 10;
            int buttonY = drawY + drawHeight + 10;
            backButton.method_48229(buttonX, buttonY);
            backButton.method_25358(buttonWidth);
        }
    }
    
    /**
     * Runs explorer.exe with the quoted folder path through Runtime.exec; failing to start the
     * process is only logged. screenshotsDir is always set by the constructor's call to
     * loadScreenshotList.
     */
    private void openFileLocation() {
        try {
            // Open the screenshots directory in Windows file explorer
            String path = screenshotsDir.toString();
            String command = "explorer.exe \"" + path + "\"";
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to open file location", e);
        }
    }
    
    /**
     * Enables Open, Edit and Delete only while the selection is in range. The null checks cover
     * calls made before method_25426 has created those buttons.
     */
    private void updateButtonStates() {
        boolean hasSelection = selectedIndex >= 0 && selectedIndex < screenshots.size();
        if (openButton != null) {
            openButton.field_22763 = hasSelection;
        }
        if (editButton != null) {
            editButton.field_22763 = hasSelection;
        }
        if (deleteButton != null) {
            deleteButton.field_22763 = hasSelection;
        }
    }
    
    /**
     * Sets widget visibility for the current mode. The edit view shows the sliders plus Reset,
     * Save and Back, the enlarged view shows only its Back button, and the grid shows Open, Edit
     * and Delete. The method finishes by refreshing the enabled flags.
     */
    private void updateButtonVisibility() {
        if (editingImage) {
            // Hide screenshot management buttons when editing
            if (openButton != null) openButton.field_22764 = false;
            if (editButton != null) editButton.field_22764 = false;
            if (deleteButton != null) deleteButton.field_22764 = false;
            if (backButton != null) backButton.field_22764 = false;
            // Show edit buttons
            if (brightnessContrastSlider != null) brightnessContrastSlider.field_22764 = true;
            if (hueSlider != null) hueSlider.field_22764 = true;
            if (saturationSlider != null) saturationSlider.field_22764 = true;
            if (lightnessSlider != null) lightnessSlider.field_22764 = true;
            if (resetButton != null) resetButton.field_22764 = true;
            if (saveButton != null) saveButton.field_22764 = true;
            if (backFromEditButton != null) backFromEditButton.field_22764 = true;
        } else if (viewingImage) {
            // Hide main buttons when viewing large image
            if (openButton != null) openButton.field_22764 = false;
            if (editButton != null) editButton.field_22764 = false;
            if (deleteButton != null) deleteButton.field_22764 = false;
            // Only show back button
            if (backButton != null) backButton.field_22764 = true;
            // Hide edit buttons
            if (brightnessContrastSlider != null) brightnessContrastSlider.field_22764 = false;
            if (hueSlider != null) hueSlider.field_22764 = false;
            if (saturationSlider != null) saturationSlider.field_22764 = false;
            if (lightnessSlider != null) lightnessSlider.field_22764 = false;
            if (resetButton != null) resetButton.field_22764 = false;
            if (saveButton != null) saveButton.field_22764 = false;
            if (backFromEditButton != null) backFromEditButton.field_22764 = false;
        } else {
            // Show main buttons normally
            if (openButton != null) openButton.field_22764 = true;
            if (editButton != null) editButton.field_22764 = true;
            if (deleteButton != null) deleteButton.field_22764 = true;
            // Hide back button
            if (backButton != null) backButton.field_22764 = false;
            // Hide edit buttons
            if (brightnessContrastSlider != null) brightnessContrastSlider.field_22764 = false;
            if (hueSlider != null) hueSlider.field_22764 = false;
            if (saturationSlider != null) saturationSlider.field_22764 = false;
            if (lightnessSlider != null) lightnessSlider.field_22764 = false;
            if (resetButton != null) resetButton.field_22764 = false;
            if (saveButton != null) saveButton.field_22764 = false;
            if (backFromEditButton != null) backFromEditButton.field_22764 = false;
        }
        // Update button states after setting visibility
        updateButtonStates();
    }
    
    /**
     * Applies the current values to the full-size file and writes the result as a new file beside
     * it, leaving the source file untouched. The new entry goes right after its source in the list
     * and becomes the selection.
     */
    private void saveEditedImage() {
        if (editingImageIndex < 0 || editingImageIndex >= screenshots.size()) {
            return;
        }
        
        // Check if any edits have been made (values different from defaults)
        boolean hasChanges = Math.abs(brightnessContrast - 0.5) > 0.001 ||
                            Math.abs(hue) > 0.001 ||
                            Math.abs(saturation - 0.5) > 0.001 ||
                            Math.abs(lightness - 0.5) > 0.001;
        
        // Values within 0.001 of their defaults count as unchanged, so an untouched editor writes
        // no file.
        if (!hasChanges) {
            // No edits made, don't save
            return;
        }
        
        ScreenshotEntry entry = screenshots.get(editingImageIndex);
        
        try {
            // Read the original image
            InputStream inputStream = Files.newInputStream(entry.path);
            // Works from the full-resolution file, unlike the downscaled preview.
            class_1011 image = class_1011.method_4309(inputStream);
            inputStream.close();
            
            // Apply effects
            class_1011 editedImage = applyEffectsToImage(image);
            image.close();
            
            // Generate new filename with "edited" suffix
            String originalFileName = entry.path.getFileName().toString();
            // Splits at the last dot, so shot.png becomes shot and .png. isImage only admits names
            // ending in .png, .jpg or .jpeg, so a dot is always present.
            String fileNameWithoutExt = originalFileName.substring(0, originalFileName.lastIndexOf('.'));
            String extension = originalFileName.substring(originalFileName.lastIndexOf('.'));
            
            // Find a unique name by adding a counter if needed
            int counter = 1;
            Path newPath;
            do {
                // Tries shot_edited.png first, then shot_edited_2.png, shot_edited_3.png and so on
                // until a name is free. The number appears only from 2 on, because the counter
                // starts at 1.
                String newFileName = fileNameWithoutExt + "_edited" + (counter > 1 ? "_" + counter : "") + extension;
                newPath = entry.path.getParent().resolve(newFileName);
                counter++;
            } while (Files.exists(newPath));
            
            // Save the edited image
            editedImage.method_4314(newPath);
            
            // Add the new entry to the list right after the original
            // Effectively final copy for lambda capture
            Path finalNewPath = newPath;
            // editedImage is not closed here because it becomes the pixel data of the new entry's
            // texture.
            ScreenshotEntry newEntry = new ScreenshotEntry(finalNewPath);
            newEntry.width = editedImage.method_4307();
            newEntry.height = editedImage.method_4323();
            newEntry.texture = new class_1043(() -> "miroro_thumbnail_" + finalNewPath.getFileName(), editedImage);
            // The current time is appended to the path hash so this id differs from the one
            // loadThumbnail would make for the same path.
            newEntry.textureId = class_2960.method_60655("miroro", "thumbnail/" + Math.abs(finalNewPath.toString().hashCode()) + "_" + System.currentTimeMillis());
            
            // Register the new texture
            this.field_22787.method_1531().method_4616(newEntry.textureId, newEntry.texture);
            
            // Add to list at index + 1
            screenshots.add(editingImageIndex + 1, newEntry);
            
            // Select the new entry
            selectedIndex = editingImageIndex + 1;
            
            // Recalculate max scroll
            calculateMaxScroll();
            
        } catch (IOException e) {
            // Any IOException from reading, processing or writing is logged. The list and
            // selection stay as they were, and the Save handler still leaves edit mode.
            MiroRo.LOGGER.error("Failed to save edited image", e);
        }
    }
    
    /**
     * Deletes the file before changing anything in memory. If the delete throws, the entry stays
     * in the list and on screen.
     */
    private void deleteScreenshot(int index) {
        if (index < 0 || index >= screenshots.size()) {
            return;
        }
        
        ScreenshotEntry entry = screenshots.get(index);
        
        try {
            // Delete the file
            Files.deleteIfExists(entry.path);
            
            // Clean up texture
            if (entry.texture != null) {
                // The texture is closed here because method_25432 only closes the textures of
                // entries that are still in the list.
                entry.texture.close();
            }
            
            // Remove from list
            screenshots.remove(index);
            
            // Reset selection
            selectedIndex = -1;
            // Clearing the selection disables Open, Edit and Delete so the removed index cannot be
            // acted on. The grid closes the gap on the next frame, and maxScroll shrinks if a row
            // has disappeared.
            updateButtonStates();
            
            // Recalculate max scroll
            calculateMaxScroll();
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to delete screenshot", e);
        }
    }
    
    /**
     * Replaces this screen with a class_410 confirmation that shows the current count. Either
     * answer opens a new gallery, which rereads the folder in its constructor. Nothing happens
     * without a field_22787 or with an empty list.
     */
    private void showDeleteAllConfirmation() {
        if (this.field_22787 == null || screenshots.isEmpty()) {
            return;
        }
        
        // Use ConfirmScreen for confirmation dialog
        this.field_22787.method_1507(new class_410(
            (confirmed) -> {
                // On Yes, deletion runs on the new instance after it is set, so it removes the
                // files that instance found when it listed the folder.
                if (confirmed) {
                    // Open a fresh gallery screen, then delete everything from it
                    ScreenshotGalleryScreen newScreen = new ScreenshotGalleryScreen();
                    this.field_22787.method_1507(newScreen);
                    newScreen.deleteAllScreenshots();
                } else {
                    // Cancelled, reopen the ScreenshotGalleryScreen
                    this.field_22787.method_1507(new ScreenshotGalleryScreen());
                }
            },
            class_2561.method_43470("Delete All Screenshots"),
            class_2561.method_43470("Are you sure you want to delete all " + screenshots.size() + " screenshots?"),
            class_2561.method_43470("Yes"),
            class_2561.method_43470("No")
        ));
    }
    
    /**
     * Deletes each listed file and closes its texture in list order. An IOException stops the
     * loop: earlier files are already gone, the list is not cleared, and the error is logged.
     */
    private void deleteAllScreenshots() {
        if (screenshots.isEmpty()) {
            return;
        }
        
        try {
            // Delete all files and clean up textures
            for (ScreenshotEntry entry : screenshots) {
                Files.deleteIfExists(entry.path);
                if (entry.texture != null) {
                    entry.texture.close();
                }
            }
            
            // Clear the list
            screenshots.clear();
            selectedIndex = -1;
            updateButtonStates();
            // With the list empty, maxScroll becomes 0 and render shows the empty-folder message
            // on the next frame.
            calculateMaxScroll();
            
            MiroRo.LOGGER.info("Deleted all screenshots");
        } catch (IOException e) {
            MiroRo.LOGGER.error("Failed to delete all screenshots", e);
        }
    }

    /**
     * Releases the preview id and closes every remaining entry's texture. Entries removed earlier
     * were closed by the delete methods.
     */
    @Override
    public void method_25432() {
        if (previewTextureId != null) {
            this.field_22787.method_1531().method_4615(previewTextureId);
            previewTextureId = null;
        }
        for (ScreenshotEntry entry : screenshots) {
            if (entry.texture != null) {
                entry.texture.close();
            }
        }
    }

    /**
     * Lists regular files in the screenshots folder under the game directory, keeps those isImage
     * accepts, and adds them newest first by modification time, decoding each through
     * loadThumbnail. A missing folder leaves the list empty, and a listing error is logged with
     * the list still empty.
     */
    private void loadScreenshotList() {
        screenshots.clear();
        screenshotsDir = FabricLoader.getInstance().getGameDir().resolve("screenshots");
        if (!Files.isDirectory(screenshotsDir)) {
            return;
        }

        try (Stream<Path> stream = Files.list(screenshotsDir)) {
            // lastModified returns 0 for files whose time cannot be read, so after reversed()
            // those files sort last.
            stream.filter(Files::isRegularFile)
                    .filter(path -> isImage(path.getFileName().toString()))
                    .sorted(Comparator.comparingLong(this::lastModified).reversed())
                    .forEach(path -> {
                        ScreenshotEntry entry = new ScreenshotEntry(path);
                        // The entry is added even when decoding failed, with a null textureId. It
                        // keeps a grid cell but draws nothing, and the enlarged view shows nothing
                        // for it.
                        loadThumbnail(entry);
                        screenshots.add(entry);
                    });
        } catch (IOException exception) {
            MiroRo.LOGGER.warn("Failed to list screenshots", exception);
        }
    }

    /**
     * Decodes the whole file, records its size, and wraps the image in a class_1043 under an id
     * derived from the path hash. Registering that texture is left to render.
     */
    private void loadThumbnail(ScreenshotEntry entry) {
        try {
            InputStream input = Files.newInputStream(entry.path);
            class_1011 image = class_1011.method_4309(input);
            input.close();

            entry.width = image.method_4307();
            entry.height = image.method_4323();
            MiroRo.LOGGER.info("Loaded image: {} ({}x{})", entry.path.getFileName(), entry.width, entry.height);

            // Create a unique texture name based on the file path
            String textureName = "miroro_thumbnail_" + entry.path.getFileName();
            entry.texture = new class_1043(() -> textureName, image);
            // Create identifier: miroro:thumbnail/hashcode
            entry.textureId = class_2960.method_60655("miroro", "thumbnail/" + Math.abs(entry.path.toString().hashCode()));
        } catch (IOException exception) {
            // On failure, width and height stay 0 and texture and textureId stay null, which
            // render and both views treat as nothing to draw.
            MiroRo.LOGGER.warn("Failed to load thumbnail {}", entry.path, exception);
        }
    }

    /**
     * The grid height is rows times 83 minus the trailing gap, and the visible band runs from y 30
     * to field_22790 - 40. With 30 entries in 4 columns there are 8 rows, so 8 × 83 - 3 = 661;
     * with field_22790 480 the band is 410, giving a maxScroll of 251. An empty list gives -3,
     * which is clamped to 0.
     */
    private void calculateMaxScroll() {
        int cols = calculateColumns();
        int rows = (int) Math.ceil((double) screenshots.size() / cols);
        int totalHeight = rows * (THUMBNAIL_HEIGHT + VERTICAL_SPACING) - VERTICAL_SPACING; // Calculate content height and subtract extra spacing
        int visibleHeight = this.field_22790 - 30 - 40; // Start below title, end above buttons
        maxScroll = Math.max(0, totalHeight - visibleHeight);
    }

    /**
     * The test ignores case, so SHOT.PNG passes. Locale.ROOT keeps the lowercasing independent of
     * the default locale.
     */
    private boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
    }
    
    /**
     * Builds a new image of the same size from the current slider fields. Each pixel's colour
     * channels are first scaled by the brightness/contrast gain; then, if any HSL value is off its
     * default, the hue is shifted and saturation and lightness are scaled. Alpha passes through,
     * the source is not modified, and callers close the source and own the result.
     */
    private class_1011 applyEffectsToImage(class_1011 source) throws IOException {
        // Direct pixel manipulation
        int[] pixels = source.method_4322();
        class_1011 output = new class_1011(source.method_4307(), source.method_4323(), false);
        
        // Convert slider values (0-1) to multipliers
        // 0.5 = 1.0 (no change), 0 = 0, 1 = 2
        float bcMultiplier = (float) brightnessContrast * 2.0f;
        // 0 = no change, 1 = +360°
        float hueShift = (float) hue * 360.0f;
        // 0.5 = 1.0 (no change), 0 = 0, 1 = 2
        float satMultiplier = (float) saturation * 2.0f;
        // 0.5 = 1.0 (no change), 0 = 0, 1 = 2
        float lightMultiplier = (float) lightness * 2.0f;
        
        // Pre-calculate if we need HSL conversion
        boolean needsHSL = Math.abs(hue) > 0.001 || Math.abs(saturation - 0.5) > 0.001 || Math.abs(lightness - 0.5) > 0.001;
        
        // Process all pixels
        for (int y = 0; y < source.method_4323(); y++) {
            for (int x = 0; x < source.method_4307(); x++) {
                int idx = y * source.method_4307() + x;
                int pixel = pixels[idx];
                
                // Extract ARGB components
                int a = (pixel >> 24) & 0xFF;
                int r = (pixel >> 16) & 0xFF;
                int g = (pixel >> 8) & 0xFF;
                int b = pixel & 0xFF;
                
                // Apply brightness/contrast
                r = Math.min(255, Math.max(0, (int)(r * bcMultiplier)));
                g = Math.min(255, Math.max(0, (int)(g * bcMultiplier)));
                b = Math.min(255, Math.max(0, (int)(b * bcMultiplier)));
                
                // Apply HSL adjustments only if needed
                if (needsHSL) {
                    // The HSL round trip is skipped when hue, saturation and lightness are all
                    // within 0.001 of their defaults, which saves two conversions per pixel.
                    float[] hsl = rgbToHsl(r, g, b);
                    // The modulo keeps hue below 360, and the next line corrects a negative
                    // remainder, as hslToRgb requires 0 ≤ h < 360. For example, 300° plus a 90°
                    // shift gives 390 % 360 = 30°.
                    hsl[0] = (hsl[0] + hueShift) % 360;
                    if (hsl[0] < 0) hsl[0] += 360;
                    hsl[1] = Math.min(1.0f, Math.max(0f, hsl[1] * satMultiplier));
                    // Saturation and lightness are scaled and then clamped to 0..1. A lightness
                    // gain of 2 takes a mid-grey of 0.5 to white.
                    hsl[2] = Math.min(1.0f, Math.max(0f, hsl[2] * lightMultiplier));
                    int[] rgb = hslToRgb(hsl[0], hsl[1], hsl[2]);
                    r = rgb[0];
                    g = rgb[1];
                    b = rgb[2];
                }
                
                // Set pixel in output (ABGR format for NativeImage)
                int newColor = (a << 24) | (b << 16) | (g << 8) | r;
                output.method_4305(x, y, newColor);
            }
        }
        
        return output;
    }
    
    // RGB to HSL conversion helper
    private float[] rgbToHsl(int r, int g, int b) {
        // Returns hue in degrees from 0 up to under 360, with saturation and lightness in 0..1.
        // Pure red (255, 0, 0) gives lightness 0.5, saturation 1 and hue 0; pure green gives (0 /
        // 1 + 2) / 6 = 1/3 of the circle, which is 120°.
        float rf = r / 255f;
        float gf = g / 255f;
        float bf = b / 255f;
        
        float max = Math.max(rf, Math.max(gf, bf));
        float min = Math.min(rf, Math.min(gf, bf));
        float delta = max - min;
        
        float h = 0f, s = 0f, l = (max + min) / 2f;
        
        // For greys the max equals the min, so hue and saturation stay 0 and only lightness
        // carries information; this check also avoids dividing by a delta of 0.
        if (delta != 0) {
            // Saturation divides the delta by the distance to the nearer lightness extreme. For
            // (200, 100, 100): max 0.784, min 0.392, l 0.588 > 0.5, so s = 0.392 / (2 - 1.176) ≈
            // 0.476.
            s = l > 0.5f ? delta / (2f - max - min) : delta / (max + min);
            
            if (max == rf) {
                // When red is largest and green is below blue, the raw value is negative, and
                // adding 6 moves it into the top band. For (255, 0, 128): (0 - 0.502) / 1 + 6 =
                // 5.498, so the hue is about 330°.
                h = ((gf - bf) / delta + (gf < bf ? 6 : 0)) / 6f;
            } else if (max == gf) {
                h = ((bf - rf) / delta + 2f) / 6f;
            } else {
                h = ((rf - gf) / delta + 4f) / 6f;
            }
        }
        
        return new float[]{h * 360f, s, l};
    }
    
    // HSL to RGB conversion helper
    private int[] hslToRgb(float h, float s, float l) {
        // c is the chroma, x is the middle component and m is the offset added to all three
        // channels; each 60° band puts c and x into two of the channels. For h 120, s 1 and l 0.5:
        // c = 1, x = 0, m = 0, and the 120–180 branch yields (0, 255, 0).
        float c = (1f - Math.abs(2f * l - 1f)) * s;
        float x = c * (1f - Math.abs((h / 60f) % 2f - 1f));
        float m = l - c / 2f;
        
        float r = 0f, g = 0f, b = 0f;
        
        if (h >= 0 && h < 60) {
            r = c; g = x; b = 0f;
        } else if (h >= 60 && h < 120) {
            r = x; g = c; b = 0f;
        } else if (h >= 120 && h < 180) {
            r = 0f; g = c; b = x;
        } else if (h >= 180 && h < 240) {
            r = 0f; g = x; b = c;
        } else if (h >= 240 && h < 300) {
            r = x; g = 0f; b = c;
        } else if (h >= 300 && h < 360) {
            r = c; g = 0f; b = x;
        }
        
        // Channels are truncated rather than rounded, then clamped to 0..255 so that float drift
        // cannot leave the byte range.
        return new int[]{
            Math.min(255, Math.max(0, (int)((r + m) * 255))),
            Math.min(255, Math.max(0, (int)((g + m) * 255))),
            Math.min(255, Math.max(0, (int)((b + m) * 255)))
        };
    }

    /**
     * Used as the sort key. An unreadable time maps to 0, the oldest possible value, instead of
     * aborting the listing.
     */
    private long lastModified(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException exception) {
            return 0L;
        }
    }

    /**
     * Record for one file. path is fixed at creation, and the other fields are filled by
     * loadThumbnail or saveEditedImage; they stay 0 or null when decoding failed.
     */
    @Environment(EnvType.CLIENT)
    private static class ScreenshotEntry {
        final Path path;
        /**
         * An id in the miroro namespace; render registers the texture under it the first time the
         * entry is visible.
         */
        class_2960 textureId;
        class_1043 texture;
        /**
         * Pixel size of the decoded file. It drives letterboxing and is passed as the texture
         * region size when drawing.
         */
        int width;
        int height;
        boolean textureRegistered = false; // Track if texture has been registered with TextureManager

        ScreenshotEntry(Path path) {
            this.path = path;
        }
    }
}
