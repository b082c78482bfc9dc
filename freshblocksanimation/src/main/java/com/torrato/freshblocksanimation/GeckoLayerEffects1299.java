/*
 * Adds per-id motion presets on top of a block's scale, offset and rotation. Each public method
 * looks up the layer for the id, but only while the Gecko bridge is active. With no layer, or with
 * a preset other than twist, impact_shake or spring, the input comes back untouched. Otherwise the
 * matching helper changes the given vector or quaternion in place and returns that same object.
 * Strength scales amplitudes, frequency scales oscillation rates, and most terms are damped by a
 * fade built from t or p that reaches zero as that value reaches 1.
 */
package com.torrato.freshblocksanimation;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class GeckoLayerEffects1299 {
    private GeckoLayerEffects1299() {}

    public static Vector3f applyScale(Vector3f s, String id, float t, float p) {
        GeckoLayerConfig.Layer layer = active(id);
        if (layer == null) return s;
        return switch (layer.preset()) {
            case "twist" -> twistScale(s, layer, t, p);
            // The impact_shake scale and offset depend on t alone; p is not passed to them.
            case "impact_shake" -> impactScale(s, layer, t);
            case "spring" -> springScale(s, layer, t, p);
            default -> s;
        };
    }

    public static Vector3f applyOffset(Vector3f o, String id, float t, float p) {
        GeckoLayerConfig.Layer layer = active(id);
        if (layer == null) return o;
        return switch (layer.preset()) {
            case "twist" -> twistOffset(o, layer, t, p);
            case "impact_shake" -> impactOffset(o, layer, t);
            case "spring" -> springOffset(o, layer, t, p);
            default -> o;
        };
    }

    public static Quaternionf applyRotation(Quaternionf q, String id, float t, float p) {
        GeckoLayerConfig.Layer layer = active(id);
        if (layer == null) return q;
        return switch (layer.preset()) {
            case "twist" -> twistRotation(q, layer, t, p);
            case "impact_shake" -> impactRotation(q, layer, t, p);
            case "spring" -> springRotation(q, layer, t, p);
            default -> q;
        };
    }

    private static Vector3f twistScale(Vector3f s, GeckoLayerConfig.Layer layer, float t, float p) {
        float strength = layer.strength();
        float frequency = layer.frequency();
        // Squaring one minus the profiled value makes the fade drop off faster; a profiled value
        // of 0.5 gives a fade of 0.25.
        float fade = sq(1.0f - clamp01(GeckoAnimationBackend.applyProfile(1, clamp01(t), clamp01(p))));
        float wave = (float) Math.sin(t * Math.PI * 6.0 * frequency) * fade;
        float shear = Math.abs((float) Math.sin(t * Math.PI * 3.0 * frequency)) * fade;
        // Example: strength 1, frequency 1, fade 1 and t = 1/12 give wave 1 and shear about 0.707,
        // so x scales by about 1.073, z by 0.963 and y by 0.961.
        s.x *= 1.0f + wave * 0.055f * strength + shear * 0.025f * strength;
        s.z *= 1.0f - wave * 0.055f * strength + shear * 0.025f * strength;
        s.y *= 1.0f - shear * 0.055f * strength;
        return s;
    }

    private static Vector3f twistOffset(Vector3f o, GeckoLayerConfig.Layer layer, float t, float p) {
        float strength = layer.strength();
        float frequency = layer.frequency();
        // Unlike the scale and rotation fades, this fade uses p directly, without the profile.
        float fade = sq(1.0f - clamp01(p));
        float ring = 0.035f * fade * strength;
        // ringX and ringZ trace a circle of radius ring in the horizontal plane, completing 2 ×
        // frequency turns per unit of t.
        float ringX = (float) Math.sin(t * Math.PI * 4.0 * frequency) * ring;
        float ringZ = (float) Math.cos(t * Math.PI * 4.0 * frequency) * ring;
        float rise = Math.abs((float) Math.sin(t * Math.PI * 2.0 * frequency)) * fade * 0.035f * strength;
        o.x += ringX;
        o.z += ringZ;
        o.y += rise;
        return o;
    }

    private static Quaternionf twistRotation(Quaternionf q, GeckoLayerConfig.Layer layer, float t, float p) {
        float strength = layer.strength();
        float frequency = layer.frequency();
        float fade = sq(1.0f - clamp01(GeckoAnimationBackend.applyProfile(1, clamp01(t), clamp01(p))));
        // turn is not faded: with strength 1 it is 1.55 radians at t = 0 and unwinds linearly to 0
        // at t = 1.
        float turn = (1.0f - clamp01(t)) * 1.55f * strength;
        float roll = (float) Math.sin(t * Math.PI * 7.0 * frequency + 0.25) * fade * 0.12f * strength;
        float pitch = (float) Math.cos(t * Math.PI * 5.0 * frequency) * fade * 0.08f * strength;
        // The rotations are applied Y, then X, then Z; JOML multiplies each one onto q, so
        // reordering them changes the result.
        q.rotateY(turn + roll);
        q.rotateX(pitch * 0.55f);
        q.rotateZ(-pitch);
        return q;
    }

    private static Vector3f impactScale(Vector3f s, GeckoLayerConfig.Layer layer, float t) {
        float strength = layer.strength();
        float frequency = layer.frequency();
        float fade = sq(1.0f - clamp01(t));
        // hit is a single half-sine over the first 0.30 of t and about 0 after that. Example: t =
        // 0.15 and strength 1 give sin(π/2) = 1 and fade = 0.85² ≈ 0.72, so hit ≈ 0.054.
        float hit = (float) Math.sin(clamp01(t / 0.30f) * Math.PI) * fade * 0.075f * strength;
        float ring = (float) Math.sin(t * Math.PI * 7.0 * frequency) * fade * 0.018f * strength;
        float spread = 1.0f + hit + Math.abs(ring) * 0.55f;
        s.x *= spread;
        s.z *= spread;
        s.y *= 1.0f - hit * 0.9f - Math.abs(ring) * 0.30f;
        return s;
    }

    private static Vector3f impactOffset(Vector3f o, GeckoLayerConfig.Layer layer, float t) {
        float strength = layer.strength();
        float frequency = layer.frequency();
        float fade = sq(1.0f - clamp01(t));
        // lift peaks at t = 0.12 and is back to about 0 from t = 0.24 on.
        float lift = (float) Math.sin(clamp01(t / 0.24f) * Math.PI) * fade * 0.030f * strength;
        float shiftX = (float) Math.sin(t * Math.PI * 11.0 * frequency) * fade * 0.010f * strength;
        float shiftZ = (float) Math.cos(t * Math.PI * 13.0 * frequency) * fade * 0.010f * strength;
        o.y += lift;
        o.x += shiftX;
        o.z += shiftZ;
        return o;
    }

    private static Quaternionf impactRotation(Quaternionf q, GeckoLayerConfig.Layer layer, float t, float p) {
        float strength = layer.strength();
        float frequency = layer.frequency();
        // This preset is the only one that passes profile 0 instead of 1 to applyProfile.
        float fade = sq(1.0f - clamp01(GeckoAnimationBackend.applyProfile(0, clamp01(t), clamp01(p))));
        float hitX = (float) Math.sin(t * Math.PI * 12.0 * frequency + 0.35) * fade * 0.135f * strength;
        float hitZ = (float) Math.cos(t * Math.PI * 14.0 * frequency) * fade * 0.115f * strength;
        float launchAngle = (float) Math.sin(t * Math.PI * 4.0 * frequency) * (1.0f - clamp01(t)) * 0.038f * strength;
        // pull is neither faded nor frequency-scaled: it is a single half-sine over the first 0.20
        // of t that peaks at 0.055 × strength when t = 0.10.
        float pull = (float) Math.sin(clamp01(t / 0.20f) * Math.PI) * 0.055f * strength;
        q.rotateX(hitX - pull * 0.30f + launchAngle * 0.35f);
        q.rotateZ(hitZ + pull + launchAngle);
        return q;
    }

    private static Vector3f springScale(Vector3f s, GeckoLayerConfig.Layer layer, float t, float p) {
        float strength = layer.strength();
        float frequency = layer.frequency();
        float settle = 1.0f - clamp01(GeckoAnimationBackend.applyProfile(1, clamp01(t), clamp01(p)));
        // stretch uses settle squared while squash uses it once, so stretch dies out faster as
        // settle drops.
        float stretch = (float) Math.sin(t * Math.PI * 7.0 * frequency + 0.15) * settle * settle;
        float squash = (float) Math.sin(clamp01(t / 0.22f) * Math.PI) * settle;
        // Example: stretch 1, squash 0 and strength 1 scale x and z by 1.07 and y by 0.895.
        s.x *= 1.0f + stretch * 0.070f * strength + squash * 0.025f * strength;
        s.z *= 1.0f + stretch * 0.070f * strength + squash * 0.025f * strength;
        s.y *= 1.0f - stretch * 0.105f * strength - squash * 0.040f * strength;
        return s;
    }

    private static Vector3f springOffset(Vector3f o, GeckoLayerConfig.Layer layer, float t, float p) {
        float strength = layer.strength();
        float frequency = layer.frequency();
        float fade = sq(1.0f - clamp01(p));
        // Taking the absolute sine means bob only ever lifts the block.
        float bob = Math.abs((float) Math.sin(t * Math.PI * 5.0 * frequency)) * fade * 0.055f * strength;
        float sideways = (float) Math.sin(t * Math.PI * 4.0 * frequency) * fade * 0.006f * strength;
        o.y += bob;
        o.x += sideways;
        return o;
    }

    private static Quaternionf springRotation(Quaternionf q, GeckoLayerConfig.Layer layer, float t, float p) {
        float strength = layer.strength();
        float frequency = layer.frequency();
        float fade = sq(1.0f - clamp01(GeckoAnimationBackend.applyProfile(1, clamp01(t), clamp01(p))));
        float pitch = (float) Math.sin(t * Math.PI * 6.0 * frequency + 0.40) * fade * 0.075f * strength;
        float roll = (float) Math.cos(t * Math.PI * 5.0 * frequency) * fade * 0.055f * strength;
        q.rotateX(pitch);
        q.rotateZ(roll);
        return q;
    }

    private static GeckoLayerConfig.Layer active(String id) {
        // While the bridge is inactive, every apply method returns its input unchanged.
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
