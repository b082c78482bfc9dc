/*
 * Holds one placement animation's identity, meaning its position key, underlying animation object
 * and generation number, together with the render handle and visual context acquired for it on
 * construction. The lifecycle starts at PREPARED and moves through package-private transition
 * methods, each stamping the nanoTime of the change. dispose releases the handle and context at
 * most once; COMPLETE and CANCELLED exclude each other, and neither replaces DISPOSED.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.render.RenderBackends;
import com.torrato.freshblocksanimation.render.RenderHandle;
import com.torrato.freshblocksanimation.runtime.AnimationContext;
import com.torrato.freshblocksanimation.visual.VisualContextProvider;

/** Runtime identity of one placement animation, shared with the renderer. */
public final class AnimationInstance {
    private final Object position;
    private final Object legacyAnimation;
    /**
     * Starts at 1 for a position and rises by one each time AnimationInstanceRegistry replaces the
     * instance there.
     */
    private final long generation;
    private final long createdAtNanos;
    private final RenderHandle visualHandle;
    private final AnimationContext visualContext;
    /**
     * Not synchronized here; the registry changes these only inside its synchronized methods.
     */
    private AnimationLifecycle lifecycle;
    private long lifecycleChangedAtNanos;

    AnimationInstance(Object position, Object legacyAnimation, long generation) {
        this.position = position;
        this.legacyAnimation = legacyAnimation;
        this.generation = generation;
        this.createdAtNanos = System.nanoTime();
        this.lifecycleChangedAtNanos = createdAtNanos;
        this.lifecycle = AnimationLifecycle.PREPARED;
        // Acquired in the constructor, so each instance must reach dispose for these to be
        // released.
        this.visualHandle = RenderBackends.acquire(legacyAnimation);
        this.visualContext = VisualContextProvider.bind(legacyAnimation);
    }

    public Object position() {
        return position;
    }

    public Object legacyAnimation() {
        return legacyAnimation;
    }

    public long generation() {
        return generation;
    }

    public long createdAtNanos() {
        return createdAtNanos;
    }

    public RenderHandle visualHandle() {
        return visualHandle;
    }

    public AnimationContext visualContext() {
        return visualContext;
    }

    public AnimationLifecycle lifecycle() {
        return lifecycle;
    }

    public long lifecycleChangedAtNanos() {
        return lifecycleChangedAtNanos;
    }

    void activate() {
        transition(AnimationLifecycle.ACTIVE);
    }

    void handoffPending() {
        // Only ACTIVE moves to HANDOFF_PENDING; repeat calls and other states leave it unchanged.
        if (lifecycle == AnimationLifecycle.ACTIVE) {
            transition(AnimationLifecycle.HANDOFF_PENDING);
        }
    }

    void complete() {
        // Calling complete again on a COMPLETE instance re-stamps the change time.
        if (lifecycle != AnimationLifecycle.DISPOSED && lifecycle != AnimationLifecycle.CANCELLED) {
            transition(AnimationLifecycle.COMPLETE);
        }
    }

    void cancel() {
        if (lifecycle != AnimationLifecycle.DISPOSED && lifecycle != AnimationLifecycle.COMPLETE) {
            transition(AnimationLifecycle.CANCELLED);
        }
    }

    void dispose() {
        // The release calls run before the state change and only once, because a second dispose
        // sees DISPOSED.
        if (lifecycle != AnimationLifecycle.DISPOSED) {
            RenderBackends.release(legacyAnimation, visualHandle);
            VisualContextProvider.release(legacyAnimation);
            transition(AnimationLifecycle.DISPOSED);
        }
    }

    private void transition(AnimationLifecycle next) {
        lifecycle = next;
        lifecycleChangedAtNanos = System.nanoTime();
    }
}
