package com.torrato.freshblocksanimation;

import com.mojang.math.Transformation;
import com.torrato.freshblocksanimation.animation.json.AnimationRuntimeAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Animates one placed block: a block display at pos, plus an optional shadow display, runs from
 * startTime over the configured duration. It uses throw motion or the mode-based adapter.
 */
public class BlockAnimation {
    public final BlockPos pos;
    public BlockState state;
    public final Display.BlockDisplay display;
    public final Display.BlockDisplay shadowDisplay;
    public final long startTime;
    public final Vec3 direction;
    public final boolean usesBarrier;
    public final boolean usesNoCollisionHide;
    public final boolean throwPlacement;
    public final double placementDistance;
    public boolean realBlockRestored = false;

    private AnimationMode resolvedMode;

    public BlockAnimation(
            BlockPos pos,
            BlockState state,
            Display.BlockDisplay display,
            Display.BlockDisplay shadowDisplay,
            Vec3 direction,
            boolean usesBarrier,
            boolean usesNoCollisionHide,
            double placementDistance
    ) {
        this.pos = pos.immutable();
        this.state = state;
        this.display = display;
        this.shadowDisplay = shadowDisplay;
        // A null direction becomes the zero vector.
        this.direction = direction == null ? new Vec3(0, 0, 0) : direction;
        this.usesBarrier = usesBarrier;
        this.usesNoCollisionHide = usesNoCollisionHide;
        this.placementDistance = placementDistance;
        AnimationMode configured = AnimationMode.fromId(FreshBlocksConfig.INSTANCE.animationMode);
        // AUTO is resolved from the block state, here and again in updateState. Any other
        // configured mode is used as-is.
        resolvedMode = configured == AnimationMode.AUTO
                ? BlockAnimationResolver.resolve(state)
                : configured;
        // Throw placement is decided once and updateState does not recompute it. PUSH and CARTOON
        // never throw, and the placement must be at least throwMinDistanceBlocks away.
        this.throwPlacement = FreshBlocksConfig.INSTANCE.throwPlacementEnabled
                && resolvedMode != AnimationMode.PUSH
                && resolvedMode != AnimationMode.CARTOON
                && placementDistance >= FreshBlocksConfig.INSTANCE.throwMinDistanceBlocks;
        // This must be set before update() below. Otherwise getProgress would measure from 0 and
        // report the animation as finished.
        this.startTime = System.currentTimeMillis();

        // The shadow is a flattened moss carpet drawn just below the block.
        if (this.shadowDisplay != null) {
            this.shadowDisplay.setBlockState(Blocks.MOSS_CARPET.defaultBlockState());
            this.shadowDisplay.setShadowRadius(0.0F);
            this.shadowDisplay.setShadowStrength(0.0F);
        }

        // Applies the frame for progress near 0 at once, instead of leaving the display at its
        // default transformation.
        update();
    }

    public float getProgress() {
        long duration = FreshBlocksConfig.INSTANCE.durationMs;
        // A non-positive duration falls back to 120 ms before the variation adjusts it. For
        // example, 60 ms elapsed out of 120 ms gives progress 0.5, capped at 1.
        if (duration <= 0L) {
            duration = 120L;
        }
        duration = AnimationVariation.adjustDuration(this, duration);

        long elapsed = System.currentTimeMillis() - startTime;
        return Math.min((float) elapsed / duration, 1.0f);
    }

    public boolean isFinished() {
        return getProgress() >= 1.0f;
    }

    public void updateState(BlockState newState) {
        // Null and air states are ignored, so the display keeps its last block.
        if (newState == null || newState.isAir()) return;

        state = newState;

        display.setBlockState((BlockState) GeckoBridgeSupport.displayState(newState));

        AnimationMode configured = AnimationMode.fromId(FreshBlocksConfig.INSTANCE.animationMode);
        resolvedMode = configured == AnimationMode.AUTO
                ? BlockAnimationResolver.resolve(newState)
                : configured;
    }

    public void update() {
        float progress = AnimationVisualProgress.quantize(getProgress());
        // Any quantized value at or above 1 becomes exactly 1.
        if (progress >= 1.0F) {
            progress = 1.0F;
        }
        float eased = AnimationVariation.mapEased(this, progress, easeOutQuint(progress));

        Vector3f scale = getScale(resolvedMode, progress, eased);
        Vector3f offset = getOffset(resolvedMode, progress, eased, scale);

        Vec3 anchor = Vec3.atLowerCornerOf(pos);

        display.setPos(anchor);

        display.setTransformation(new Transformation(
                offset,
                getRotation(resolvedMode, progress, eased),
                scale,
                new Quaternionf()
        ));

        updateShadow(progress, scale);
    }

    private void updateShadow(float progress, Vector3f scale) {
        if (shadowDisplay == null) return;

        // The shadow follows the wider horizontal scale at 86% and shrinks a further 12% by the
        // end. A scale of 1 at progress 1 gives 0.86 × 0.88 ≈ 0.757.
        float shadowSize = Math.max(scale.x, scale.z) * 0.86F;
        shadowSize *= (1.0F - progress * 0.12F);

        shadowDisplay.setPos(Vec3.atLowerCornerOf(pos).add(0.0D, -0.505D, 0.0D));
        // The (1 - size) / 2 offset centres the shadow in the block's footprint, and the 0.012 Y
        // scale flattens it.
        shadowDisplay.setTransformation(new Transformation(
                new Vector3f((1.0F - shadowSize) / 2.0F, 0.0F, (1.0F - shadowSize) / 2.0F),
                new Quaternionf(),
                new Vector3f(shadowSize, 0.012F, shadowSize),
                new Quaternionf()
        ));
        // Copies the block's view range, so the shadow is culled at the same distance as the
        // block.
        shadowDisplay.setViewRange(display.getViewRange());
    }

    private Vec3 getSideDirection() {
        if (direction.lengthSqr() < 0.0001D) {
            return new Vec3(1, 0, 0);
        }

        Vec3 side = new Vec3(-direction.z, 0.0D, direction.x);

        if (side.lengthSqr() < 0.0001D) {
            return new Vec3(1, 0, 0);
        }

        return side.normalize();
    }

    private static float easeOutQuint(float value) {
        // No clamp is applied: an input outside 0..1 gives values outside 0..1. For example, 0.5
        // gives 1 - 0.03125 = 0.96875.
        return 1.0f - (float) Math.pow(1.0f - value, 5.0);
    }

    private static float getThrowEased(float progress) {
        float speed = (float) FreshBlocksConfig.INSTANCE.throwSpeedMultiplier;

        float acceleratedProgress = Math.min(progress * speed, 1.0f);

        return easeOutQuint(acceleratedProgress);
    }

    private Vector3f getScale(AnimationMode mode, float progress, float eased) {
        // Throw placement overrides the mode for scale, offset and rotation alike.
        if (throwPlacement) {
            return LegacyThrowMotion.scale(this, progress);
        }
        return AnimationRuntimeAdapter.scale(this, mode, progress, eased);
    }

    private Vector3f getOffset(AnimationMode mode, float progress, float eased, Vector3f scale) {
        if (throwPlacement) {
            return LegacyThrowMotion.offset(this, progress, scale);
        }
        return AnimationRuntimeAdapter.offset(this, mode, progress, eased, scale);
    }

    private Quaternionf getRotation(AnimationMode mode, float progress, float eased) {
        if (throwPlacement) {
            return LegacyThrowMotion.rotation(this, progress);
        }
        return AnimationRuntimeAdapter.rotation(this, mode, progress, eased);
    }
}
