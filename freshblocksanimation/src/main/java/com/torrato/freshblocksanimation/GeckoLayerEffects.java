/*
 * Public entry point for motion layers: each of the three apply methods passes its arguments
 * unchanged to GeckoLayerEffects1299 and returns its result, which is the same vector or
 * quaternion it was given, possibly changed in place.
 */
package com.torrato.freshblocksanimation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GeckoLayerEffects {
    private GeckoLayerEffects() {}

    public static Vector3f applyScale(Vector3f s, String id, float t, float p) { return GeckoLayerEffects1299.applyScale(s, id, t, p); }

    public static Vector3f applyOffset(Vector3f o, String id, float t, float p) { return GeckoLayerEffects1299.applyOffset(o, id, t, p); }

    public static Quaternionf applyRotation(Quaternionf q, String id, float t, float p) { return GeckoLayerEffects1299.applyRotation(q, id, t, p); }

    private static GeckoLayerConfig.Layer active(String id) {
        if (!RendererBackendManager.isGeckoBridgeActive()) return null;
        return GeckoLayerConfig.get(id);
    }

    private static float clamp01(float value) {
        return Math.max(0.0f, Math.min(1.0f, value));
    }

    private static float sq(float value) {
        return value * value;
    }
}
