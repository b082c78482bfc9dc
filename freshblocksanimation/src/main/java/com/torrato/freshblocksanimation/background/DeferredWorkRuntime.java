/*
 * Forwards client ticks to CompositeBlockSupport.tick, but skips them while a level is loaded and
 * both of its pending maps, read by reflection, are empty. With no client or no level the tick is
 * always forwarded, and if the maps cannot be read the work is assumed pending.
 */
package com.torrato.freshblocksanimation.background;

import com.torrato.freshblocksanimation.CompositeBlockSupport;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;

/** Ticks CompositeBlockSupport only while deferred work is pending, or always when no level is loaded. */
public final class DeferredWorkRuntime {
    /**
     * Handles to private static maps on CompositeBlockSupport; each is null when the field is
     * absent or cannot be opened.
     */
    private static final Field PENDING_COMPOSITES = field("PENDING_COMPOSITES");
    private static final Field PENDING_BANNERS = field("PENDING_BANNERS");

    private DeferredWorkRuntime() {}

    public static void tick(Minecraft mc) {
        if (mc == null || mc.level == null) {
            CompositeBlockSupport.tick(mc);
            return;
        }
        if (!hasPendingWork()) return;
        CompositeBlockSupport.tick(mc);
    }

    private static boolean hasPendingWork() {
        try {
            return !map(PENDING_COMPOSITES).isEmpty() || !map(PENDING_BANNERS).isEmpty();
        } catch (Throwable ignored) {
            // Pending state unknown: assume there is work.
            return true;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<Object, Object> map(Field field) throws IllegalAccessException {
        // A null handle becomes an exception, so hasPendingWork falls into its catch and reports
        // work.
        if (field == null) throw new IllegalAccessException("missing field");
        return (Map<Object, Object>) field.get(null);
    }

    private static Field field(String name) {
        try {
            Field f = CompositeBlockSupport.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (Throwable ignored) {
            return null;
        }
    }

}
