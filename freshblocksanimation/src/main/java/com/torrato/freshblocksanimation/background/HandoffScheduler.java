/*
 * Decides when a finished placement animation may be finalized, keeping a per-animation deadline
 * in a weak map so entries vanish with their animations.
 */
package com.torrato.freshblocksanimation.background;

import com.torrato.freshblocksanimation.BlockAnimation;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tracks one handoff deadline per finished placement animation; full blocks
 * wait a short delay before finalizing, cutout blocks finalize immediately.
 */
public final class HandoffScheduler {
    private static final long FULL_BLOCK_HANDOFF_MS = 100L;
    private static final long CUTOUT_HANDOFF_MS = 0L;
    private static final Map<BlockAnimation, Long> DEADLINES = new WeakHashMap<>();

    private HandoffScheduler() {}

    /**
     * An unfinished animation clears its deadline and returns false. A finished one without the
     * real block restored finalizes at once, as does a restored cutout. A restored full block
     * waits from its first restored call: a first call at 1000 ms stores 1100, a call at 1050
     * returns false, and one at 1100 returns true and drops the entry.
     */
    public static boolean shouldFinalize(BlockAnimation animation) {
        if (animation == null) return true;
        if (!animation.isFinished()) {
            DEADLINES.remove(animation);
            return false;
        }
        long now = System.currentTimeMillis();
        long duration = handoffDuration(animation);
        if (!animation.realBlockRestored) {
            DEADLINES.put(animation, now + duration);
            return true;
        }
        if (duration <= 0) {
            DEADLINES.remove(animation);
            return true;
        }
        Long deadline = DEADLINES.get(animation);
        if (deadline == null) {
            deadline = now + duration;
            DEADLINES.put(animation, deadline);
        }
        if (now < deadline) return false;
        DEADLINES.remove(animation);
        return true;
    }

    private static long handoffDuration(BlockAnimation animation) {
        try {
            // A null state or an error counts as a full block.
            if (animation.state == null || animation.state.canOcclude()) return FULL_BLOCK_HANDOFF_MS;
            return CUTOUT_HANDOFF_MS;
        } catch (Throwable ignored) {
            return FULL_BLOCK_HANDOFF_MS;
        }
    }

}
