package com.torrato.freshblocksanimation;

import com.mojang.math.Transformation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A short effect on an existing block (note pulse, break shake, jukebox beat, anvil press, slime
 * bounce), shown by a block display over the real block.
 */
public class InteractionBlockAnimation {
    private static final long JUKEBOX_BEAT_MS = 500L;

    public final BlockPos pos;
    public BlockState state;
    public final Display.BlockDisplay display;
    public final InteractionAnimationType type;
    private final Block block;
    private final long startTime;

    public InteractionBlockAnimation(BlockPos pos, BlockState state, Display.BlockDisplay display, InteractionAnimationType type) {
        this.pos = pos;
        this.state = state;
        this.display = display;
        this.type = type;
        this.block = state.getBlock();
        this.startTime = System.currentTimeMillis();
        update();
    }

    /** Takes the block's current state and shows it; the effect keeps its start time. */
    public void refresh(BlockState newState) {
        if (newState == null || newState.isAir() || newState == state) {
            return;
        }
        this.state = newState;
        RenderBackendBridge.updateDisplayState(display, newState);
    }

    public void update() {
        long elapsed = System.currentTimeMillis() - startTime;
        float t = Math.min(elapsed / (float) durationMs(), 1.0F);
        float wave = (float) Math.sin(Math.PI * t);
        float sx = 1.0F, sy = 1.0F, sz = 1.0F, ox = 0.0F, oz = 0.0F;

        switch (type) {
            case NOTE_BLOCK_PULSE -> sx = sy = sz = 1.0F + 0.12F * wave;
            case ANVIL_PRESS -> {
                sy = 1.0F - 0.18F * wave;
                sx = sz = 1.0F + 0.06F * wave;
            }
            case SLIME_BOUNCE -> {
                // Squash, then a smaller stretch, settling by the end.
                float bounce = (float) Math.sin(2.0 * Math.PI * t) * (1.0F - t) * 0.25F;
                sy = 1.0F - bounce;
                sx = sz = 1.0F + bounce * 0.5F;
            }
            case JUKEBOX_PULSE -> sx = sy = sz = 1.0F + 0.06F * (float) Math.sin(Math.PI * (elapsed % JUKEBOX_BEAT_MS) / JUKEBOX_BEAT_MS);
            case BREAK_SHAKE -> {
                double phase = 2.0 * Math.PI * elapsed / durationMs();
                float strength = FreshBlocksConfig.INSTANCE.breakShakeStrength;
                ox = strength * (float) Math.sin(phase);
                oz = strength * (float) Math.cos(phase);
            }
        }

        // Scaled around the block's bottom centre, so it stays on the ground it stands on.
        display.setTransformation(new Transformation(
                new Vector3f((1.0F - sx) / 2.0F + ox, 0.0F, (1.0F - sz) / 2.0F + oz),
                new Quaternionf(),
                new Vector3f(sx, sy, sz),
                new Quaternionf()
        ));
    }

    /**
     * A jukebox beat loops while the jukebox plays, and a break shake lasts while breaking goes on
     * (the runtime removes both); the others end after their duration.
     */
    public boolean isFinished() {
        if (type == InteractionAnimationType.JUKEBOX_PULSE || type == InteractionAnimationType.BREAK_SHAKE) {
            return false;
        }
        return System.currentTimeMillis() - startTime >= durationMs();
    }

    /** True once the block at pos is no longer the block the effect started on. */
    public boolean isStale() {
        return state == null || state.getBlock() != block;
    }

    private long durationMs() {
        long duration = switch (type) {
            case NOTE_BLOCK_PULSE -> FreshBlocksFunConfig.INSTANCE.noteBlockPulseDurationMs;
            case ANVIL_PRESS -> FreshBlocksConfig.INSTANCE.anvilPressDurationMs;
            case SLIME_BOUNCE -> FreshBlocksConfig.INSTANCE.slimeBounceDurationMs;
            case BREAK_SHAKE -> FreshBlocksConfig.INSTANCE.breakShakeDurationMs;
            case JUKEBOX_PULSE -> JUKEBOX_BEAT_MS;
        };
        return Math.max(1L, duration);
    }
}
