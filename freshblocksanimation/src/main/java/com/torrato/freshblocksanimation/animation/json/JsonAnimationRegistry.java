/*
 * Keeps every JSON animation definition in memory, keyed by a normalized id, and evaluates them
 * for callers. On first use, initialize creates an animations folder under the mod directory and
 * copies bundled built-ins into it if they are absent. It then loads every *.json file, filling in
 * missing built-ins from classpath resources. scale, offset and rotation look up an id and
 * evaluate its axes at the given t and eased values, returning identity values when the id is
 * unknown.
 */
package com.torrato.freshblocksanimation.animation.json;

import com.torrato.freshblocksanimation.FreshBlocksPaths;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class JsonAnimationRegistry {
    /**
     * Keyed by normalize(id), so "custom:Pop" and "pop" refer to the same entry.
     */
    private static final Map<String, JsonAnimationDefinition> DEFINITIONS = new HashMap<>();
    private static boolean initialized;
    /**
     * These ids are also the resource file names used by resourceText.
     */
    private static final String[] BUILT_INS = new String[]{"scale", "grow_up", "pop"};

    private JsonAnimationRegistry() {
    }

    public static synchronized void initialize() {
        if (initialized) return;
        // Set before the work starts, so a failed initialization is logged once and not retried on
        // every lookup.
        initialized = true;
        try {
            Path dir = FreshBlocksPaths.modDir().resolve("animations");
            Files.createDirectories(dir);
            for (String id : BUILT_INS) {
                ensureBuiltIn(dir, id);
            }
            reload(dir);
            System.out.println("[FBA 1.2.7.0] JSON animation registry loaded: " + DEFINITIONS.keySet());
        } catch (Throwable throwable) {
            System.err.println("[FBA 1.2.7.0] Could not initialize JSON animations: " + throwable);
        }
    }

    public static synchronized void reload() {
        // On the very first call, initialize already loads the folder, so the directory is read
        // twice.
        initialize();
        try {
            reload(FreshBlocksPaths.modDir().resolve("animations"));
        } catch (Throwable throwable) {
            System.err.println("[FBA] JSON animation reload failed: " + throwable);
        }
    }

    private static void reload(Path dir) throws Exception {
        // The map is cleared before the folder is listed, so if listing fails the exception
        // reaches the caller with the map empty.
        DEFINITIONS.clear();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*.json")) {
            for (Path file : files) {
                try {
                    JsonAnimationDefinition definition = JsonAnimationDefinition.parse(Files.readString(file, StandardCharsets.UTF_8));
                    // When two files normalize to the same id, the one read later wins, and
                    // DirectoryStream gives no guaranteed order.
                    DEFINITIONS.put(normalize(definition.id), definition);
                } catch (Throwable throwable) {
                    System.err.println("[FBA] Invalid animation file " + file.getFileName() + ": " + throwable.getMessage());
                }
            }
        }
        // Встроенные анимации, которых нет в папке, берём из ресурсов.
        for (String id : BUILT_INS) {
            // Unlike per-file errors, a parse failure here is not caught inside the loop and
            // aborts the rest of the reload.
            if (!DEFINITIONS.containsKey(id)) {
                String json = resourceText(id);
                if (json != null) DEFINITIONS.put(id, JsonAnimationDefinition.parse(json));
            }
        }
    }

    /**
     * Writes only when the file is absent (CREATE_NEW), so an edited copy in the folder is never
     * overwritten.
     */
    private static void ensureBuiltIn(Path dir, String id) throws Exception {
        Path target = dir.resolve(id + ".json");
        if (Files.exists(target)) return;
        String json = resourceText(id);
        if (json != null) {
            Files.writeString(target, json, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        }
    }

    /**
     * Returns null when the resource is not bundled, so callers skip that built-in.
     */
    private static String resourceText(String id) throws Exception {
        String resource = "assets/fresh-blocks-animation/animations/" + id + ".json";
        try (InputStream input = JsonAnimationRegistry.class.getClassLoader().getResourceAsStream(resource)) {
            if (input == null) return null;
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Trims, lowercases and drops everything up to the first colon: " Custom:Pop " becomes "pop".
     * Null becomes "".
     */
    private static String normalize(String id) {
        if (id == null) return "";
        String value = id.trim().toLowerCase(Locale.ROOT);
        int colon = value.indexOf(':');
        return colon >= 0 ? value.substring(colon + 1) : value;
    }

    /**
     * Calls initialize, so lookups work without explicit setup.
     */
    private static JsonAnimationDefinition get(String id) {
        initialize();
        return DEFINITIONS.get(normalize(id));
    }

    private static AnimationExpression.Context ctx(float t, float eased) {
        return new AnimationExpression.Context(t, eased);
    }

    public static Vector3f scale(String id, float t, float eased) {
        JsonAnimationDefinition anim = get(id);
        if (anim == null) return new Vector3f(1.0F, 1.0F, 1.0F);
        AnimationExpression.Context c = ctx(t, eased);
        return new Vector3f((float) anim.scale.x(c), (float) anim.scale.y(c), (float) anim.scale.z(c));
    }

    /**
     * Adds (1 - scale) / 2 per axis to keep a 0..1 span centered. With scale 0.5 the shift is
     * 0.25, so the span covers 0.25..0.75, and the position expression is added on top. scale must
     * not be null.
     */
    public static Vector3f offset(String id, float t, float eased, Vector3f scale) {
        JsonAnimationDefinition anim = get(id);
        AnimationExpression.Context c = ctx(t, eased);
        float xOffset = anim == null ? 0.0F : (float) anim.position.x(c);
        float yOffset = anim == null ? 0.0F : (float) anim.position.y(c);
        float zOffset = anim == null ? 0.0F : (float) anim.position.z(c);
        return new Vector3f((1.0F - scale.x) / 2.0F + xOffset, (1.0F - scale.y) / 2.0F + yOffset, (1.0F - scale.z) / 2.0F + zOffset);
    }

    /**
     * Angles are in radians, as JOML's rotateX/Y/Z expect. They are applied in X, Y, Z order, so
     * reordering the calls changes the result for combined rotations. Zero angles are skipped, and
     * an unknown id gives the identity.
     */
    public static Quaternionf rotation(String id, float t, float eased) {
        JsonAnimationDefinition anim = get(id);
        Quaternionf rotation = new Quaternionf();
        if (anim == null) return rotation;
        AnimationExpression.Context c = ctx(t, eased);
        float xRot = (float) anim.rotation.x(c);
        float yRot = (float) anim.rotation.y(c);
        float zRot = (float) anim.rotation.z(c);
        if (xRot != 0.0F) rotation.rotateX(xRot);
        if (yRot != 0.0F) rotation.rotateY(yRot);
        if (zRot != 0.0F) rotation.rotateZ(zRot);
        return rotation;
    }
}
