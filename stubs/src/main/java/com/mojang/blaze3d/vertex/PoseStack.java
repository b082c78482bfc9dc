// Stand-in for Mojang's PoseStack: the pose matrix renderers translate and scale.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class PoseStack {
    private final Matrix4f pose = new Matrix4f();

    public void translate(float x, float y, float z) {
        pose.translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        pose.scale(x, y, z);
    }

    /** The current pose matrix (live). */
    public Matrix4f last() {
        return pose;
    }
}
