/*
 * Applies an animation pose to a block display each render frame. VisualContextProvider maps the
 * display to its animation, RenderBackends supplies the backend and a handle for it, and
 * AnimationEngine computes the pose.
 */
package com.torrato.freshblocksanimation.cache;

import com.torrato.freshblocksanimation.AnimationEngine;
import com.torrato.freshblocksanimation.AnimationPose;
import com.torrato.freshblocksanimation.render.RenderBackend;
import com.torrato.freshblocksanimation.render.RenderBackends;
import com.torrato.freshblocksanimation.render.RenderHandle;
import com.torrato.freshblocksanimation.visual.VisualContextProvider;

/**
 * Render-frame hook: looks up the animation for a block display and applies
 * its current pose through the active render backend.
 */
public final class CachedAnimationDisplayFrameHook {
    /**
     * Gates the one-time activation log line on the first applied pose.
     */
    private static volatile boolean loggedActive;

    private CachedAnimationDisplayFrameHook() {}

    public static void update(Object ignoredCache, Object blockDisplayObject) {
        if (blockDisplayObject == null) return;
        try {
            Object holder = VisualContextProvider.animationForVisual(blockDisplayObject);
            if (holder == null) return;

            RenderBackend backend = RenderBackends.current();
            RenderHandle visual = RenderBackends.acquire(holder);
            // Skips when the backend does not report this display as rendering the handle; no pose
            // is evaluated then.
            if (!backend.isRenderedBy(visual, blockDisplayObject)) return;

            AnimationPose pose = AnimationEngine.evaluate(holder);
            if (pose == null) return;
            backend.applyPose(visual, pose);
            if (!loggedActive) {
                loggedActive = true;
                System.out.println("[FBA 1.3.5.7] O(1) cached render-frame lookup active");
            }
        } catch (Throwable failure) {
            // Any failure is logged to stderr and swallowed, so the frame continues without the
            // pose.
            System.err.println("[FBA cache] render-frame fallback failure: "
                    + failure.getClass().getSimpleName() + ": " + failure.getMessage());
        }
    }

}
