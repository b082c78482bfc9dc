/*
 * Advances, once per call, the one animation in a map whose display or shadowDisplay field holds
 * the given object, by calling its public no-argument update method through reflection. The field
 * and method handles are cached per animation class in volatile statics and re-resolved by the
 * synchronized ensure whenever a value of another class turns up. On the first success a one-time
 * message is printed. Any throwable during lookup or invocation sets a sticky flag, so every later
 * call returns at once.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

public final class AnimationDisplayFrameHook {
    private static volatile Class<?> animationClass;
    private static volatile Field displayField;
    private static volatile Field shadowField;
    private static volatile Method updateMethod;
    private static volatile boolean reflectionFailed;
    private static volatile boolean loggedActive;

    private AnimationDisplayFrameHook() {
    }

    public static void update(Object holder, Object display) {
        // The holder must be a non-empty Map, and only its values are searched; the keys are
        // ignored.
        if (reflectionFailed || display == null || !(holder instanceof Map<?, ?> animations) || animations.isEmpty()) {
            return;
        }
        // Find the animation owning this display (main or shadow) and advance it once.
        for (Object animation : animations.values()) {
            if (animation == null) {
                continue;
            }
            try {
                ensure(animation.getClass());
                Object visual = displayField.get(animation);
                Object shadow = shadowField.get(animation);
                // This is an identity comparison, so an equal but distinct display object does not
                // match.
                if (visual != display && shadow != display) {
                    continue;
                }
                updateMethod.invoke(animation);
                if (!loggedActive) {
                    loggedActive = true;
                    System.out.println("[FBA frames] BlockDisplay extraction-frame hook active; visual FPS can exceed 20 TPS");
                }
                // Returning after the first match means at most one animation is advanced per
                // call, even if several share this display.
                return;
            } catch (Throwable t) {
                // Nothing shown clears this flag. A failure thrown inside update itself, which
                // arrives wrapped by Method.invoke, disables the hook just like a missing member.
                reflectionFailed = true;
                System.err.println("[FBA frames] Extraction-frame hook disabled, safe 20 TPS fallback remains: " + rootMessage(t));
                return;
            }
        }
    }

    /**
     * getField and getMethod find only public members, including inherited ones. All three handles
     * are replaced together when the class changes.
     */
    private static synchronized void ensure(Class<?> type) throws Exception {
        if (type == animationClass && displayField != null && shadowField != null && updateMethod != null) {
            return;
        }
        displayField = type.getField("display");
        shadowField = type.getField("shadowDisplay");
        updateMethod = type.getMethod("update");
        animationClass = type;
    }

    /**
     * Follows the cause chain to its deepest link and stops on a self-referencing cause; for
     * example, a wrapper around IllegalStateException("x") yields "IllegalStateException: x".
     */
    private static String rootMessage(Throwable throwable) {
        Throwable root = throwable;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String message = root.getMessage();
        return root.getClass().getSimpleName() + (message == null ? "" : ": " + message);
    }
}
