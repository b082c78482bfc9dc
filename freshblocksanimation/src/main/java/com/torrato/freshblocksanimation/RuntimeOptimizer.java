package com.torrato.freshblocksanimation;

/**
 * Updates an animation only while its real block has not been restored yet.
 */
public final class RuntimeOptimizer {
    private RuntimeOptimizer() {
    }

    /**
     * Null animations and those whose real block is already restored are skipped.
     */
    public static void updateIfNeeded(BlockAnimation animation) {
        if (animation == null || animation.realBlockRestored) return;
        animation.update();
    }
}
