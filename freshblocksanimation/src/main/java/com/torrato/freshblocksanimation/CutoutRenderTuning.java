/*
 * Adjusts the light of non-occluding animated blocks drawn through a block display. After the
 * shared WorldAwareDisplayHook runs, apply finds the animation owning the display and locates the
 * BlockModelRenderState inside the display's render state. It then sets that state's block light
 * to the brightest packed light among the block and its six neighbours. Any missing piece returns
 * early and any exception is swallowed, leaving the hook's result in place.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.cache.CachedBlockModelState;
import com.torrato.freshblocksanimation.cache.PlacementHotCache;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

public final class CutoutRenderTuning {
    /**
     * The block itself first, then one step along each axis in both directions: seven positions in
     * all.
     */
    private static final int[][] OFFSETS = {
            {0, 0, 0},
            {1, 0, 0}, {-1, 0, 0},
            {0, 1, 0}, {0, -1, 0},
            {0, 0, 1}, {0, 0, -1}
    };

    /**
     * Set the first time the tuning succeeds, so the activation line is printed once rather than
     * every frame; volatile makes the write visible to other threads.
     */
    private static volatile boolean loggedActive;

    private CutoutRenderTuning() {}

    public static void apply(final Map<?, ?> animations, final Display.BlockDisplay display, final Object displayRenderState) {
        // Apply the shared BlockDisplay correction first.
        WorldAwareDisplayHook.apply(animations, display, displayRenderState);

        // The BlockModelRenderState light tuning is optional and must never crash rendering.
        try {
            if (animations == null || animations.isEmpty() || display == null || displayRenderState == null) {
                return;
            }

            final BlockAnimation animation = PlacementHotCache.findAnimation(animations, display);
            // Only the main display of the animation is tuned; an animation whose main display is
            // not this entity is ignored.
            if (animation == null || animation.display != display) {
                return;
            }

            final BlockState state = animation.state;
            final BlockPos pos = animation.pos;
            // Blocks that occlude are skipped, so only see-through blocks get the neighbour light.
            if (state == null || pos == null || state.canOcclude()) {
                return;
            }

            final Minecraft minecraft = Minecraft.getInstance();
            final ClientLevel level = minecraft == null ? null : minecraft.level;
            if (level == null) {
                return;
            }

            final BlockModelRenderState renderState = CachedBlockModelState.findBlockModelState(displayRenderState);
            if (renderState == null) {
                return;
            }

            // Brightest light of the block and its six neighbours.
            int value = 0;
            boolean found = false;
            for (final int[] offset : OFFSETS) {
                final int current = PlacementHotCache.getLightCoords(level, pos.offset(
                        offset[0], offset[1], offset[2]));
                // The first value seeds the maximum, so the zero start value is never merged in.
                if (!found) {
                    value = current;
                    found = true;
                } else {
                    value = LightCoordsUtil.max(value, current);
                }
            }

            if (!found) {
                return;
            }

            renderState.blockLightCoords = value;
            if (!loggedActive) {
                loggedActive = true;
                System.out.println("[FBA 1.3.2.8] Cutout BlockModelRenderState world-light tuning active");
            }
        } catch (final Throwable ignored) {
            // Optional tuning only. The shared WorldAwareDisplayHook remains active.
        }
    }

    /**
     * Returns the animation whose main or shadow display is the given entity, or null when none
     * matches.
     */
    private static BlockAnimation findAnimation(final Map<?, ?> animations, final Display.BlockDisplay display) {
        for (final Object value : animations.values()) {
            if (value instanceof BlockAnimation animation
                    && (animation.display == display || animation.shadowDisplay == display)) {
                return animation;
            }
        }
        return null;
    }

    /**
     * Walks the owner's class and its superclasses, skipping static and primitive fields, and
     * returns the first field value that is a BlockModelRenderState, or null.
     */
    private static BlockModelRenderState findBlockModelState(final Object owner) throws IllegalAccessException {
        for (Class<?> type = owner.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (final Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                final Object value = field.get(owner);
                if (value instanceof BlockModelRenderState state) {
                    return state;
                }
            }
        }
        return null;
    }
}
