/*
 * Calls the public no-argument update method on every non-null value of a map of animations,
 * through reflection. The Method is cached per class and re-resolved when a value of another class
 * appears. The first throwable sets a sticky flag, after which each call does nothing.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Method;
import java.util.Map;

public final class AnimationVisualFrame {
    private static volatile Class<?> animationClass;
    private static volatile Method updateMethod;
    private static volatile boolean reflectionFailed;

    private AnimationVisualFrame() {
    }

    public static void update(Object animations) {
        if (reflectionFailed || !(animations instanceof Map<?, ?> values) || values.isEmpty()) {
            return;
        }
        for (Object animation : values.values()) {
            if (animation == null) {
                continue;
            }
            try {
                ensureMethod(animation.getClass());
                // ensureMethod returns without resolving once the flag is set, which another
                // thread may do, so the flag is checked again before invoking.
                if (!reflectionFailed) {
                    updateMethod.invoke(animation);
                    // Unlike the display hook, the loop continues, so every animation in the map
                    // is advanced.
                    continue;
                }
                return;
            } catch (Throwable throwable) {
                // One failing animation also skips the remaining values in this pass.
                reflectionFailed = true;
                System.err.println("[FBA frames] Visual-only frame updater disabled after failure: " + rootMessage(throwable));
                return;
            }
        }
    }

    private static synchronized void ensureMethod(Class<?> type) throws Exception {
        if (reflectionFailed || (type == animationClass && updateMethod != null)) {
            return;
        }
        updateMethod = type.getMethod("update");
        animationClass = type;
    }

    /**
     * Reports the deepest cause as its simple class name, plus ": message" when the message is not
     * null.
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
