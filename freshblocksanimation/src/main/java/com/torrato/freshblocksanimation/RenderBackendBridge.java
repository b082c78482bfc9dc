/*
 * Forwards display creation, posing, state updates, destruction and removal checks to the backend
 * that RenderBackends.current() returns at each call, passing a handle resolved through
 * RenderBackends. Every method except createDisplay returns early on null input before touching
 * any backend.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.render.RenderBackends;
import com.torrato.freshblocksanimation.render.legacy.LegacyBlockDisplayBackend;

public final class RenderBackendBridge {
    private RenderBackendBridge() {
    }

    /**
     * Only the legacy BlockDisplay backend can build visuals. Any other backend throws
     * IllegalStateException.
     */
    public static Object createDisplay(Object entityType, Object level) {
        // The backend is looked up afresh on every call, so a backend switch between calls changes
        // which branch is taken.
        if (RenderBackends.current() instanceof LegacyBlockDisplayBackend backend) {
            return backend.createVisual(entityType, level);
        }

        throw new IllegalStateException("Current renderer cannot construct legacy BlockDisplay visuals");
    }

    /**
     * A null animation, or a null pose from the engine, leaves the visual untouched.
     */
    public static void applyAnimation(Object animation) {
        if (animation == null) {
            return;
        }

        AnimationPose pose = AnimationEngine.evaluate(animation);
        if (pose == null) {
            return;
        }

        // The handle is acquired only once a pose exists, and it is keyed by the animation object,
        // unlike the other methods, which key by visual.
        RenderBackends.current().applyPose(RenderBackends.acquire(animation), pose);
    }

    public static void updateDisplayState(Object visual, Object snapshot) {
        if (visual == null || snapshot == null) {
            return;
        }

        RenderBackends.current().updateState(RenderBackends.acquireForDisplay(visual), snapshot);
    }

    public static void destroyDisplay(Object visual) {
        if (visual == null) {
            return;
        }

        RenderBackends.current().destroy(RenderBackends.acquireForDisplay(visual));
    }

    /**
     * A null visual counts as removed.
     */
    public static boolean isDisplayRemoved(Object visual) {
        if (visual == null) {
            return true;
        }

        // The result is the current backend's view of the handle, not a flag kept here.
        return RenderBackends.current().isDestroyed(RenderBackends.acquireForDisplay(visual));
    }
}
