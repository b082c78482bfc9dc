/*
 * Rebuilds the animation registry from the JSON files in the animations folder. Before reading, it
 * copies the bundled default animations from the classpath into that folder, but only while a
 * marker file is absent. Once the marker exists, a default the user deleted is not restored. Each
 * JSON file is parsed with Definition.parse and stored under its normalized id. A bad file is
 * logged and skipped, and a folder-level failure is logged, leaving the registry empty or partly
 * filled.
 */
package com.torrato.freshblocksanimation.animation.json;

import com.torrato.freshblocksanimation.FreshBlocksPaths;
import com.torrato.freshblocksanimation.GeckoLayerConfig;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Locale;
import java.util.Map;

/** Runtime reload/defaults facade. Installs bundled defaults once and then respects deletions. */
public final class AnimationRegistryRuntime {
    private AnimationRegistryRuntime() {}

    private static final String[] DEFAULTS = {
            "auto", "scale", "grow_up", "pop", "directional", "fall", "hand", "push", "cartoon",
            "top_wobble", "brick_lay", "soft_pop", "rail_drop", "attached", "secondary", "flow", "throw",
            "edge_spin", "fall_over", "pulse"
    };
    private static final String MARKER = ".defaults-installed-1.2.7.2";

    public static void reloadInto(Map<String, ModularAnimationRegistry.Definition> registry) {
        // The map is emptied first, so after a failure callers see no stale definitions.
        registry.clear();
        GeckoLayerConfig.reload();
        try {
            Path dir = FreshBlocksPaths.modDir().resolve("animations");
            Files.createDirectories(dir);
            Path marker = dir.resolve(MARKER);
            if (!Files.exists(marker)) {
                for (String id : DEFAULTS) installDefaultIfMissing(dir, id);
                // The marker is written only after every install has run. If an install throws, no
                // marker is written and the next reload tries again.
                Files.writeString(marker,
                        "FBA animation defaults were installed once. Delete any animation JSON to remove it from the registry/UI.\n",
                        StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE,
                        StandardOpenOption.TRUNCATE_EXISTING);
            }

            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
                for (Path p : stream) {
                    try {
                        var def = ModularAnimationRegistry.Definition.parse(Files.readString(p, StandardCharsets.UTF_8));
                        // A definition with no id is rejected like a parse error.
                        if (def.id == null || def.id.isBlank()) throw new IllegalArgumentException("missing id");
                        // Stored under the normalized id, so "fba:pop" and "pop" share one slot,
                        // and the file read later wins.
                        registry.put(normalize(def.id), def);
                    } catch (Throwable ex) {
                        System.err.println("[FBA animations] Failed to load " + p.getFileName() + ": " + ex.getMessage());
                    }
                }
            }
            System.out.println("[FBA animations] JSON-only registry loaded: " + registry.keySet());
        } catch (Throwable t) {
            System.err.println("[FBA animations] Registry reload failed: " + t.getMessage());
        }
    }

    private static void installDefaultIfMissing(Path dir, String id) throws Exception {
        Path target = dir.resolve(id + ".json");
        // An existing file is never overwritten, so user edits to a default survive.
        if (Files.exists(target)) return;
        String source = "assets/fresh-blocks-animation/animations/" + id + ".json";
        try (InputStream in = AnimationRegistryRuntime.class.getClassLoader().getResourceAsStream(source)) {
            // Ids with no bundled resource are skipped silently.
            if (in == null) return;
            Files.writeString(target, new String(in.readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        }
    }

    /**
     * Same rule as the other normalizers: "A:B:c" becomes "b:c", because only the text up to the
     * first colon is removed.
     */
    static String normalize(String id) {
        if (id == null) return "";
        String s = id.trim().toLowerCase(Locale.ROOT);
        int idx = s.indexOf(':');
        return idx >= 0 ? s.substring(idx + 1) : s;
    }
}
