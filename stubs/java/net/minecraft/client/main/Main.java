// Stand-in for the game's client main class: opens the title screen in a window of --width x --height
// (default 320x240), then plays the window's part, reading typed input lines until the end of input.
// As in the game's window, a press within 250 ms of the one before reaches the screen flagged doubled.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import net.minecraft.class_11909;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_433;
import net.minecraft.class_437;

public class Main {
    private static final Map<String, Integer> NUMBERS = Map.of("render", 0, "pause", 0, "wait", 1,
            "click", 2, "press", 2, "drag", 2, "release", 2, "scroll", 3);
    private static final String USAGE = "usage: render | click X Y | press X Y | drag X Y | release X Y"
            + " | scroll X Y AMOUNT | pause | wait MS";
    private static long lastPress = Long.MIN_VALUE / 2;

    public static void main(String[] args) throws Exception {
        int width = 320;
        int height = 240;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--width")) {
                width = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--height")) {
                height = Integer.parseInt(args[++i]);
            }
        }
        class_310 client = new class_310(width, height);
        client.method_1507(null);

        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        int mouseX = 0;
        int mouseY = 0;
        for (String line; (line = input.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            double[] numbers = new double[words.length - 1];
            try {
                for (int i = 0; i < numbers.length; i++) {
                    numbers[i] = Double.parseDouble(words[i + 1]);
                }
            } catch (NumberFormatException exception) {
                numbers = null;
            }
            if (numbers == null || numbers.length != NUMBERS.getOrDefault(words[0], -1)) {
                System.out.println(USAGE);
                continue;
            }
            class_437 screen = client.field_1755;
            class_11909 click = numbers.length >= 2 ? new class_11909(numbers[0], numbers[1]) : null;
            switch (words[0]) {
                case "render" -> {
                    System.out.println(screen == null ? "in game, no screen" : "screen " + screen.method_25440().getString());
                    if (screen != null) {
                        screen.method_25394(new class_332(client.method_1531()), mouseX, mouseY, 0f);
                    }
                }
                case "pause" -> {
                    client.inWorld = true;
                    client.method_1507(new class_433());
                }
                case "wait" -> Thread.sleep((long) numbers[0]);
                default -> {
                    if (screen != null) {
                        mouse(client, screen, words[0], click, numbers, mouseX, mouseY);
                    }
                }
            }
            if (click != null) {
                mouseX = (int) numbers[0];
                mouseY = (int) numbers[1];
            }
        }
    }

    /** Hands a mouse input to the current screen; a click's release goes to whatever screen the press left. */
    private static void mouse(class_310 client, class_437 screen, String kind, class_11909 click, double[] numbers,
                              int mouseX, int mouseY) {
        boolean doubled = false;
        if (kind.equals("click") || kind.equals("press")) {
            long now = System.currentTimeMillis();
            doubled = now - lastPress < 250;
            lastPress = now;
        }
        switch (kind) {
            case "click" -> {
                screen.method_25402(click, doubled);
                if (client.field_1755 != null) {
                    client.field_1755.method_25406(click);
                }
            }
            case "press" -> screen.method_25402(click, doubled);
            case "drag" -> screen.method_25403(click, numbers[0] - mouseX, numbers[1] - mouseY);
            case "release" -> screen.method_25406(click);
            default -> screen.method_25401(numbers[0], numbers[1], 0, numbers[2]);
        }
    }
}
