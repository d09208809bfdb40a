/*
 * Drives the mod end to end: each test writes solid-colour screenshots into a temporary game
 * directory, runs standin.Launcher in a child JVM with a script of render, click, scroll, drag and
 * wait lines on its stdin, and then checks the printed screens and the files left behind. Printed
 * screens are split at their "screen " header lines. Texture, fill and widget lines are matched by
 * exact position, so every coordinate here depends on the window size passed with --width and
 * --height.
 */
package com.miroro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through the start: the stand-in launcher in its own JVM, typed input in, printed screen out,
 * real image files in a temporary game dir.
 */
class MiroRoTest {
    // Sidebar buttons at the default 320x240, and the edit sliders and buttons, which tests run at 320x480.
    private static final String OPEN = "click 240 55\n";
    /**
     * Sidebar buttons are 120 wide at x 185, so x 240 hits their middle; Open, Edit and Delete are
     * printed at y 45, 70 and 95, and each click aims 10 below their top.
     */
    private static final String EDIT = "click 240 80\n";
    private static final String DELETE = "click 240 105\n";
    private static final String DELETE_ALL = "click 240 170\n";
    private static final String FILE_LOCATION = "click 240 195\n";
    private static final String CLOSE = "click 240 220\n";
    private static final String RESET = "click 240 160\n";
    private static final String SAVE = "click 240 185\n";
    private static final String BACK_FROM_EDIT = "click 240 210\n";
    /**
     * At 320x240 the title screen's camera button is drawn at 36,108 20x20, so 40,115 falls inside
     * it; at 480 high it moves down, hence the separate y of 175.
     */
    private static final String GALLERY = "click 40 115\n";
    private static final String TALL_GALLERY = "click 40 175\n";
    /**
     * Falls inside the first thumbnail cell, which spans 10,35 to 150,105.
     */
    private static final String FIRST = "click 50 60\n";

    @TempDir
    Path gameDir;

    private String play(String input, String... args) throws Exception {
        return play(true, input, args);
    }

    private String play(boolean explorerOnPath, String input, String... args) throws Exception {
        // Uses this JVM's own java binary and class path, so the child runs the same compiled mod
        // and stubs.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Launcher", "--gameDir", gameDir.toString()));
        command.addAll(List.of(args));
        // The game dir is the working directory, and stderr is merged so that a stack trace lands
        // in the returned output.
        ProcessBuilder builder = new ProcessBuilder(command).directory(gameDir.toFile()).redirectErrorStream(true);
        String path = System.getenv("PATH");
        // With the stubs folder first on PATH, the program the mod starts for File location can be
        // found; leaving PATH unchanged makes that start fail.
        builder.environment().put("PATH", explorerOnPath ? Path.of("stubs").toAbsolutePath() + File.pathSeparator + path : path);
        Process process = builder.start();
        // Closing stdin after the script tells the child that there is no more input.
        try (OutputStream stdin = process.getOutputStream()) {
            stdin.write(input.getBytes(StandardCharsets.UTF_8));
        }
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A non-zero exit or an uncaught exception fails the test, with the whole output as the
        // message.
        assertEquals(0, process.waitFor(), output);
        assertFalse(output.contains("Exception in thread"), output);
        return output;
    }

    /** A screenshot of one colour, modified the given seconds ago. */
    private Path screenshot(String name, int width, int height, int rgb, int secondsAgo) throws Exception {
        Path file = gameDir.resolve("screenshots").resolve(name);
        Files.createDirectories(file.getParent());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        // The extension is checked case-insensitively, so .JPG and .jpeg are both written as jpg;
        // only .png gives png.
        String format = name.toLowerCase().endsWith(".png") ? "png" : "jpg";
        ImageIO.write(image, format, file.toFile());
        // Backdating the modification time fixes the gallery's newest-first order, and 1000L keeps
        // the multiplication in long.
        Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() - secondsAgo * 1000L));
        return file;
    }

    private static int pixel(Path file) throws Exception {
        // Alpha is masked off so that a pixel read from an ARGB png compares equal to a plain RGB
        // value.
        return ImageIO.read(file.toFile()).getRGB(0, 0) & 0xFFFFFF;
    }

    private static void assertColour(int expected, int actual) {
        // Compares the blue, green and red bytes one at a time, allowing each to differ by at most
        // 1: 0xFF9600 accepts 0xFE9601 but not 0xFD9600.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 1,
                    String.format("expected %06X, got %06X", expected, actual));
        }
    }

    /** The part of the output after the n-th (from 1) line that starts with the given text. */
    private static String after(String output, String start, int n) {
        int at = -1;
        for (int i = 0; i < n; i++) {
            // Putting a newline before the text anchors the match to a line start, so a match on
            // the very first output line is never found; starting one past the last match moves on
            // to the next occurrence.
            at = output.indexOf("\n" + start, at + 1);
            assertTrue(at >= 0, "no " + start + " #" + (i + 1) + " in\n" + output);
        }
        // Skips the newline, so the result begins with the matched line.
        return output.substring(at + 1);
    }

    private static String screen(String output, int n) {
        String rest = after(output, "screen ", n);
        int end = rest.indexOf("\nscreen ");
        // Cuts just after the newline that ends the screen, so its last line keeps the \n that the
        // exact-position checks rely on; the last screen runs to the end of the output.
        return end < 0 ? rest : rest.substring(0, end + 1);
    }

    /** Where the thumbnail of this file is drawn on a printed screen. */
    private static String thumbnail(String screen, Path file) {
        // The id uses the absolute hash of the file's path string, and either a space or a _
        // suffix may follow it; the result reads like "at 10,118 140x70", or "not drawn".
        String id = "texture miroro:thumbnail/" + Math.abs(file.toString().hashCode());
        return screen.lines().filter(line -> line.startsWith(id + " ") || line.startsWith(id + "_"))
                .map(line -> line.substring(line.indexOf(" at ") + 1)).findFirst().orElse("not drawn");
    }

    private static long count(String text, String part) {
        return text.lines().filter(line -> line.contains(part)).count();
    }

    @Test
    void loadRunsTheEntrypoints() throws Exception {
        // Even with empty input the mod loads, and its entrypoint logs this greeting.
        assertTrue(play("").contains("INFO miroro - Hello Fabric world!"));
    }

    @Test
    void titleScreenCameraButtonOpensTheGallery() throws Exception {
        String output = play("render\n" + GALLERY + "render\n");
        String title = screen(output, 1);
        assertTrue(title.startsWith("screen Title Screen"), title);
        // Singleplayer is centred (320/2 - 100 = 60), the camera button sits 24 to its left, and
        // its 16x16 icon is inset by 2.
        assertTrue(title.contains("[Singleplayer] at 60,108 200x20 active"), title);
        assertTrue(title.contains("] at 36,108 20x20 active"), title);
        assertTrue(title.contains("texture miroro:icon.png at 38,110 16x16\n"), title);
        assertTrue(screen(output, 2).startsWith("screen Screenshot Gallery"), output);
    }

    @Test
    void pauseScreenCameraButtonOpensTheGallery() throws Exception {
        String output = play("pause\nrender\nclick 40 75\nrender\n");
        String pause = screen(output, 1);
        // In the stub pause screen, Back to Game is at 160 - 102 = 58 and 240/4 + 8 = 68; the
        // camera button again sits 24 to its left.
        assertTrue(pause.contains("[Back to Game] at 58,68 204x20 active"), pause);
        assertTrue(pause.contains("] at 34,68 20x20 active"), pause);
        assertTrue(pause.contains("texture miroro:icon.png at 36,70 16x16\n"), pause);
        assertTrue(screen(output, 2).startsWith("screen Screenshot Gallery"), output);
    }

    @Test
    void galleryListsImagesNewestFirstLetterboxedInColumns() throws Exception {
        Path emptyDir = gameDir;
        String empty = play(GALLERY + "render\n");
        assertTrue(empty.contains("text \"Screenshot Gallery\" centered at 160,10"), empty);
        assertTrue(empty.contains("text \"No screenshots found.\" centered at 160,120"), empty);
        assertTrue(empty.contains("text \"" + emptyDir.resolve("screenshots") + "\" centered at 160,134"), empty);

        screenshot("old.png", 200, 100, 0xFF0000, 30);
        screenshot("middle.JPG", 100, 200, 0x00FF00, 20);
        screenshot("new.jpeg", 300, 100, 0x0000FF, 10);
        Files.writeString(gameDir.resolve("screenshots/notes.txt"), "not an image");
        // At 640 wide the title buttons shift right, so the camera button is clicked at x 200;
        // three thumbnail columns then fit.
        String gallery = screen(play("click 200 115\nrender\n", "--width", "640"), 1);
        // notes.txt is not an image, so only three thumbnails are drawn.
        assertEquals(3, count(gallery, "texture miroro:thumbnail/"), gallery);
        // The newest image, 300x100, is letterboxed into a 140x70 cell at 10,35: at 140 wide it is
        // 47 high, centred at 35 + (70 - 47)/2 = 46. Columns start at 10, 153 and 296.
        int newest = gallery.indexOf(" at 10,46 140x47\n");
        int middle = gallery.indexOf(" at 203,30 40x80\n");
        int oldest = gallery.indexOf(" at 296,35 140x70\n");
        assertTrue(newest > 0 && middle > newest && oldest > middle, gallery);
        assertFalse(gallery.contains("No screenshots found."), gallery);
    }

    @Test
    void galleryScrollsByWheelThumbDragAndTrackClick() throws Exception {
        for (int i = 0; i < 4; i++) {
            screenshot(i + ".png", 200, 100, 0x808080, i);
        }
        String output = play(GALLERY + "render\n"
                + "scroll 50 100 -1\nrender\n"
                + "scroll 50 100 -100\nrender\n"
                + "scroll 50 100 100\nrender\n"
                + "press 165 50\ndrag 165 90\nrelease 165 90\nrender\n"
                + "click 165 220\nrender\n");
        // Collects the scrollbar thumb's top y after each render and skips the #80000000 track
        // fill; 9 is the length of "fill 162,".
        List<String> thumbTops = output.lines()
                .filter(line -> line.startsWith("fill 162,") && !line.endsWith("#80000000"))
                .map(line -> line.substring(9, line.indexOf(' ', 9)))
                .toList();
        // Starts at the top (30), then one notch down (40), a large scroll clamped at the bottom
        // (110), a large scroll up clamped at the top (30), the drag (69) and a click low on the
        // track (105).
        assertEquals(List.of("30", "40", "110", "30", "69", "105"), thumbTops, output);
        assertTrue(output.contains("texture miroro:thumbnail/") && output.contains(" at 10,15 140x70\n"), output);
    }

    @Test
    void clickSelectsAndOpenOrDoubleClickShowsTheEnlargedView() throws Exception {
        screenshot("a.png", 200, 100, 0xFF0000, 20);
        screenshot("b.png", 200, 100, 0x00FF00, 10);
        // wait 400 puts the next click outside the double-click window, so only the two clicks 20
        // ms apart count as a double click and reopen the enlarged view (screen 5).
        String output = play(GALLERY + "render\n" + FIRST + "render\n" + OPEN + "render\nclick 100 150\nrender\n"
                + "wait 400\n" + FIRST + "wait 20\n" + FIRST + "render\n");
        String unselected = screen(output, 1);
        // While nothing is selected, the sidebar actions are inactive.
        assertTrue(unselected.contains("[Open] at 185,45 120x20 inactive"), unselected);
        assertTrue(unselected.contains("[Delete] at 185,95 120x20 inactive"), unselected);
        String selected = screen(output, 2);
        assertTrue(selected.contains("[Open] at 185,45 120x20 active"), selected);
        assertTrue(selected.contains("[Edit] at 185,70 120x20 active"), selected);
        // The selection highlights the whole first cell with a translucent white fill.
        assertTrue(selected.contains("fill 10,35 to 150,105 #50FFFFFF"), selected);
        for (String enlarged : List.of(screen(output, 3), screen(output, 5))) {
            assertTrue(enlarged.contains(" at 20,67 130x65\n"), enlarged);
            assertEquals(1, count(enlarged, "texture miroro:thumbnail/"), enlarged);
            assertFalse(enlarged.contains("[Open]"), enlarged);
            assertTrue(enlarged.contains("[Back]"), enlarged);
        }
        // After click 100 150 the gallery is shown again, and the selection is kept.
        String back = screen(output, 4);
        assertEquals(2, count(back, "texture miroro:thumbnail/"), back);
        assertTrue(back.contains("[Open] at 185,45 120x20 active"), back);
    }

    @Test
    void editSavesTheAdjustedCopyAfterTheOriginal() throws Exception {
        Path red = screenshot("red.png", 4, 2, 0xFF0000, 10);
        // click 245 85 sets a slider to the value the reset test prints as Hue 180; a half-turn of
        // hue takes red to cyan, 0x00FFFF.
        String output = play(TALL_GALLERY + FIRST + EDIT + "render\nclick 245 85\nrender\n" + SAVE + "render\n"
                + "wait 400\n" + FIRST + EDIT + "click 245 85\n" + SAVE + "render\n", "--height", "480");
        String editing = screen(output, 1);
        for (String widget : List.of("[B/C: 0.0]", "[Sat: 1.0]", "[Light: 1.0]", "[Reset]", "[Save]", "[Back]")) {
            assertTrue(editing.contains(widget), editing);
        }
        assertFalse(editing.contains("[Open]"), editing);
        assertTrue(screen(output, 2).contains("texture miroro:preview_"), output);

        Path edited = red.resolveSibling("red_edited.png");
        assertEquals(0x00FFFF, pixel(edited));
        assertEquals(0xFF0000, pixel(red));
        String saved = screen(output, 3);
        assertEquals(2, count(saved, "texture miroro:thumbnail/"), saved);
        // The copy is listed right after its original, selected, and marked with the edit icon 14
        // px from its cell's right edge.
        assertEquals("at 10,118 140x70", thumbnail(saved, edited), saved);
        assertTrue(saved.contains(" at 10,118 140x70\nfill 10,118 to 150,188 #50FFFFFF\ntexture miroro:editicon.png at 136,120 12x12\n"), saved);

        // A second copy of the same original gets the suffix _2 and takes the slot right after the
        // original, pushing red_edited down to y 201.
        Path second = red.resolveSibling("red_edited_2.png");
        assertEquals(0x00FFFF, pixel(second));
        String saved2 = screen(output, 4);
        assertEquals("at 10,118 140x70", thumbnail(saved2, second), saved2);
        assertEquals("at 10,201 140x70", thumbnail(saved2, edited), saved2);
    }

    @Test
    void editWritesNothingOnDefaultsResetOrBack() throws Exception {
        Path red = screenshot("red.png", 4, 2, 0xFF0000, 10);
        // Saving with untouched sliders, after Reset, or after leaving with Back must all leave
        // only the original in the folder.
        String output = play(TALL_GALLERY + FIRST + EDIT + SAVE
                + EDIT + "click 245 85\n" + RESET + "render\n" + SAVE
                + EDIT + "click 245 85\n" + BACK_FROM_EDIT + "render\n", "--height", "480");
        String reset = screen(output, 1);
        assertTrue(reset.contains("[Hue: 0") && !reset.contains("[Hue: 180"), reset);
        assertTrue(screen(output, 2).contains("[Open]"), output);
        try (var files = Files.list(red.getParent())) {
            assertEquals(List.of(red), files.toList());
        }
    }

    @Test
    void editColourMaths() throws Exception {
        Path orange = screenshot("orange.png", 2, 2, 0xC96400, 10);
        String again = "wait 400\n" + FIRST + EDIT;
        // Each edit starts from the original, which FIRST reselects because copies are listed
        // after it, so every result is computed from 0xC96400.
        play(TALL_GALLERY + FIRST + EDIT + "click 273 60\n" + SAVE
                + again + "click 189 110\n" + SAVE
                + again + "click 217 135\n" + SAVE, "--height", "480");
        // 201 and 100 scaled by 1.5 give 301, clamped to 255, and 150; 0 stays 0.
        assertColour(0xFF9600, pixel(orange.resolveSibling("orange_edited.png")));
        // x 189 is 4 px inside a left edge at 185, which the stub slider maps to 0.
        assertColour(0x646464, pixel(orange.resolveSibling("orange_edited_2.png")));
        // Each channel is about halved: 201 to 100, 100 to 50, and 0 stays 0.
        assertColour(0x643200, pixel(orange.resolveSibling("orange_edited_3.png")));
    }

    @Test
    void deleteRemovesTheSelectedFileAndItsThumbnail() throws Exception {
        Path kept = screenshot("kept.png", 200, 100, 0xFF0000, 20);
        Path gone = screenshot("gone.png", 200, 100, 0x00FF00, 10);
        // FIRST selects the newest file, gone.png.
        String output = play(GALLERY + "render\n" + FIRST + DELETE + "render\n");
        assertFalse(Files.exists(gone));
        assertTrue(Files.exists(kept));
        // Deleting the file releases its thumbnail texture, and the stub prints a line when it
        // does.
        assertTrue(output.contains("closed texture miroro_thumbnail_gone.png"), output);
        String after = screen(output, 2);
        assertEquals(1, count(after, "texture miroro:thumbnail/"), after);
        // Nothing is selected afterwards, so Delete goes inactive.
        assertTrue(after.contains("[Delete] at 185,95 120x20 inactive"), after);
    }

    @Test
    void deleteAllAsksFirstAndDeletesOnlyOnYes() throws Exception {
        Path a = screenshot("a.png", 200, 100, 0xFF0000, 20);
        Path b = screenshot("b.jpg", 200, 100, 0x00FF00, 10);
        Path notes = gameDir.resolve("screenshots/notes.txt");
        Files.writeString(notes, "not an image");
        // On the 320x240 confirm screen both buttons span y 136 to 156; x 240 hits No (165 to
        // 315), and x 80 hits Yes (5 to 155).
        String output = play(GALLERY + DELETE_ALL + "render\nclick 240 146\nrender\n" + DELETE_ALL + "click 80 146\nrender\n");
        String confirm = screen(output, 1);
        assertTrue(confirm.startsWith("screen Delete All Screenshots"), confirm);
        // The count leaves out notes.txt, and notes.txt also survives the Yes.
        assertTrue(confirm.contains("Are you sure you want to delete all 2 screenshots?"), confirm);
        assertEquals(2, count(screen(output, 2), "texture miroro:thumbnail/"), output);
        assertTrue(screen(output, 3).contains("No screenshots found."), output);
        assertFalse(Files.exists(a) || Files.exists(b));
        assertTrue(Files.exists(notes));
    }

    @Test
    void fileLocationOpensTheScreenshotsFolder() throws Exception {
        screenshot("a.png", 200, 100, 0xFF0000, 10);
        Path log = gameDir.resolve("explorer.log");
        // Without the stubs folder on PATH the folder cannot be opened: the error is logged and
        // the gallery stays on screen.
        String missing = play(false, GALLERY + FILE_LOCATION + "render\n");
        assertTrue(missing.contains("ERROR miroro - Failed to open file location"), missing);
        assertTrue(screen(missing, 1).startsWith("screen Screenshot Gallery"), missing);

        play(GALLERY + FILE_LOCATION);
        // The started program may write explorer.log after the launcher exits, so this polls for
        // up to 5 s and then waits briefly for the write to finish.
        for (int i = 0; i < 50 && !Files.exists(log); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(100);
        assertEquals(List.of(gameDir.resolve("screenshots").toString(), "a.png"), Files.readAllLines(log));
    }

    @Test
    void closeReturnsToTheTitleScreenAndClosesTheTextures() throws Exception {
        screenshot("a.png", 200, 100, 0xFF0000, 20);
        screenshot("b.png", 200, 100, 0x00FF00, 10);
        String output = play(GALLERY + "render\n" + CLOSE + "render\n");
        // Both thumbnail textures are released when the gallery closes.
        String closed = after(output, "closed texture", 1);
        assertTrue(closed.contains("closed texture miroro_thumbnail_a.png") && closed.contains("closed texture miroro_thumbnail_b.png"), output);
        assertTrue(screen(output, 2).startsWith("screen Title Screen"), output);
    }
}
