/*
 * Tracks one block placement animation: its position and block state, the block display that draws
 * it, an optional shadow display, and its timing. The constructor resolves the animation mode from
 * config, letting BlockAnimationResolver choose from the block state when the mode is AUTO. It
 * then decides whether throw placement applies, records the start time, flattens the shadow
 * display into a moss-carpet slab with no shadow of its own, and applies the first frame through
 * RenderBackendBridge. Progress comes from elapsed wall-clock time divided by the configured
 * duration, after AnimationVariation adjusts it. updateState swaps the block and picks the mode
 * again.
 */
package com.torrato.freshblocksanimation;

import com.mojang.math.Transformation;
import com.torrato.freshblocksanimation.animation.json.AnimationRuntimeAdapter;
import com.torrato.freshblocksanimation.cache.PlacementHotCache;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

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
    /**
     * Not final because updateState picks the mode again for the new block state.
     */
    private AnimationMode resolvedMode;

    public BlockAnimation(BlockPos pos, BlockState state, Display.BlockDisplay display, Display.BlockDisplay shadowDisplay, Vec3 direction, boolean usesBarrier, boolean usesNoCollisionHide, double placementDistance) {
        // An immutable copy, so changes to a mutable position passed in cannot move the animation
        // later.
        this.pos = pos.immutable();
        this.state = state;
        this.display = display;
        this.shadowDisplay = shadowDisplay;
        // A null direction is stored as the zero vector, so code that reads direction never sees
        // null.
        this.direction = direction == null ? Vec3.ZERO : direction;
        this.usesBarrier = usesBarrier;
        this.usesNoCollisionHide = usesNoCollisionHide;
        this.placementDistance = placementDistance;
        AnimationMode selected = AnimationMode.fromId(FreshBlocksConfig.INSTANCE.animationMode);
        this.resolvedMode = selected == AnimationMode.AUTO ? BlockAnimationResolver.resolve(state) : selected;
        // Fixed at construction; a later updateState does not change it. For example, with a
        // minimum distance of 3 blocks, a placement 2.5 blocks away never throws, and PUSH or
        // CARTOON never throw at any distance.
        this.throwPlacement = FreshBlocksConfig.INSTANCE.throwPlacementEnabled
            && resolvedMode != AnimationMode.PUSH
            && resolvedMode != AnimationMode.CARTOON
            && placementDistance >= FreshBlocksConfig.INSTANCE.throwMinDistanceBlocks;
        // Taken after the mode is resolved and just before the first update, so the first frame
        // starts at progress near zero.
        this.startTime = System.currentTimeMillis();

        if (this.shadowDisplay != null) {
            RenderBackendBridge.updateDisplayState(this.shadowDisplay, Blocks.MOSS_CARPET.defaultBlockState());
            this.shadowDisplay.setShadowRadius(0.0F);
            this.shadowDisplay.setShadowStrength(0.0F);
        }

        // Runs last because applyAnimation receives this object and needs every field above
        // already set.
        update();
    }

    /** 0.0 at placement start, 1.0 when the animation completes. */
    public float getProgress() {
        long duration = FreshBlocksConfig.INSTANCE.durationMs;
        // A duration of zero or less is replaced by 120 ms, so the division below has a positive
        // base before the variation adjustment.
        if (duration <= 0) duration = 120L;
        duration = AnimationVariation.adjustDuration(this, duration);
        // Progress is capped at 1 but not floored. For example, if the adjusted duration is 240
        // ms, then after 60 ms progress is 0.25, and after 300 ms it is 1.0.
        return Math.min((System.currentTimeMillis() - startTime) / (float) duration, 1.0F);
    }

    public boolean isFinished() {
        return getProgress() >= 1.0F;
    }

    public void updateState(BlockState newState) {
        // Null or air is ignored, so the display keeps showing the last real block instead of
        // going blank.
        if (newState == null || newState.isAir()) {
            return;
        }
        this.state = newState;
        // The cache and the display are refreshed before the mode is chosen again, and each step
        // uses the new state.
        PlacementHotCache.refreshState(this, newState);
        RenderBackendBridge.updateDisplayState(display, GeckoBridgeSupport.displayState(newState));
        AnimationMode selected = AnimationMode.fromId(FreshBlocksConfig.INSTANCE.animationMode);
        this.resolvedMode = selected == AnimationMode.AUTO ? BlockAnimationResolver.resolve(newState) : selected;
    }

    public void update() {
        RenderBackendBridge.applyAnimation(this);
    }

    private void updateShadow(float t, Vector3f mainScale) {
        if (shadowDisplay == null) {
            return;
        }

        float shadowScale = Math.max(mainScale.x, mainScale.z) * 0.86F;
        shadowScale *= 1.0F - t * 0.12F;

        shadowDisplay.setPos(PlacementHotCache.atLowerCornerOf(pos).add(0.0, -0.505, 0.0));
        shadowDisplay.setTransformation(new Transformation(
            new Vector3f((1.0F - shadowScale) / 2.0F, 0.0F, (1.0F - shadowScale) / 2.0F),
            new Quaternionf(),
            new Vector3f(shadowScale, 0.012F, shadowScale),
            new Quaternionf()
        ));
        shadowDisplay.setViewRange(display.getViewRange());
    }

    private Vec3 getSideDirection() {
        if (direction.lengthSqr() < 0.0001) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        Vec3 side = new Vec3(-direction.z, 0.0, direction.x);
        if (side.lengthSqr() < 0.0001) {
            return new Vec3(1.0, 0.0, 0.0);
        }
        return side.normalize();
    }

    private static float easeOutQuint(float t) {
        return 1.0F - (float) Math.pow(1.0F - t, 5.0F);
    }


    private static float getThrowEased(float t) {
        float speed = (float) FreshBlocksConfig.INSTANCE.throwSpeedMultiplier;
        float accelerated = Math.min(t * speed, 1.0F);
        return easeOutQuint(accelerated);
    }

    private Vector3f getScale(AnimationMode mode, float progress, float amount) {
        if (throwPlacement) return LegacyThrowMotion.scale(this, progress);
        return AnimationRuntimeAdapter.scale(this, mode, progress, amount);
    }

    private Vector3f getOffset(AnimationMode mode, float progress, float amount, Vector3f scale) {
        if (throwPlacement) return LegacyThrowMotion.offset(this, progress, scale);
        return AnimationRuntimeAdapter.offset(this, mode, progress, amount, scale);
    }

    private Quaternionf getRotation(AnimationMode mode, float progress, float amount) {
        if (throwPlacement) return LegacyThrowMotion.rotation(this, progress);
        return AnimationRuntimeAdapter.rotation(this, mode, progress, amount);
    }
}
