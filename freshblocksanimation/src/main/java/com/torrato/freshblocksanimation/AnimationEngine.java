/*
 * Turns an animation data object into an AnimationPose by calling, through reflection, progress,
 * easing and transform methods on classes loaded by name from the data object's own class loader.
 * evaluate calls ensure first, which resolves the Field and Method handles into static volatile
 * fields and rebinds them when a data object of a different class arrives. Progress is read,
 * quantized and capped at 1, eased with an ease-out quint curve, then handed with the eased value
 * to either the legacy throw motion or the JSON runtime adapter, as chosen by the throwPlacement
 * flag. The returned vector and quaternion objects are read through their public x, y, z and w
 * fields, and any failure is rethrown as an IllegalStateException naming the root cause.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection-backed boundary for advanced visual animation data.
 */
public final class AnimationEngine {
    private AnimationEngine() {}

    /**
     * Data class the cached handles were resolved against; ensure compares it by identity to
     * decide whether to rebind.
     */
    private static volatile Class<?> boundClass;

    /**
     * All handles below are written together by ensure under the class lock and then read without
     * locking by evaluate.
     */
    private static volatile Field RESOLVED_MODE;
    private static volatile Field THROW_PLACEMENT;
    private static volatile Method GET_PROGRESS;
    private static volatile Method QUANTIZE;
    private static volatile Method MAP_EASED;
    private static volatile Method LEGACY_SCALE;
    private static volatile Method LEGACY_OFFSET;
    private static volatile Method LEGACY_ROTATION;
    private static volatile Method JSON_SCALE;
    private static volatile Method JSON_OFFSET;
    private static volatile Method JSON_ROTATION;
    private static volatile Method RESOLVE_ID;
    private static volatile Method PIVOT_FOR;

    public static AnimationPose evaluate(Object animationData) {
        if (animationData == null) return null;

        try {
            Class<?> ownerClass = animationData.getClass();
            ensure(ownerClass);

            // Unboxed through Number so any numeric return type from getProgress works.
            float progress = ((Number) GET_PROGRESS.invoke(animationData)).floatValue();
            progress = ((Number) QUANTIZE.invoke(null, progress)).floatValue();
            // Only the top end is capped here; a value below 0 passes through to the easing
            // unchanged.
            if (progress >= 1.0f) {
                progress = 1.0f;
            }

            float eased = easeOutQuint(progress);
            // mapEased gets both the raw progress and the curve value, and its result replaces the
            // eased value for the JSON branch.
            eased = ((Number) MAP_EASED.invoke(null, animationData, progress, eased)).floatValue();

            Object resolvedMode = RESOLVED_MODE.get(animationData);
            boolean legacyThrowPlacement = THROW_PLACEMENT.getBoolean(animationData);

            Object scaleVector;
            Object offsetVector;
            Object rotationQuat;
            float pivotX;
            float pivotY;
            float pivotZ;

            // This branch never uses the eased value and always pivots around the block centre
            // (0.5, 0.5, 0.5).
            if (legacyThrowPlacement) {
                // The throw motion eases its raw progress itself.
                scaleVector = LEGACY_SCALE.invoke(null, animationData, progress);
                // Offset takes the scale vector just computed, so scale must be evaluated first;
                // the JSON branch keeps the same order.
                offsetVector = LEGACY_OFFSET.invoke(null, animationData, progress, scaleVector);
                rotationQuat = LEGACY_ROTATION.invoke(null, animationData, progress);
                pivotX = 0.5f;
                pivotY = 0.5f;
                pivotZ = 0.5f;
            } else {
                scaleVector = JSON_SCALE.invoke(null, animationData, resolvedMode, progress, eased);
                offsetVector = JSON_OFFSET.invoke(null, animationData, resolvedMode, progress, eased, scaleVector);
                rotationQuat = JSON_ROTATION.invoke(null, animationData, resolvedMode, progress, eased);
                // Pivot lookup has its own try so a failing resolveId or pivotFor falls back to
                // the centre instead of failing the whole evaluation.
                try {
                    Object id = RESOLVE_ID.invoke(null, animationData, resolvedMode);
                    // String.valueOf turns a null id into the text "null" rather than throwing.
                    float[] pivot = (float[]) PIVOT_FOR.invoke(null, String.valueOf(id));
                    // Arrays shorter than three entries fall back to the centre; entries past the
                    // third are ignored.
                    if (pivot == null || pivot.length < 3) {
                        pivotX = 0.5f;
                        pivotY = 0.5f;
                        pivotZ = 0.5f;
                    } else {
                        pivotX = pivot[0];
                        pivotY = pivot[1];
                        pivotZ = pivot[2];
                    }
                } catch (Throwable ignored) {
                    pivotX = 0.5f;
                    pivotY = 0.5f;
                    pivotZ = 0.5f;
                }
            }

            float[] scale = vec3(scaleVector);
            float[] offset = vec3(offsetVector);
            // Component order x, y, z, w matches the rotation arguments of the AnimationPose
            // constructor.
            float[] rotation = quat4(rotationQuat);

            return new AnimationPose(
                    progress, eased,
                    offset[0], offset[1], offset[2],
                    rotation[0], rotation[1], rotation[2], rotation[3],
                    scale[0], scale[1], scale[2],
                    pivotX, pivotY, pivotZ
            );
        } catch (Throwable fail) {
            throw new IllegalStateException("AnimationEngine evaluate failed: " + rootMessage(fail), fail);
        }
    }

    /**
     * boundClass is assigned last, so a binding that throws part way leaves the old class recorded
     * and the next call with the new class retries the whole lookup.
     */
    private static synchronized void ensure(Class<?> ownerClass) throws Exception {
        if (ownerClass == boundClass && GET_PROGRESS != null) return;

        // resolvedMode must be declared on the data class itself and is opened with setAccessible;
        // throwPlacement and getProgress must be public, though they may be inherited.
        RESOLVED_MODE = ownerClass.getDeclaredField("resolvedMode");
        RESOLVED_MODE.setAccessible(true);
        THROW_PLACEMENT = ownerClass.getField("throwPlacement");
        GET_PROGRESS = ownerClass.getMethod("getProgress");

        // Helper classes are loaded and initialized through the data class's loader so their
        // parameter types match the same class instances.
        ClassLoader loader = ownerClass.getClassLoader();
        Class<?> animationMode = Class.forName("com.torrato.freshblocksanimation.AnimationMode", true, loader);
        Class<?> vector3f = Class.forName("org.joml.Vector3f", true, loader);

        Class<?> visualProgress = Class.forName("com.torrato.freshblocksanimation.AnimationVisualProgress", true, loader);
        QUANTIZE = visualProgress.getMethod("quantize", float.class);

        Class<?> variation = Class.forName("com.torrato.freshblocksanimation.AnimationVariation", true, loader);
        MAP_EASED = variation.getMethod("mapEased", Object.class, float.class, float.class);

        Class<?> legacy = Class.forName("com.torrato.freshblocksanimation.LegacyThrowMotion", true, loader);
        // Parameter types use ownerClass exactly, so every helper signature must take the concrete
        // data class, not a supertype.
        LEGACY_SCALE = legacy.getMethod("scale", ownerClass, float.class);
        LEGACY_OFFSET = legacy.getMethod("offset", ownerClass, float.class, vector3f);
        LEGACY_ROTATION = legacy.getMethod("rotation", ownerClass, float.class);

        Class<?> json = Class.forName("com.torrato.freshblocksanimation.animation.json.AnimationRuntimeAdapter", true, loader);
        JSON_SCALE = json.getMethod("scale", ownerClass, animationMode, float.class, float.class);
        JSON_OFFSET = json.getMethod("offset", ownerClass, animationMode, float.class, float.class, vector3f);
        JSON_ROTATION = json.getMethod("rotation", ownerClass, animationMode, float.class, float.class);
        // resolveId and pivotFor are looked up as declared methods and made accessible, so they
        // need not be public.
        RESOLVE_ID = json.getDeclaredMethod("resolveId", ownerClass, animationMode);
        RESOLVE_ID.setAccessible(true);

        Class<?> pivot = Class.forName("com.torrato.freshblocksanimation.animation.json.AnimationPivotSupport", true, loader);
        PIVOT_FOR = pivot.getDeclaredMethod("pivotFor", String.class);
        PIVOT_FOR.setAccessible(true);
        boundClass = ownerClass;
    }

    /**
     * Worked values: progress 0 gives 0, 0.5 gives 1 - 0.5^5 = 0.96875, and 1 gives 1.
     */
    private static float easeOutQuint(float progress) {
        return 1.0f - (float) Math.pow(1.0f - progress, 5.0);
    }

    /**
     * Works with any vector type exposing public float fields x, y and z; a null vector throws,
     * and evaluate wraps that failure.
     */
    private static float[] vec3(Object vector) throws Exception {
        Class<?> cls = vector.getClass();
        return new float[]{
                cls.getField("x").getFloat(vector),
                cls.getField("y").getFloat(vector),
                cls.getField("z").getFloat(vector)
        };
    }

    private static float[] quat4(Object quaternion) throws Exception {
        Class<?> cls = quaternion.getClass();
        return new float[]{
                cls.getField("x").getFloat(quaternion),
                cls.getField("y").getFloat(quaternion),
                cls.getField("z").getFloat(quaternion),
                cls.getField("w").getFloat(quaternion)
        };
    }

    /**
     * Walks to the deepest cause, stopping at a self-referencing one; an InvocationTargetException
     * wrapping NoSuchFieldException("x") yields "NoSuchFieldException: x".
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
