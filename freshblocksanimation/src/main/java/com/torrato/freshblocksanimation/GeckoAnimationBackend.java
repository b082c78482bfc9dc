/*
 * Computes eased animation progress. While the renderer manager reports the Gecko bridge active,
 * the cubic and back ease-out curves come from GeckoLib through reflection; otherwise local
 * formulas are used. applyProfile is the entry point: it clamps progress to 0–1 and checks the
 * bridge on every call. It builds the two transformers once, lazily, under a lock. It falls back
 * to localProfile when the bridge is off, setup failed, or the easing code has no Gecko path.
 * Every GeckoLib and fastutil type is reached only by name, so nothing here links against them
 * directly.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Optional bridge to GeckoLib's EasingType transformers.
 * Time remains linear; only eased output is taken from Gecko when its backend is active.
 */
public final class GeckoAnimationBackend {

    private static volatile boolean initialized;
    private static volatile boolean ready;
    private static volatile Object cubicTransformer;
    private static volatile Object backTransformer;
    private static volatile Method applyMethod;
    /**
     * Only the first transformer failure is logged, so a failing transformer does not flood the
     * log every frame.
     */
    private static volatile boolean loggedFailure;

    private GeckoAnimationBackend() {
    }

    /**
     * Resolved by name on each call; a lookup or invocation error, or any result other than
     * Boolean.TRUE, counts as inactive.
     */
    private static boolean backendActive() {
        try {
            Object selected = Class.forName(
                    "com.torrato.freshblocksanimation.RendererBackendManager",
                    false,
                    GeckoAnimationBackend.class.getClassLoader()
            ).getMethod("isGeckoBridgeActive").invoke(null);
            return Boolean.TRUE.equals(selected);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static synchronized void initialize() {
        if (initialized) return;
        // Marked before the attempt, so a failed setup is never retried.
        initialized = true;

        try {
            ClassLoader loader = GeckoAnimationBackend.class.getClassLoader();
            Class<?> easing = Class.forName("com.geckolib.animation.object.EasingType", false, loader);
            Field cubicField = easing.getField("EASE_OUT_CUBIC");
            Field backField = easing.getField("EASE_OUT_BACK");
            Object cubicType = cubicField.get(null);
            Object backType = backField.get(null);
            Method builder = easing.getMethod("buildTransformer", Double.class);
            cubicTransformer = builder.invoke(cubicType, (Double) null);
            backTransformer = builder.invoke(backType, (Double) null);
            // Transformers are called through Double2DoubleFunction.applyAsDouble(double).
            applyMethod = Class
                .forName("it.unimi.dsi.fastutil.doubles.Double2DoubleFunction", false, loader)
                .getMethod("applyAsDouble", double.class);
            // Ready only when both transformers and the apply method were found.
            ready = cubicTransformer != null && backTransformer != null && applyMethod != null;
            if (ready) {
                System.out.println("[FBA Gecko motion] GeckoLib easing profiles ready; linear t preserved");
            }
        } catch (Throwable throwable) {
            ready = false;
            System.err.println("[FBA Gecko motion] profile backend unavailable: " + rootMessage(throwable));
        }
    }

    /**
     * Returns its input unchanged, so time stays linear.
     */
    public static float mapTime(float linearProgress) {
        return linearProgress;
    }

    /**
     * Returns its input unchanged.
     */
    public static float mapEased(float linearProgress) {
        return linearProgress;
    }

    /**
     * Codes 0 and 1 use Gecko's cubic and back curves. Code 3 adds a sine bump of at most 0.035,
     * peaking at t 0.5, to the Gecko cubic. Code 2 and any other code use the local formulas. The
     * unlocked initialized check skips the synchronized call once setup has run.
     */
    public static float applyProfile(int easing, float progress, float fallbackEased) {
        float t = clamp01(progress);
        if (!backendActive()) return localProfile(easing, t, fallbackEased);
        if (!initialized) initialize();
        if (!ready) return localProfile(easing, t, fallbackEased);

        if (easing == 0) return apply(cubicTransformer, t, fallbackEased);
        if (easing == 1) return clampOvershoot(apply(backTransformer, t, fallbackEased));
        if (easing == 3) {
            float base = apply(cubicTransformer, t, fallbackEased);
            return clampOvershoot(base + (float) Math.sin(t * Math.PI) * 0.035F);
        }
        return localProfile(easing, t, fallbackEased);
    }

    private static float localProfile(int easing, float t, float fallbackEased) {
        switch (easing) {
            case 0:
                // Cubic ease-out: t 0.5 gives 1 - 0.125 = 0.875.
                return 1.0F - (float) Math.pow(1.0F - t, 3.0D);
            case 1: {
                // At t 0.8, u is -0.2: 1 + 2.35×(-0.008) + 1.35×0.04 = 1.0352, above 1 before
                // settling at 1 when t is 1.
                float c1 = 1.35F, c3 = c1 + 1.0F, u = t - 1.0F;
                return clampOvershoot(1.0F + c3 * u * u * u + c1 * u * u);
            }
            case 2:
                // Three joined pieces: smoothstep from 0 to 0.08 below t 0.2, cubic ease-out from
                // 0.08 to 0.88 up to t 0.7, then smoothstep to 1. Each piece starts where the last
                // ends, e.g. t 0.2 gives 0.08 from both formulas.
                if (t < 0.20F) {
                    float u = t / 0.20F;
                    return 0.08F * (u * u * (3.0F - 2.0F * u));
                }
                if (t < 0.70F) return 0.08F + 0.80F * (1.0F - (float) Math.pow(1.0F - (t - 0.20F) / 0.50F, 3.0D));
                float s = (t - 0.70F) / 0.30F;
                return 0.88F + 0.12F * (s * s * (3.0F - 2.0F * s));
            case 3:
                // Quartic ease-out plus the sine bump: t 0.5 gives 0.9375 + 0.035 = 0.9725.
                return clampOvershoot(1.0F - (float) Math.pow(1.0F - t, 4.0D) + (float) Math.sin(t * Math.PI) * 0.035F);
            default:
                return fallbackEased;
        }
    }

    private static float apply(Object transformer, float t, float fallback) {
        try {
            // A result that is not a Number also yields the fallback.
            return applyMethod.invoke(transformer, (double) t) instanceof Number n ? n.floatValue() : fallback;
        } catch (Throwable throwable) {
            if (!loggedFailure) {
                loggedFailure = true;
                System.err.println("[FBA Gecko motion] transformer failed: " + rootMessage(throwable));
            }
            return fallback;
        }
    }

    private static float clamp01(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    private static float clampOvershoot(float value) {
        // Allows up to 12% overshoot above 1 but nothing below 0.
        return Math.max(0.0F, Math.min(1.12F, value));
    }

    private static String rootMessage(Throwable throwable) {
        Throwable current = throwable;
        while (current.getCause() != null && current.getCause() != current) current = current.getCause();
        String message = current.getMessage();
        return current.getClass().getSimpleName() + (message == null ? "" : ": " + message);
    }
}
