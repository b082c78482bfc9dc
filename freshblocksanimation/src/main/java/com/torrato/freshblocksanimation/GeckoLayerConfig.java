/*
 * Keeps a table of motion layers read from the JSON files in the mod's animations folder. reload
 * creates the folder, seeds the bundled shake file once and runs the two installers. It then
 * clears the table and refills it by regex-scanning each file for an id and a gecko block. reload
 * and get both hold the class monitor, so a lookup never sees the table half rebuilt. A file that
 * fails to read or parse is skipped without stopping the scan.
 */
package com.torrato.freshblocksanimation;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GeckoLayerConfig {
    /**
     * After reload, preset is trimmed and lower-case, strength lies in 0 to 3 and frequency lies
     * in 0.2 to 3.
     */
    public record Layer(String preset, float strength, float frequency) {}

    private static final Map<String, Layer> LAYERS = new HashMap<>();
    private static final Pattern ID = Pattern.compile("\\\"id\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
    /**
     * The lazy match ends at the first closing brace after the gecko key, so only flat keys inside
     * the block are seen, and a nested object cuts the block short.
     */
    private static final Pattern GECKO = Pattern.compile("\\\"gecko\\\"\\s*:\\s*\\{(.*?)\\}", Pattern.DOTALL);
    private static final Pattern PRESET = Pattern.compile("\\\"preset\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
    /**
     * Accepts an optional minus sign and digits with an optional fraction; a value written as .5
     * does not match and falls back to 1.0.
     */
    private static final Pattern STRENGTH = Pattern.compile("\\\"strength\\\"\\s*:\\s*(-?[0-9]+(?:\\.[0-9]+)?)");
    private static final Pattern FREQUENCY = Pattern.compile("\\\"frequency\\\"\\s*:\\s*(-?[0-9]+(?:\\.[0-9]+)?)");
    private static volatile boolean logged;

    private GeckoLayerConfig() {}

    public static synchronized void reload() {
        Path dir = FreshBlocksPaths.modDir().resolve("animations");
        try {
            Files.createDirectories(dir);
            installShakeOnce(dir);
            ExtraAnimationInstaller1298.install(dir);
            ExtraAnimationInstaller1299.install(dir);
            // The table is cleared only after the installers succeed; if any earlier step throws,
            // the previous layers stay in place.
            LAYERS.clear();
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
                for (Path file : stream) {
                    try {
                        String json = Files.readString(file, StandardCharsets.UTF_8);
                        // The first id key anywhere in the file wins, even one nested inside
                        // another object.
                        String id = capture(ID, json, "");
                        if (id.isBlank()) continue;
                        Matcher gecko = GECKO.matcher(json);
                        if (!gecko.find()) continue;
                        String block = gecko.group(1);
                        String preset = capture(PRESET, block, "");
                        if (preset.isBlank()) continue;
                        float strength = number(STRENGTH, block, 1.0f);
                        float frequency = number(FREQUENCY, block, 1.0f);
                        // Example: strength 5 and frequency 0.1 are stored as 3.0 and 0.2. A later
                        // file with the same normalized id replaces an earlier one, in the
                        // directory stream's unspecified order.
                        LAYERS.put(normalize(id), new Layer(preset.trim().toLowerCase(Locale.ROOT), clamp(strength, 0.0f, 3.0f), clamp(frequency, 0.2f, 3.0f)));
                    } catch (Throwable ignored) {
                    }
                }
            }
            if (!LAYERS.isEmpty() && !logged) {
                logged = true;
                System.out.println("[FBA Gecko layers] JSON motion layers loaded: " + LAYERS.keySet());
            }
        } catch (Throwable error) {
            System.err.println("[FBA Gecko layers] reload failed: " + error.getMessage());
        }
    }

    public static Layer get(String id) {
        if (id == null) return null;
        synchronized (GeckoLayerConfig.class) {
            return LAYERS.get(normalize(id));
        }
    }

    private static void installShakeOnce(Path dir) throws Exception {
        Path marker = dir.resolve(".shake-installed-1.2.9.7");
        // The marker is written even when the bundled resource is absent, so a deleted shake.json
        // is never copied back.
        if (Files.exists(marker)) return;

        Path shake = dir.resolve("shake.json");
        if (!Files.exists(shake)) {
            try (InputStream in = GeckoLayerConfig.class.getClassLoader().getResourceAsStream("assets/fresh-blocks-animation/animations/shake.json")) {
                if (in != null) {
                    Files.writeString(shake, new String(in.readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
                }
            }
        }
        Files.writeString(marker, "FBA 1.2.9.7 Shake preset installed once. Delete shake.json if you do not want it; it will not be restored.\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static String normalize(String id) {
        // Example: " Mymod:Stone " becomes "stone"; only the text up to the first colon is
        // dropped, so "a:b:c" becomes "b:c".
        String text = id.trim().toLowerCase(Locale.ROOT);
        int colon = text.indexOf(':');
        return colon >= 0 ? text.substring(colon + 1) : text;
    }

    private static String capture(Pattern pattern, String text, String fallback) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(1) : fallback;
    }

    private static float number(Pattern pattern, String text, float fallback) {
        try {
            // When the key is missing, the fallback is passed through as text and parsed back; any
            // parse failure also returns the fallback.
            return Float.parseFloat(capture(pattern, text, Float.toString(fallback)));
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }
}
