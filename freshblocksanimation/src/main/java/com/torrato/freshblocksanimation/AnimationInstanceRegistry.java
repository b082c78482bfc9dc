/*
 * Mirrors a caller-supplied map of position keys to animation objects as AnimationInstance
 * records. Each reconcile creates and activates an instance for a new key, or for a key whose
 * animation object changed by identity, after cancelling and disposing the one it replaces, and
 * raises that key's generation. An animation whose public realBlockRestored flag reads true is
 * marked handoff pending, and keys gone from the map are retired: completed if pending, else
 * cancelled, then disposed and removed. All public methods lock on the class.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Synchronises runtime instances with the animation map passed to {@code reconcile}.
 *
 * <p>Instances whose key is no longer in the map are completed or cancelled,
 * disposed and removed.
 */
public final class AnimationInstanceRegistry {
    private static final Map<Object, AnimationInstance> INSTANCES = new HashMap<>();
    /**
     * Entries are only ever added or raised, so a key that returns after retirement continues its
     * count, e.g. from 1 to 2.
     */
    private static final Map<Object, Long> GENERATIONS = new HashMap<>();

    private static Field realBlockRestoredField;
    private static Class<?> reflectedAnimationClass;

    private AnimationInstanceRegistry() {
    }

    public static synchronized void reconcile(Map<?, ?> sourceMap) {
        if (sourceMap == null) {
            // A null map counts as empty, so every held instance is retired.
            retireMissing(Set.of());
            return;
        }

        Set<Object> present = new HashSet<>();
        for (Map.Entry<?, ?> entry : sourceMap.entrySet()) {
            Object key = entry.getKey();
            Object legacy = entry.getValue();
            // A null value keeps the key out of present, so an instance already held for that key
            // is retired below.
            if (key == null || legacy == null) continue;
            present.add(key);

            AnimationInstance instance = INSTANCES.get(key);
            // Identity comparison: an equal but distinct animation object still replaces the
            // instance.
            if (instance == null || instance.legacyAnimation() != legacy) {
                if (instance != null) {
                    instance.cancel();
                    instance.dispose();
                }
                long generation = GENERATIONS.getOrDefault(key, 0L) + 1L;
                GENERATIONS.put(key, generation);
                instance = new AnimationInstance(key, legacy, generation);
                instance.activate();
                INSTANCES.put(key, instance);
            }

            // Checked on every pass, including for an instance created just above.
            if (readRealBlockRestored(legacy)) {
                instance.handoffPending();
            }
        }

        retireMissing(present);
    }

    /**
     * Each retired instance ends disposed and removed; only the terminal state before disposal
     * differs.
     */
    private static void retireMissing(Set<Object> present) {
        Iterator<Map.Entry<Object, AnimationInstance>> iterator = INSTANCES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Object, AnimationInstance> entry = iterator.next();
            if (present.contains(entry.getKey())) continue;

            AnimationInstance instance = entry.getValue();
            if (instance.lifecycle() == AnimationLifecycle.HANDOFF_PENDING) {
                instance.complete();
            } else {
                instance.cancel();
            }
            instance.dispose();
            iterator.remove();
        }
    }

    /**
     * Caches the field per class and re-resolves it when a different class arrives; a missing or
     * non-boolean field reads as false.
     */
    private static boolean readRealBlockRestored(Object legacyAnimation) {
        try {
            Class<?> ownerClass = legacyAnimation.getClass();
            if (ownerClass != reflectedAnimationClass || realBlockRestoredField == null) {
                realBlockRestoredField = ownerClass.getField("realBlockRestored");
                reflectedAnimationClass = ownerClass;
            }
            return realBlockRestoredField.getBoolean(legacyAnimation);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static synchronized AnimationInstance get(Object position) {
        return INSTANCES.get(position);
    }

    /**
     * Returns a copy so callers can iterate without the lock; the instances inside are still
     * shared.
     */
    public static synchronized Map<Object, AnimationInstance> snapshot() {
        return new LinkedHashMap<>(INSTANCES);
    }

    public static synchronized int activeCount() {
        return INSTANCES.size();
    }
}
