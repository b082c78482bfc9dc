/*
 * Hands out render handles from one legacy block-display backend, caching a handle per animation
 * and per display entity in maps with weak keys. acquireForDisplay reuses an animation's handle
 * when the backend reports that it renders that display. release destroys a handle and drops every
 * display entry that points at it.
 */
package com.torrato.freshblocksanimation.render;

import com.torrato.freshblocksanimation.render.legacy.LegacyBlockDisplayBackend;

import java.util.Map;
import java.util.WeakHashMap;

public final class RenderBackends {
    private static final LegacyBlockDisplayBackend BACKEND = new LegacyBlockDisplayBackend();
    private static final Map<Object, RenderHandle> ANIMATION_HANDLES = new WeakHashMap<>();
    private static final Map<Object, RenderHandle> DISPLAY_HANDLES = new WeakHashMap<>();

    private RenderBackends() {}

    public static RenderBackend current() { return BACKEND; }

    public static synchronized RenderHandle acquire(Object animation) {
        // A null animation gets a new handle on each call, and nothing is cached.
        if (animation == null) return BACKEND.create(null);
        RenderHandle handle = ANIMATION_HANDLES.get(animation);
        if (handle == null) {
            handle = BACKEND.create(animation);
            ANIMATION_HANDLES.put(animation, handle);
        }
        indexVisibleObjects(handle);
        return handle;
    }

    public static synchronized RenderHandle acquireForDisplay(Object display) {
        if (display == null) return BACKEND.attachDisplay(null);
        RenderHandle handle = DISPLAY_HANDLES.get(display);
        if (handle != null) return handle;
        // Linear scan over the animation handles; a match is cached for this display.
        for (RenderHandle existing : ANIMATION_HANDLES.values()) {
            if (BACKEND.isRenderedBy(existing, display)) {
                DISPLAY_HANDLES.put(display, existing);
                return existing;
            }
        }
        handle = BACKEND.attachDisplay(display);
        DISPLAY_HANDLES.put(display, handle);
        return handle;
    }

    public static synchronized void release(Object animation, RenderHandle handle) {
        // With an animation, its cached handle is removed and destroyed, falling back to the given
        // handle when none was cached.
        RenderHandle target = animation == null ? handle : ANIMATION_HANDLES.remove(animation);
        if (target == null) target = handle;
        if (target != null) {
            BACKEND.destroy(target);
            RenderHandle finalTarget = target;
            DISPLAY_HANDLES.entrySet().removeIf(entry -> entry.getValue() == finalTarget);
        }
    }

    private static void indexVisibleObjects(RenderHandle handle) {
    }
}
