package com.torrato.freshblocksanimation;

import com.mojang.math.Transformation;

import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Pops a placed entity in: an item display of it grows from small to full size while it moves from
 * its start offset onto the entity. The entity itself stays hidden until finish().
 */
public class ItemDisplayPlacementAnimation {
    public final Entity entity;
    public final Display.ItemDisplay display;
    private final Vec3 startOffset;
    private final long durationMs;
    private final long startTime;

    public ItemDisplayPlacementAnimation(Entity entity, Display.ItemDisplay display, Vec3 startOffset, long durationMs) {
        this.entity = entity;
        this.display = display;
        this.startOffset = startOffset;
        this.durationMs = Math.max(1L, durationMs);
        this.startTime = System.currentTimeMillis();
        update();
    }

    public float getProgress() {
        return Math.min((System.currentTimeMillis() - startTime) / (float) durationMs, 1.0F);
    }

    public boolean isFinished() {
        return getProgress() >= 1.0F || entity.isRemoved();
    }

    public void update() {
        float t = getProgress();
        float eased = 1.0F - (float) Math.pow(1.0F - t, 3.0F);
        // Back-out easing: overshoots slightly before settling at full size.
        float c = 1.70158F;
        float u = t - 1.0F;
        float scale = 0.2F + 0.8F * (1.0F + (c + 1.0F) * u * u * u + c * u * u);
        float remaining = 1.0F - eased;
        display.setPos(entity.getX() + startOffset.x * remaining, entity.getY() + startOffset.y * remaining, entity.getZ() + startOffset.z * remaining);
        display.setTransformation(new Transformation(
                new Vector3f(),
                new Quaternionf(),
                new Vector3f(scale, scale, scale),
                new Quaternionf()
        ));
    }

    /** Removes the display and shows the real entity again. */
    public void finish() {
        display.discard();
        BlockAnimationRuntime.unmarkEntityRenderHidden(entity);
    }
}
