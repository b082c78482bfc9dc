/*
 * Keeps the animation FPS setting, clamped to 1–120 with a default of 60, in
 * config/fresh-blocks-animation/performance.json. initialize runs once, takes the first
 * animationFps number from the file with a regex rather than a JSON parser, and writes the file
 * back in normalised form; getFps and setFps call it first. save writes a temporary file and moves
 * it over the target.
 */
package com.torrato.freshblocksanimation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Minimal player-facing options persisted independently from gameplay config. */
public final class AnimationFrameSettings {
    private static final Path DIR = Path.of("config", "fresh-blocks-animation");
    private static final Path FILE = DIR.resolve("performance.json");
    /**
     * Matches only unsigned digits; a number too large for int makes parseInt throw, which falls
     * back to 60 without rewriting the file.
     */
    private static final Pattern FPS_FIELD = Pattern.compile("\\\"animationFps\\\"\\s*:\\s*(\\d+)");

    private static volatile int animationFps = 60;
    private static volatile boolean initialized;

    private AnimationFrameSettings() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        // Set before any I/O so a load failure is not retried on each later getFps call.
        initialized = true;
        try {
            Files.createDirectories(DIR);
            if (Files.exists(FILE)) {
                String text = Files.readString(FILE, StandardCharsets.UTF_8);
                Matcher matcher = FPS_FIELD.matcher(text);
                if (matcher.find()) {
                    animationFps = clamp(Integer.parseInt(matcher.group(1)));
                }
            }
            // Writes back even after a successful read, so a stored 500 is saved as 120 and a
            // missing file is created.
            save();
        } catch (Throwable t) {
            animationFps = 60;
            System.out.println("[FBA frames] Failed to load performance.json; using 60 FPS: " + t.getMessage());
        }
    }

    public static int getFps() {
        initialize();
        return animationFps;
    }

    public static synchronized void setFps(int fps) {
        initialize();
        animationFps = clamp(fps);
        save();
    }

    private static int clamp(int value) {
        return Math.max(1, Math.min(120, value));
    }

    private static void save() {
        try {
            Files.createDirectories(DIR);
            // Writes a .tmp sibling then moves it into place, so an interrupted write leaves no
            // half-written file; if the atomic move throws IOException, a plain replace is tried.
            Path tmp = FILE.resolveSibling(FILE.getFileName().toString() + ".tmp");
            Files.writeString(
                    tmp,
                    "{\n  \"animationFps\": " + animationFps + "\n}\n",
                    StandardCharsets.UTF_8
            );
            try {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException ignored) {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable t) {
            System.out.println("[FBA frames] Failed to save performance.json: " + t.getMessage());
        }
    }
}
