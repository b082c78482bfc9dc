/*
 * Sets a fixed light override on an animation's display entity and removes its shadow. For a block
 * that does not occlude, block and sky light are each taken as the brightest of its own cell and
 * its six face neighbours. An occluding block, or a missing state, uses only its own cell's light.
 * Any exception is swallowed.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.mixin.DisplayAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

public final class NonOccludingLightingPolicy {
    /**
     * The cell itself comes first, then its six face neighbours; order matters only for the early
     * exit at 15.
     */
    private static final int[][] FACE_OFFSETS = new int[][]{
            {0, 0, 0},
            {1, 0, 0},
            {-1, 0, 0},
            {0, 1, 0},
            {0, -1, 0},
            {0, 0, 1},
            {0, 0, -1}
    };

    private NonOccludingLightingPolicy() {
    }

    public static void apply(Minecraft client, Display display, BlockPos pos) {
        if (client == null || client.level == null || display == null || pos == null) {
            return;
        }

        try {
            ClientLevel world = client.level;
            BlockState state = world.getBlockState(pos);
            // A null state counts as opaque, so it falls back to single-cell lighting.
            boolean opaque = state == null || state.canOcclude();

            int block;
            int sky;
            if (!opaque) {
                block = sampleBrightestAround(world, LightLayer.BLOCK, pos);
                sky = sampleBrightestAround(world, LightLayer.SKY, pos);
            } else {
                block = clampLight(safeBrightness(world, LightLayer.BLOCK, pos));
                sky = clampLight(safeBrightness(world, LightLayer.SKY, pos));
            }

            ((DisplayAccessor) display).freshBlocksAnimation$setBrightnessOverride(new Brightness(block, sky));
            display.setShadowRadius(0.0f);
            display.setShadowStrength(0.0f);
        } catch (Throwable ignored) {
        }
    }

    private static int sampleBrightestAround(ClientLevel world, LightLayer layer, BlockPos pos) {
        int best = 0;

        // Stops as soon as a sample reaches 15, the highest light level, since no other cell can
        // be brighter.
        for (int[] offset : FACE_OFFSETS) {
            BlockPos sample = pos.offset(offset[0], offset[1], offset[2]);
            int value = clampLight(safeBrightness(world, layer, sample));
            if (value > best) {
                best = value;
                if (best >= 15) {
                    return 15;
                }
            }
        }

        return best;
    }

    /**
     * A lookup that throws counts as light 0 instead of aborting the whole sample.
     */
    private static int safeBrightness(ClientLevel world, LightLayer layer, BlockPos pos) {
        try {
            return world.getBrightness(layer, pos);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Keeps values within Minecraft's 0..15 light range before they go into Brightness.
     */
    private static int clampLight(int value) {
        if (value < 0) {
            return 0;
        } else if (value > 15) {
            return 15;
        }

        return value;
    }
}
