package com.torrato.freshblocksanimation.animation.json;

import com.torrato.freshblocksanimation.AnimationMode;
import com.torrato.freshblocksanimation.BlockAnimation;
import com.torrato.freshblocksanimation.FreshBlocksConfig;
import com.torrato.freshblocksanimation.GeckoAnimationBackend;
import com.torrato.freshblocksanimation.GeckoLayerEffects;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class AnimationRuntimeAdapter {
    private AnimationRuntimeAdapter() {
    }

    /**
     * Resolution order: the legacy throw id if it is registered, then an explicit non-auto config
     * mode, then the mode's own id, then "auto". An explicit mode that is not registered yields
     * null with no further fallback.
     */
    private static String resolveId(BlockAnimation animation, AnimationMode mode) {
        if (animation.throwPlacement && ModularAnimationRegistry.has("__legacy_throw_disabled")) {
            return "__legacy_throw_disabled";
        }

        String configured = FreshBlocksConfig.INSTANCE.animationMode;
        String normalized = AnimationRegistryRuntime.normalize(configured);

        if (!normalized.isBlank() && !normalized.equals("auto")) {
            return ModularAnimationRegistry.has(configured) ? configured : null;
        }

        // A null mode falls back to "auto".
        String fallback = mode == null ? "auto" : mode.id;

        if (ModularAnimationRegistry.has(fallback)) {
            return fallback;
        }

        if (ModularAnimationRegistry.has("auto")) {
            return "auto";
        }

        return null;
    }

    /**
     * With no id the identity scale is used, but layer effects still run, receiving the null id
     * and the unmapped time and eased values.
     */
    public static Vector3f scale(BlockAnimation animation, AnimationMode mode, float time, float eased) {
        String id = resolveId(animation, mode);
        Vector3f scale = id == null
                ? new Vector3f(1.0F, 1.0F, 1.0F)
                : ModularAnimationRegistry.scale(id, GeckoAnimationBackend.mapTime(time), GeckoAnimationBackend.mapEased(eased), animation);

        return GeckoLayerEffects.applyScale(scale, id, time, eased);
    }

    /**
     * layerScale is handed to the registry so the offset can account for the scaled size.
     */
    public static Vector3f offset(BlockAnimation animation, AnimationMode mode, float time, float eased, Vector3f layerScale) {
        String id = resolveId(animation, mode);
        Vector3f offset = id == null
                ? new Vector3f(0.0F, 0.0F, 0.0F)
                : ModularAnimationRegistry.offset(id, GeckoAnimationBackend.mapTime(time), GeckoAnimationBackend.mapEased(eased), layerScale, animation);

        return GeckoLayerEffects.applyOffset(offset, id, time, eased);
    }

    public static Quaternionf rotation(BlockAnimation animation, AnimationMode mode, float time, float eased) {
        String id = resolveId(animation, mode);
        Quaternionf rotation = id == null
                ? new Quaternionf()
                : ModularAnimationRegistry.rotation(id, GeckoAnimationBackend.mapTime(time), GeckoAnimationBackend.mapEased(eased), animation);

        return GeckoLayerEffects.applyRotation(rotation, id, time, eased);
    }
}
