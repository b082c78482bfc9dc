package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.mixin.DisplayAccessor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.LightLayer;

/**
 * Client-only helper that sets an explicit brightness override on interaction displays.
 *
 * <p>Block light and sky light are sampled at the snapshot position plus its six orthogonal
 * neighbours, and the brightest value of each is used.
 */
public final class InteractionLightingPolicy {
    /**
     * The centre comes first, then the six neighbours. A position whose own light reads 0 still
     * picks up light from any lit side.
     */
    private static final int[][] OFFSETS = {
            {0, 0, 0},
            {1, 0, 0}, {-1, 0, 0},
            {0, 1, 0}, {0, -1, 0},
            {0, 0, 1}, {0, 0, -1}
    };

    private InteractionLightingPolicy() {
    }

    public static void apply(Minecraft minecraft, Display display, BlockPos snapshot) {
        // A null argument or a missing level makes this a no-op.
        if (minecraft == null || minecraft.level == null || display == null || snapshot == null) return;

        try {
            ClientLevel level = minecraft.level;
            int block = sampleBrightest(level, LightLayer.BLOCK, snapshot);
            int sky = sampleBrightest(level, LightLayer.SKY, snapshot);
            ((DisplayAccessor) display).freshBlocksAnimation$setBrightnessOverride(new Brightness(block, sky));

            // Clear shadows so the display casts none while animating.
            display.setShadowRadius(0.0f);
            display.setShadowStrength(0.0f);
        } catch (Throwable ignored) {
            // Lighting must never become a gameplay crash.
        }
    }

    private static int sampleBrightest(ClientLevel level, LightLayer layer, BlockPos snapshot) {
        int best = 0;
        for (int[] offset : OFFSETS) {
            BlockPos sample = snapshot.offset(offset[0], offset[1], offset[2]);
            int value = clamp(safeBrightness(level, layer, sample));
            if (value > best) {
                best = value;
                // 15 is the highest light level, so the remaining samples cannot raise it.
                if (best >= 15) {
                    return 15;
                }
            }
        }
        return best;
    }

    /**
     * A failing sample counts as 0 instead of aborting the whole lookup.
     */
    private static int safeBrightness(ClientLevel level, LightLayer layer, BlockPos pos) {
        try {
            return level.getBrightness(layer, pos);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Keeps each sample within 0..15 before the Brightness is built.
     */
    private static int clamp(int value) {
        if (value < 0) return 0;
        return Math.min(value, 15);
    }
}
