/*
 * Computes the scale, offset and rotation of a block thrown into place, all driven by one eased
 * curve. The block grows from 0.28 to full size, starts displaced against animation.direction,
 * arcs upward and untwists.
 */
package com.torrato.freshblocksanimation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class LegacyThrowMotion {
    private LegacyThrowMotion() {
    }

    /**
     * Progress is scaled by the configured throw speed, capped at 1, then eased as 1 - (1-p)^5;
     * e.g. p = 0.5 gives 1 - 0.03125 = 0.96875.
     */
    private static float throwEased(float progress) {
        float p = Math.min(progress * (float) FreshBlocksConfig.INSTANCE.throwSpeedMultiplier, 1.0f);

        float inv = 1.0f - p;

        return 1.0f - (inv * inv * inv * inv) * (1.0f - p);
    }

    public static Vector3f scale(BlockAnimation animation, float progress) {
        float base = 0.28f + throwEased(progress) * 0.72f;

        return new Vector3f(base, base, base);
    }

    public static Vector3f offset(BlockAnimation animation, float progress, Vector3f scale) {
        // Centres the scaled block in its cell; at scale 0.28 each axis shifts by 0.36.
        float centerX = (1.0f - scale.x) / 2.0f;
        float centerY = (1.0f - scale.y) / 2.0f;
        float centerZ = (1.0f - scale.z) / 2.0f;

        float eased = throwEased(progress);

        // Pull is placementDistance minus 0.85, clamped to 0.80..5.25; e.g. 3.0 gives 2.15 and 0.5
        // gives 0.80.
        float distance = Math.min(Math.max((float) animation.placementDistance - 0.85f, 0.80f), 5.25f);

        float pull = (1.0f - eased) * distance;

        // The arc is 0 at both ends and peaks at 0.32 blocks when eased is 0.5.
        float arc = (float) Math.sin(eased * Math.PI) * 0.32f;

        return new Vector3f(
                centerX - (float) animation.direction.x * pull,
                centerY - (float) animation.direction.y * pull + arc,
                centerZ - (float) animation.direction.z * pull
        );
    }

    public static Quaternionf rotation(BlockAnimation animation, float progress) {
        float eased = throwEased(progress);

        float twist = (1.0f - eased) * 0.70f;

        Quaternionf q = new Quaternionf();

        q.rotateY(twist);
        q.rotateX(twist * 0.45f);

        return q;
    }
}
