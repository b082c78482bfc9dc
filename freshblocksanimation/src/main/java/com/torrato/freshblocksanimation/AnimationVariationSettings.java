/*
 * Keeps one variation percentage between 0 and 100 and stores it as a small JSON file in the mod
 * directory. The value is loaded lazily on the first read or write, taken from the first
 * "variationPercent" number a regex finds and clamped. A missing file is written out with the
 * default of 35. Saves go through a temporary file that is moved over the target, and I/O errors
 * are printed to stderr, never thrown. getAmount gives the same value as a fraction.
 */
package com.torrato.freshblocksanimation;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AnimationVariationSettings {
    private static final int DEFAULT_PERCENT = 35;
    /**
     * Only a run of digits matches, so a negative, decimal or quoted value finds no match and the
     * current value stays in use.
     */
    private static final Pattern AMOUNT = Pattern.compile("\\\"variationPercent\\\"\\s*:\\s*(\\d+)");

    private static volatile boolean loaded;
    /**
     * Volatile because getPercent reads it without the class lock that load and setPercent hold.
     */
    private static volatile int percent = DEFAULT_PERCENT;

    private AnimationVariationSettings() {
    }

    private static Path path() {
        return FreshBlocksPaths.modDir().resolve("variation.json");
    }

    private static synchronized void load() {
        if (loaded) {
            return;
        }
        Path path = path();
        try {
            if (Files.isRegularFile(path)) {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                Matcher matcher = AMOUNT.matcher(json);
                if (matcher.find()) {
                    // An out-of-range value is pinned to the range, so 250 in the file gives 100;
                    // a number too large for an int makes parseInt throw, which the catch below
                    // handles.
                    percent = clamp(Integer.parseInt(matcher.group(1)));
                }
            } else {
                saveInternal();
            }
        } catch (Throwable e) {
            // A failed read or parse falls back to 35 rather than leaving a partly applied value.
            percent = DEFAULT_PERCENT;
            System.err.println("[FBA variation] Could not read variation.json: " + e.getMessage());
        }
        // Marked loaded once read, so getPercent does not return before the file's value is in;
        // a failed or unparsable read is never retried and the default stays in use.
        loaded = true;
    }

    public static int getPercent() {
        if (!loaded) {
            load();
        }
        return percent;
    }

    public static float getAmount() {
        return getPercent() / 100.0F;
    }

    public static synchronized void setPercent(int value) {
        if (!loaded) {
            load();
        }
        int clamped = clamp(value);
        // No write when nothing changes, e.g. setPercent(120) while the value is already 100.
        if (clamped == percent) {
            return;
        }
        percent = clamped;
        saveInternal();
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    private static void saveInternal() {
        Path path = path();
        try {
            Files.createDirectories(path.getParent());
            String json = "{\n  \"variationPercent\": " + percent + "\n}\n";
            // Writes "variation.json.tmp" beside the target first, so the target is replaced by a
            // complete file rather than rewritten in place.
            Path tmpPath = path.resolveSibling(path.getFileName().toString() + ".tmp");
            Files.writeString(tmpPath, json, StandardCharsets.UTF_8);
            try {
                Files.move(tmpPath, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                // If the file system rejects an atomic move, a plain replacing move is used
                // instead.
                Files.move(tmpPath, path, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Throwable e) {
            System.err.println("[FBA variation] Could not save variation.json: " + e.getMessage());
        }
    }
}
