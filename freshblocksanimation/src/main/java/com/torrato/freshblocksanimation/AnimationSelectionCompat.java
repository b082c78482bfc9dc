/*
 * Keeps a single static pending animation id between capture and restore. capture stores the
 * trimmed id only when it is non-empty and not one of the listed built-in ids (with or without
 * "fba:"). restore writes it into the given config and then always clears it, so a capture is
 * applied at most once.
 */
package com.torrato.freshblocksanimation;

import java.util.Locale;

/**
 * Holds a custom (non-built-in) animation id so it can be written back into the config later.
 */
public final class AnimationSelectionCompat {
    private static String pendingCustom;

    private AnimationSelectionCompat() {
    }

    public static void capture(String animationMode) {
        String value = clean(animationMode);
        pendingCustom = isLegacyId(value) ? null : (value.isEmpty() ? null : value);
    }

    public static void restore(FreshBlocksConfig config) {
        if (pendingCustom != null && config != null) config.animationMode = pendingCustom;
        pendingCustom = null;
    }

    public static boolean hasBuiltinPreview(String id) {
        return AnimationPreview1299.hasPreview(id);
    }

    /**
     * Ids in any namespace other than "fba:" return false here, so "other:x" is kept as a custom
     * id. The list is wider than the preview list, so ids such as "flow" count as built-in even
     * though they have no preview.
     */
    private static boolean isLegacyId(String value) {
        String id = clean(value).toLowerCase(Locale.ROOT);
        if (id.startsWith("fba:")) id = id.substring(4);
        else if (id.indexOf(':') >= 0) return false;
        return switch (id) {
            case "auto", "scale", "grow_up", "pop", "directional", "fall", "hand", "push", "cartoon",
                 "top_wobble", "brick_lay", "soft_pop", "rail_drop", "attached", "secondary", "flow" -> true;
            default -> false;
        };
    }

    private static String clean(String value) {
        return value == null ? "" : value.trim();
    }
}
