/*
 * Adjusts an animation's offset so scaling appears to happen around a pivot point read from its
 * JSON, instead of the block center. Pivots are parsed with regexes into a map keyed by normalized
 * id. The forms are tried in order: array, then object, then a named preset string. The map lives
 * in volatile fields and is rebuilt lazily. apply calls refreshIfNeeded, which at most every 400
 * ms hashes the folder's file names, times and sizes, and reloads when that signature changes.
 * reload swaps in a whole new map, so readers see either the old set or the new one.
 */
package com.torrato.freshblocksanimation.animation.json;

import com.torrato.freshblocksanimation.FreshBlocksPaths;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joml.Vector3f;

/**
 * Safe pivot adapter for animation JSON files that may optionally define:
 * "pivot": "bottom_center", "east", { "x": 0.5, "y": 0.0, "z": 0.5 }, or [ 0.5, 0.0, 0.5 ].
 *
 * Missing pivots keep center scaling: zero visual-offset change.
 */
public final class AnimationPivotSupport {
    private AnimationPivotSupport() {}

    private static final float[] CENTER = new float[]{0.5f, 0.5f, 0.5f};
    private static final long CHECK_INTERVAL_MS = 400L;

    private static final Pattern ID = Pattern.compile("\\\"id\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"");
    private static final Pattern PIVOT_STRING = Pattern.compile("\\\"pivot\\\"\\s*:\\s*\\\"([^\\\"]+)\\\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern PIVOT_ARRAY = Pattern.compile(
            "\\\"pivot\\\"\\s*:\\s*\\[\\s*([-+0-9.eE]+)\\s*,\\s*([-+0-9.eE]+)\\s*,\\s*([-+0-9.eE]+)\\s*\\]",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern PIVOT_OBJECT = Pattern.compile("\\\"pivot\\\"\\s*:\\s*\\{([^}]*)\\}", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    private static final Pattern AXIS_VALUE = Pattern.compile("\\\"([xyz])\\\"\\s*:\\s*([-+0-9.eE]+)", Pattern.CASE_INSENSITIVE);

    /**
     * Replaced as a whole by reload and never changed in place.
     */
    private static volatile Map<String, float[]> pivots = Collections.emptyMap();
    private static volatile long lastCheck = 0L;
    private static volatile long signature = Long.MIN_VALUE;
    private static volatile boolean initialized = false;

    /** Adds the pivot compensation for the animation's optional pivot. */
    public static Vector3f apply(String animationId, Vector3f scale, Vector3f offset) {
        // Any null input returns offset untouched.
        if (animationId == null || scale == null || offset == null) return offset;
        refreshIfNeeded();
        float[] pivot = pivotFor(animationId);
        // A center pivot needs no correction, so offset is returned as is.
        if (isCenter(pivot)) return offset;
        // If the block scales down around a non-center pivot, the untouched point
        // on that axis must stay fixed. With center pivot this adds nothing.
        offset.add(
                (pivot[0] - 0.5f) * (1.0f - scale.x),
                (pivot[1] - 0.5f) * (1.0f - scale.y),
                (pivot[2] - 0.5f) * (1.0f - scale.z));
        return offset;
    }

    /**
     * Synchronized so two reloads never build maps at the same time. Even after a failure, the
     * partly filled map is installed and the pivots count as initialized.
     */
    public static synchronized void reload() {
        Map<String, float[]> next = new HashMap<>();
        try {
            Path dir = FreshBlocksPaths.modDir().resolve("animations");
            if (Files.isDirectory(dir)) {
                try (var stream = Files.newDirectoryStream(dir, "*.json")) {
                    for (Path file : stream) loadFile(file, next);
                }
            }
        } catch (Throwable t) {
            System.err.println("[FBA pivot] reload failed: " + rootMessage(t));
        }
        pivots = Collections.unmodifiableMap(next);
        signature = computeSignature();
        lastCheck = System.currentTimeMillis();
        initialized = true;
    }

    private static void refreshIfNeeded() {
        long now = System.currentTimeMillis();
        // Within 400 ms of the last check, no file system access happens.
        if (initialized && now - lastCheck < CHECK_INTERVAL_MS) return;
        long next = computeSignature();
        // The check time moves forward even when nothing changed, so the folder is hashed at most
        // once per interval.
        lastCheck = now;
        // The first call always loads; after that, a reload happens only when the signature
        // differs.
        if (!initialized || next != signature) reload();
    }

    /**
     * Mixes each JSON file's name hash, last-modified time and size into a 64-bit value with
     * xor-then-multiply steps. A missing folder returns the starting value.
     */
    private static long computeSignature() {
        long h = 1469598103934665603L;
        try {
            Path dir = FreshBlocksPaths.modDir().resolve("animations");
            if (!Files.isDirectory(dir)) return h;
            try (var stream = Files.newDirectoryStream(dir, "*.json")) {
                for (Path p : stream) {
                    h = (h ^ p.getFileName().toString().hashCode()) * 0x100000001b3L;
                    try {
                        h = (h ^ Files.getLastModifiedTime(p).toMillis()) * 0x100000001b3L;
                        h = (h ^ Files.size(p)) * 0x100000001b3L;
                    } catch (IOException ignored) {}
                }
            }
        } catch (Throwable ignored) {}
        return h;
    }

    private static void loadFile(Path file, Map<String, float[]> out) {
        try {
            String text = Files.readString(file, StandardCharsets.UTF_8);
            Matcher id = ID.matcher(text);
            // A file without an id adds no pivot.
            if (!id.find()) return;
            String animationId = normalize(id.group(1));
            float[] pivot = parsePivot(text);
            // Files with no usable pivot are left out, so pivotFor falls back. If two files share
            // a normalized id, the later file read replaces the earlier.
            if (pivot != null) out.put(animationId, pivot);
        } catch (Throwable t) {
            System.err.println("[FBA pivot] ignored " + file.getFileName() + ": " + rootMessage(t));
        }
    }

    private static float[] parsePivot(String text) {
        Matcher array = PIVOT_ARRAY.matcher(text);
        // An array pivot takes priority over the other forms, wherever each one appears in the
        // text.
        if (array.find()) return vec(array.group(1), array.group(2), array.group(3));

        Matcher object = PIVOT_OBJECT.matcher(text);
        if (object.find()) {
            // Missing axes default to 0.5: {"y": 0} gives (0.5, 0, 0.5).
            float x = 0.5f, y = 0.5f, z = 0.5f;
            Matcher axis = AXIS_VALUE.matcher(object.group(1));
            while (axis.find()) {
                // The character class lets through text that isn't a number, such as "1.2.3".
                // parseFloat then throws, and loadFile skips the whole file.
                float value = Float.parseFloat(axis.group(2));
                switch (axis.group(1).toLowerCase(Locale.ROOT)) {
                    case "x" -> x = value;
                    case "y" -> y = value;
                    case "z" -> z = value;
                }
            }
            // A value such as 1e99 parses to Infinity, which yields no pivot.
            return finite(x, y, z) ? new float[]{x, y, z} : null;
        }

        Matcher string = PIVOT_STRING.matcher(text);
        if (string.find()) return preset(string.group(1));
        return null;
    }

    private static float[] vec(String x, String y, String z) {
        float px = Float.parseFloat(x), py = Float.parseFloat(y), pz = Float.parseFloat(z);
        return finite(px, py, pz) ? new float[]{px, py, pz} : null;
    }

    private static boolean finite(float x, float y, float z) {
        return Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(z);
    }

    private static float[] preset(String raw) {
        String key = raw.trim().toLowerCase(Locale.ROOT);
        // Names are trimmed and case-insensitive. Unknown names yield no pivot.
        return switch (key) {
            case "bottom", "bottom_center" -> new float[]{0.5f, 0.0f, 0.5f};
            case "top", "top_center" -> new float[]{0.5f, 1.0f, 0.5f};
            case "north" -> new float[]{0.5f, 0.5f, 0.0f};
            case "south" -> new float[]{0.5f, 0.5f, 1.0f};
            case "west" -> new float[]{0.0f, 0.5f, 0.5f};
            case "east" -> new float[]{1.0f, 0.5f, 0.5f};
            // Returns a copy, so the shared CENTER array is never exposed through the map.
            case "center", "middle" -> CENTER.clone();
            default -> null;
        };
    }

    private static float[] pivotFor(String animationId) {
        String id = normalize(animationId);
        float[] configured = pivots.get(id);
        if (configured != null) return configured;
        // Grow Up scales from the bottom when its JSON defines no pivot.
        if ("grow_up".equals(id)) return new float[]{0.5f, 0.0f, 0.5f};
        // Returns the shared CENTER array itself. apply only reads it.
        return CENTER;
    }

    private static boolean isCenter(float[] p) {
        // Checks the CENTER instance first, then the exact values, so a configured (0.5, 0.5, 0.5)
        // is also skipped.
        return p == CENTER || (p[0] == 0.5f && p[1] == 0.5f && p[2] == 0.5f);
    }

    private static String normalize(String id) {
        if (id == null) return "";
        String s = id.trim().toLowerCase(Locale.ROOT);
        int colon = s.indexOf(':');
        return colon >= 0 ? s.substring(colon + 1) : s;
    }

    /**
     * Reports the deepest cause. If it has no message, its simple class name is used.
     */
    private static String rootMessage(Throwable t) {
        Throwable c = t;
        while (c.getCause() != null) c = c.getCause();
        return c.getMessage() == null ? c.getClass().getSimpleName() : c.getMessage();
    }
}
