package com.torrato.freshblocksanimation.background;

import com.torrato.freshblocksanimation.BlockAnimationRuntime;

/**
 * Entry points for background scans. While placement animations are active,
 * furnace scans are throttled to one per interval.
 */
public final class BackgroundRuntime {
    private static final long ACTIVE_FURNACE_INTERVAL_MS = 1_200L;
    private static long nextFurnaceScanAt;

    private BackgroundRuntime() {}

    public static void scanJukeboxes(Object ignored) {
        // Intentionally does nothing.
    }

    public static void scanFurnaceSmoke(Object target) {
        long now = System.currentTimeMillis();
        // Throttling applies only while placement animations run. Otherwise every call goes
        // through, and FurnaceBackgroundSystem's own 520 ms limit is the only gate.
        if (hasActivePlacementAnimations()) {
            if (now < nextFurnaceScanAt) return;
            nextFurnaceScanAt = now + ACTIVE_FURNACE_INTERVAL_MS;
        }
        FurnaceBackgroundSystem.scan(target);
    }

    /**
     * Any failure reading the animation list counts as no active animations, so scans are not
     * throttled.
     */
    private static boolean hasActivePlacementAnimations() {
        try {
            return BlockAnimationRuntime.getAnimations() != null && !BlockAnimationRuntime.getAnimations().isEmpty();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
