/*
 * Gives each seed object a random but lasting motion variant, and uses it to nudge animation
 * durations and eased progress. Both effects are scaled by AnimationVariationSettings.getAmount(),
 * and an amount at or below 1e-4 turns them off. Variants live in a synchronized WeakHashMap, so a
 * seed keeps its variant for as long as it is reachable. A null seed always gets the identity
 * variant.
 */
package com.torrato.freshblocksanimation;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

public final class AnimationVariation {
    private record Variant(int profile, float speedNoise, float personality) {
        private static final Variant IDENTITY = new Variant(0, 0.0F, 0.0F);
    }

    /**
     * Weak keys let entries disappear once a seed is collected, and the wrapper guards the
     * unlocked get.
     */
    private static final Map<Object, Variant> VARIANTS =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static volatile boolean logged;

    private AnimationVariation() {
    }

    /**
     * Checks without the lock, then rechecks inside a block synchronized on the map. Concurrent
     * first calls for one seed therefore share a single variant.
     */
    private static Variant variant(Object seed) {
        if (seed == null) {
            return Variant.IDENTITY;
        }
        Variant variant = VARIANTS.get(seed);
        if (variant != null) {
            return variant;
        }
        synchronized (VARIANTS) {
            variant = VARIANTS.get(seed);
            if (variant == null) {
                ThreadLocalRandom random = ThreadLocalRandom.current();
                int selector = random.nextInt(100);
                // Picks from 100 slots: profile 0 takes 48, profile 3 takes 24, profile 1 takes 18
                // and profile 2 takes 10.
                int profile =
                        selector < 48 ? 0
                        : selector < 72 ? 3
                        : selector < 90 ? 1
                        : 2;
                // speedNoise falls in [-1, 1) and personality in [0.72, 1.0).
                float speedNoise = random.nextFloat() * 2.0F - 1.0F;
                float personality = 0.72F + random.nextFloat() * 0.28F;
                variant = new Variant(profile, speedNoise, personality);
                VARIANTS.put(seed, variant);
                if (!logged) {
                    logged = true;
                    System.out.println(
                            "[FBA variation] per-placement motion variants active");
                }
            }
        }
        return variant;
    }

    /**
     * Non-positive durations and a near-zero amount return the input unchanged.
     */
    public static long adjustDuration(Object seed, long durationMs) {
        if (durationMs <= 0) {
            return durationMs;
        }
        float amount = AnimationVariationSettings.getAmount();
        if (amount <= 1.0E-4F) {
            return durationMs;
        }
        // Scales by at most ±10% * amount, and never returns less than 40 ms. Example: 300 ms with
        // noise 0.5 and amount 1 gives 1.05 * 300 = 315 ms.
        float multiplier = 1.0F + variant(seed).speedNoise * 0.1F * amount;
        return Math.max(40L, Math.round(durationMs * multiplier));
    }

    /**
     * Blends the eased value toward the profile-shaped value from
     * GeckoAnimationBackend.applyProfile.
     */
    public static float mapEased(Object seed, float progress, float easedProgress) {
        float amount = AnimationVariationSettings.getAmount();
        if (amount <= 1.0E-4F) {
            return easedProgress;
        }
        Variant variant = variant(seed);
        float profiled = GeckoAnimationBackend.applyProfile(
                variant.profile,
                progress,
                easedProgress
        );
        // The strength is capped at 0.82. With amount 1 and personality 0.9 it is 0.738, so the
        // result moves 73.8% of the way toward the profiled value.
        float modifierStrength = Math.min(0.82F, amount * variant.personality * 0.82F);
        float result = easedProgress
                + (profiled - easedProgress) * modifierStrength;
        // Clamps to [0, 1.12], which allows a small overshoot past 1 but never a value below 0.
        if (result < 0.0F) {
            return 0.0F;
        }
        return result > 1.12F ? 1.12F : result;
    }
}
