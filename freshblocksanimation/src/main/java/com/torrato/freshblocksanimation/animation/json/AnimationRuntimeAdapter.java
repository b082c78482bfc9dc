/*
 * Converts a running block animation into its scale, offset and rotation for one frame. Each
 * method resolves the animation id through RandomAnimationSupport and maps progress and eased time
 * through GeckoAnimationBackend. It then evaluates the matching ModularAnimationRegistry curve and
 * passes the result through GeckoLayerEffects. A null id yields the identity value, which still
 * goes through the layer effects. Offset also applies the pivot correction, so it needs that
 * frame's scale.
 */
package com.torrato.freshblocksanimation.animation.json;

import com.torrato.freshblocksanimation.AnimationMode;
import com.torrato.freshblocksanimation.BlockAnimation;
import com.torrato.freshblocksanimation.GeckoAnimationBackend;
import com.torrato.freshblocksanimation.GeckoLayerEffects;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class AnimationRuntimeAdapter {
    private AnimationRuntimeAdapter() {}

    private static String resolveId(BlockAnimation animation, AnimationMode mode) {
        return RandomAnimationSupport.resolve(animation, mode);
    }

    public static Vector3f scale(BlockAnimation animation, AnimationMode mode, float progress, float eased) {
        String id = resolveId(animation, mode);
        Vector3f out = id == null
                ? new Vector3f(1.0f, 1.0f, 1.0f)
                : ModularAnimationRegistry.scale(id, GeckoAnimationBackend.mapTime(progress), GeckoAnimationBackend.mapEased(eased), animation);
        return GeckoLayerEffects.applyScale(out, id, progress, eased);
    }

    /**
     * scale should be the value from scale() for the same frame, since the pivot correction
     * depends on how far the block is shrunk.
     */
    public static Vector3f offset(BlockAnimation animation, AnimationMode mode, float progress, float eased, Vector3f scale) {
        String id = resolveId(animation, mode);
        Vector3f out = id == null
                ? new Vector3f(0.0f, 0.0f, 0.0f)
                : ModularAnimationRegistry.offset(id, GeckoAnimationBackend.mapTime(progress), GeckoAnimationBackend.mapEased(eased), scale, animation);
        // The pivot is applied to the raw curve offset before layer effects. With a null id, out
        // comes back unchanged.
        out = AnimationPivotSupport.apply(id, scale, out);
        return GeckoLayerEffects.applyOffset(out, id, progress, eased);
    }

    public static Quaternionf rotation(BlockAnimation animation, AnimationMode mode, float progress, float eased) {
        String id = resolveId(animation, mode);
        Quaternionf out = id == null
                ? new Quaternionf()
                : ModularAnimationRegistry.rotation(id, GeckoAnimationBackend.mapTime(progress), GeckoAnimationBackend.mapEased(eased), animation);
        return GeckoLayerEffects.applyRotation(out, id, progress, eased);
    }
}
