package com.torrato.freshblocksanimation.placement;

import java.lang.ref.WeakReference;

/**
 * Record of one claim; every field is fixed except intendedState, which follows the animation's
 * state when it is written back, and restored, which only ever moves from false to true. The
 * animation is held weakly, so the controller's map keyed weakly by it can let it go.
 */
public final class PlacementOwnership {
    public enum HideMode { NONE, BARRIER, NO_COLLISION }

    private final WeakReference<Object> animation;
    private final Object position;
    private Object intendedState;
    private final long generation;
    private final HideMode hideMode;
    private boolean restored;

    PlacementOwnership(Object animation, Object position, Object intendedState, long generation,
                              HideMode hideMode, boolean restored) {
        this.animation = new WeakReference<>(animation);
        this.position = position;
        this.intendedState = intendedState;
        this.generation = generation;
        // A null hide mode is stored as NONE.
        this.hideMode = hideMode == null ? HideMode.NONE : hideMode;
        this.restored = restored;
    }

    public Object animation() { return animation.get(); }
    public Object position() { return position; }
    public Object intendedState() { return intendedState; }
    public long generation() { return generation; }
    public HideMode hideMode() { return hideMode; }
    public boolean restored() { return restored; }
    void markRestored() { this.restored = true; }
    void refreshIntendedState(Object state) { this.intendedState = state; }
}
