package com.torrato.freshblocksanimation.render.legacy;

import com.torrato.freshblocksanimation.render.RenderHandle;

/**
 * Immutable holder of an animation, its display and an optional shadow, any of which may be null.
 * Only this package can construct it.
 */
public final class LegacyBlockDisplayHandle implements RenderHandle {
    private final Object animation;
    private final Object display;
    private final Object shadowDisplay;

    LegacyBlockDisplayHandle(Object animation, Object display, Object shadowDisplay) {
        this.animation = animation;
        this.display = display;
        this.shadowDisplay = shadowDisplay;
    }

    Object animation() {
        return animation;
    }

    Object display() {
        return display;
    }

    Object shadowDisplay() {
        return shadowDisplay;
    }
}
