package com.torrato.freshblocksanimation;

public final class AnimationVisualProgress {
    private AnimationVisualProgress() {
    }

    /**
     * Snaps progress down to the frame grid given by the configured duration
     * and the selected animation FPS.
     */
    public static float quantize(float progress) {
        // Endpoints are returned exactly so the last frame still reaches 1.
        if (progress <= 0.0F) return 0.0F;
        if (progress >= 1.0F) return 1.0F;
        int fps = Math.max(1, AnimationFrameSettings.getFps());
        long durationMs = FreshBlocksConfig.INSTANCE.durationMs;
        if (durationMs <= 0) durationMs = 120L;
        // Example: 120 ms at 20 fps gives 2.4 frames. Progress 0.5 gives floor(1.2)/2.4 ≈ 0.4167.
        double frameCount = durationMs * (double) fps / 1000.0D;
        if (frameCount <= 0.0D) return progress;
        return (float) Math.max(0.0D, Math.min(1.0D, Math.floor(progress * frameCount) / frameCount));
    }
}
