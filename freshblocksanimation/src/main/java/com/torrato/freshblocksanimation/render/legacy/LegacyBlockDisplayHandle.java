package com.torrato.freshblocksanimation.render.legacy;

import com.torrato.freshblocksanimation.render.RenderHandle;

import java.lang.ref.WeakReference;

/**
 * Immutable holder of an animation, its display and an optional shadow, any of which may be null.
 * Only this package can construct it. The animation is held weakly, since the handle is the value
 * of a map keyed weakly by that animation.
 */
public final class LegacyBlockDisplayHandle implements RenderHandle {
    private final WeakReference<Object> animation;
    private final Object display;
    private final Object shadowDisplay;

    LegacyBlockDisplayHandle(Object animation, Object display, Object shadowDisplay) {
        this.animation = new WeakReference<>(animation);
        this.display = display;
        this.shadowDisplay = shadowDisplay;
    }

    Object animation() {
        return animation.get();
    }

    Object display() {
        return display;
    }

    Object shadowDisplay() {
        return shadowDisplay;
    }
}
