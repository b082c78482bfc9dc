/*
 * apply reaches BlockAnimationRuntime's interactionAnimations map through a field looked up once
 * at class load. It finds the animation whose display is this exact object, samples packed light
 * at seven positions and writes the combined value into a BlockModelRenderState taken from the
 * render state's fields. A missing field, map entry, level or model state makes apply return
 * without changing anything.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Display;

/**
 * Client-side render tuning for live interaction proxy displays.
 *
 * <p>For a BlockDisplay that belongs to a running interaction animation, the packed light of the
 * {@link BlockModelRenderState} is replaced with the brightest world light around the animation
 * position and its six orthogonal neighbours.
 */
public final class InteractionRenderTuning {
    private static final int[][] OFFSETS = {
            {0, 0, 0},
            {1, 0, 0}, {-1, 0, 0},
            {0, 1, 0}, {0, -1, 0},
            {0, 0, 1}, {0, 0, -1}
    };

    /**
     * The field is resolved once when the class loads; it is null if the field cannot be found or
     * opened, which turns apply into a no-op for good.
     */
    private static final Field INTERACTION_MAP = findInteractionMapField();
    private static volatile boolean loggedActive;

    private InteractionRenderTuning() {
    }

    public static void apply(Display.BlockDisplay display, Object displayRenderState) {
        if (display == null || displayRenderState == null || INTERACTION_MAP == null) return;

        try {
            // The field is static, so no instance is passed.
            Object rawMap = INTERACTION_MAP.get(null);
            if (!(rawMap instanceof Map<?, ?> animations) || animations.isEmpty()) return;

            // A display with no running interaction animation leaves here, keeping its normal
            // lighting.
            InteractionBlockAnimation interaction = findInteraction(animations, display);
            if (interaction == null || interaction.pos == null) return;

            Minecraft minecraft = Minecraft.getInstance();
            ClientLevel level = minecraft == null ? null : minecraft.level;
            if (level == null) return;

            BlockModelRenderState modelState = findBlockModelState(displayRenderState);
            if (modelState == null) return;

            int light = 0;
            boolean initialized = false;
            for (int[] offset : OFFSETS) {
                BlockPos sample = interaction.pos.offset(offset[0], offset[1], offset[2]);
                int packed = LightCoordsUtil.getLightCoords(level, sample);
                // The first sample seeds light instead of 0, and LightCoordsUtil.max folds in each
                // later sample.
                if (!initialized) {
                    light = packed;
                    initialized = true;
                } else {
                    light = LightCoordsUtil.max(light, packed);
                }
            }
            if (initialized) {
                // The model state is located reflectively inside the render state object.
                modelState.blockLightCoords = light;
                if (!loggedActive) {
                    loggedActive = true;
                    System.out.println("[FBA 1.3.3.3] Interaction BlockModelRenderState world-light active");
                }
            }
        } catch (Throwable ignored) {
            // Render tuning must never turn off the actual animation pipeline.
        }
    }

    private static InteractionBlockAnimation findInteraction(Map<?, ?> animations, Display.BlockDisplay display) {
        for (Object value : animations.values()) {
            // Compares by identity rather than equals and returns the first match; map values of
            // other types are skipped.
            if (value instanceof InteractionBlockAnimation animation && animation.display == display) {
                return animation;
            }
        }
        return null;
    }

    private static Field findInteractionMapField() {
        try {
            Field field = BlockAnimationRuntime.class.getDeclaredField("interactionAnimations");
            field.setAccessible(true);
            return field;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Searches the runtime class first, then each superclass below Object, and returns the first
     * non-static, non-primitive field whose value is a BlockModelRenderState; a null field simply
     * fails the instanceof test.
     */
    private static BlockModelRenderState findBlockModelState(Object displayRenderState) throws IllegalAccessException {
        Class<?> type = displayRenderState.getClass();
        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                Class<?> fieldType = field.getType();
                if (fieldType.isPrimitive()) continue;
                // setAccessible can throw for classes in closed modules; the catch in apply
                // absorbs that.
                field.setAccessible(true);
                Object value = field.get(displayRenderState);
                if (value instanceof BlockModelRenderState modelState) {
                    return modelState;
                }
            }
            type = type.getSuperclass();
        }
        return null;
    }
}
