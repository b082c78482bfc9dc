/*
 * Adds a "Random" preset to the animation catalog list and resolves which animation id a subject
 * should use, reaching the config, catalog and registry classes only by reflection. Reflection
 * failures are caught, and either logged to standard error or turned into null or a fallback id.
 * In random mode each subject gets one id chosen from the visible catalog entries and kept in a
 * weak map, so it stays stable for as long as the subject is reachable. resolve checks throw
 * placement first, then the configured mode, then the entry's own id, then "auto".
 */
package com.torrato.freshblocksanimation.animation.json;

import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Adds the convenience preset "Random" to the animation catalog and picks one concrete
 * animation per subject when it is resolved.
 */

public final class RandomAnimationSupport {
    /**
     * Weak keys let picks disappear once a subject is garbage collected; the synchronized wrapper
     * guards individual get and put calls made from several threads.
     */
    private static final Map<Object, String> PICKS = Collections.synchronizedMap(new WeakHashMap<>());

    private RandomAnimationSupport() {}

    /**
     * Does nothing if an entry whose id normalizes to "random" already exists; otherwise inserts
     * the preset just after the first "auto" entry, or at index 0 when there is none. The list
     * must be mutable, and any failure is logged with the list returned as it was.
     */
    public static List decorate(List list) {
        if (list == null) return list;

        for (Object entry : list) {
            if ("random".equals(norm(field(entry, "id")))) return list;
        }

        try {
            Class<?> entryClass = Class.forName("com.torrato.freshblocksanimation.animation.json.AnimationCatalog$Entry");
            Constructor<?> ctor = entryClass.getDeclaredConstructors()[0];
            ctor.setAccessible(true);

            // Builds the entry through the first declared constructor with these four arguments;
            // if that constructor's parameters differ, newInstance throws and the catch logs it.
            Object randomPreset = ctor.newInstance("random", "random", "Random", (Path) null);
            int index = 0;

            for (int i = 0; i < list.size(); i++) {
                if ("auto".equals(norm(field(list.get(i), "id")))) {
                    index = i + 1;
                    break;
                }
            }

            list.add(index, randomPreset);
        } catch (Throwable error) {
            System.err.println("[FBA random] Could not expose Random in catalog: " + error);
        }

        return list;
    }

    /**
     * Precedence: a throwPlacement subject gets "__legacy_throw_disabled" when that id is
     * registered; mode "random" uses the per-subject pick; any other non-blank mode besides "auto"
     * is returned as written only if registered, else null; otherwise the entry's id if
     * registered, then "auto", then null.
     */
    public static String resolve(Object subject, Object entry) {
        try {
            try {
                boolean throwPlacement = subject.getClass().getField("throwPlacement").getBoolean(subject);
                if (throwPlacement && registryHas("__legacy_throw_disabled")) return "__legacy_throw_disabled";
            } catch (Throwable ignored) {}

            Class<?> config = Class.forName("com.torrato.freshblocksanimation.FreshBlocksConfig");
            Object instance = config.getField("INSTANCE").get(null);

            String mode = String.valueOf(config.getField("animationMode").get(instance));
            String normalizedMode = norm(mode);

            if ("random".equals(normalizedMode)) return resolveIfRandom(subject);
            if (!normalizedMode.isBlank() && !"auto".equals(normalizedMode)) {
                return registryHas(mode) ? mode : null;
            }

            String id = "auto";
            if (entry != null) {
                try {
                    id = String.valueOf(entry.getClass().getField("id").get(entry));
                } catch (Throwable ignored) {}
            }

            if (registryHas(id)) return id;
            if (registryHas("auto")) return "auto";
        } catch (Throwable error) {
            System.err.println("[FBA random] Resolve failed: " + error);
        }

        return null;
    }

    /**
     * Any reflection failure counts as not registered, so resolve falls through to its next
     * option.
     */
    private static boolean registryHas(String id) {
        try {
            Class<?> registry = Class.forName("com.torrato.freshblocksanimation.animation.json.ModularAnimationRegistry");
            return Boolean.TRUE.equals(registry.getMethod("has", String.class).invoke(null, id));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns null unless the configured mode normalizes to "random"; otherwise it returns this
     * subject's cached pick or stores a new one, and a null choice is never cached.
     */
    public static String resolveIfRandom(Object subject) {
        try {
            Class<?> config = Class.forName("com.torrato.freshblocksanimation.FreshBlocksConfig");
            Object instance = config.getField("INSTANCE").get(null);
            String mode = String.valueOf(config.getField("animationMode").get(instance));

            if (!"random".equals(norm(mode))) return null;
        } catch (Throwable ignored) {
            return null;
        }

        String existing = PICKS.get(subject);
        if (existing != null) return existing;

        String id = choose();
        if (id != null) PICKS.put(subject, id);
        return id;
    }

    /**
     * Skips empty, "auto", "random", "throw" and "__"-prefixed ids and entries with a blank
     * selectionId, and collects selectionId rather than id; with no candidates or on any error the
     * result is "scale".
     */
    private static String choose() {
        try {
            Class<?> catalog = Class.forName("com.torrato.freshblocksanimation.animation.json.AnimationCatalog");
            List list = (List) catalog.getMethod("visibleEntries").invoke(null);
            ArrayList<String> ids = new ArrayList<>();

            for (Object entry : list) {
                String id = field(entry, "id");
                String selectionId = field(entry, "selectionId");
                String normalized = norm(id);

                if (normalized.isEmpty() || normalized.equals("auto") || normalized.equals("random") || normalized.equals("throw") || normalized.startsWith("__") || selectionId == null || selectionId.isBlank()) continue;
                ids.add(selectionId);
            }

            if (ids.isEmpty()) return "scale";
            return ids.get(ThreadLocalRandom.current().nextInt(ids.size()));
        } catch (Throwable error) {
            System.err.println("[FBA random] Selection failed: " + error);
            return "scale";
        }
    }

    /**
     * Reads a public field by reflection; a null object, a missing field or a null value all yield
     * "".
     */
    private static String field(Object object, String name) {
        if (object == null) return "";

        try {
            Object value = object.getClass().getField(name).get(object);
            return value == null ? "" : String.valueOf(value);
        } catch (Throwable error) {
            return "";
        }
    }

    /**
     * Removes only an "fba:" prefix, unlike the registry's normalize, which drops any namespace
     * before a colon.
     */
    private static String norm(String raw) {
        if (raw == null) return "";
        String normalized = raw.trim().toLowerCase(Locale.ROOT);

        return normalized.startsWith("fba:") ? normalized.substring(4) : normalized;
    }
}
