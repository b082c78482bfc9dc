/*
 * An immutable frame value: every field is final and the constructor assigns its fifteen arguments
 * in declaration order. Callers must pass values in exactly the field order, since all parameters
 * are plain floats and a swap would not be caught.
 */
package com.torrato.freshblocksanimation;

/**
 * One evaluated frame of a placement animation: progress, eased progress, translation, rotation
 * quaternion, scale and pivot.
 */
public final class AnimationPose {
    public final float progress, eased;
    public final float tx, ty, tz;
    /**
     * Quaternion components with w last, the same order the constructor takes them in.
     */
    public final float qx, qy, qz, qw;
    public final float sx, sy, sz;
    public final float px, py, pz;

    public AnimationPose(float progress, float eased, float tx, float ty, float tz, float qx, float qy, float qz, float qw,
                         float sx, float sy, float sz, float px, float py, float pz) {
        this.progress = progress;
        this.eased = eased;
        this.tx = tx;
        this.ty = ty;
        this.tz = tz;
        this.qx = qx;
        this.qy = qy;
        this.qz = qz;
        this.qw = qw;
        this.sx = sx;
        this.sy = sy;
        this.sz = sz;
        this.px = px;
        this.py = py;
        this.pz = pz;
    }
}
