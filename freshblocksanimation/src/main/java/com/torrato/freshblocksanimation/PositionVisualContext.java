/*
 * Gives block display entities used as animations position-aware visuals. atLowerCornerOf turns a
 * position into a world vector shifted by the animated state's model offset. apply rebuilds the
 * display's block model render state with a seed from VisualContextProvider, then hands everything
 * to DisplayRenderTuning. The first exception during seeding switches seeding off for the rest of
 * the run. The success and the failure are each logged once.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.cache.CachedBlockModelState;
import com.torrato.freshblocksanimation.visual.VisualContextProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.client.renderer.entity.DisplayRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class PositionVisualContext {
    /**
     * Set by the first exception in apply; once true, seeding is skipped but DisplayRenderTuning
     * still runs.
     */
    private static volatile boolean seedDisabled;

    private static volatile boolean loggedSeedActive;

    private static volatile boolean loggedSeedFailure;

    private PositionVisualContext() {
    }

    /**
     * A non-BlockPos input, a missing map, animation or state, a null offset or any exception
     * gives the plain lower corner; e.g. an offset of (0.1, 0, -0.2) at (4, 64, 7) gives (4.1, 64,
     * 6.8).
     */
    public static Vec3 atLowerCornerOf(Vec3i position) {
        Vec3 fallback = Vec3.atLowerCornerOf(position);
        if (!(position instanceof BlockPos pos)) {
            return fallback;
        }

        try {
            // Shift by the animated block state's model offset at this position.
            Map<BlockPos, BlockAnimation> animations = BlockAnimationRuntime.getAnimations();
            if (animations == null) {
                return fallback;
            }

            BlockAnimation animation = animations.get(pos);
            if (animation == null || animation.state == null) {
                return fallback;
            }

            Vec3 offset = animation.state.getOffset(pos);
            return offset == null ? fallback : fallback.add(offset);
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Seeding requires that it is not disabled, that the map is non-empty, and that the display
     * and render state are non-null.
     */
    public static void apply(Map<?, ?> animations, Display.BlockDisplay display, Object displayRenderState) {
        if (!seedDisabled
                && animations != null
                && !animations.isEmpty()
                && display != null
                && displayRenderState != null) {
            try {
                BlockAnimation animation = findAnimation(animations, display);
                // The animation's display field must be this very entity, so any other entity that
                // VisualContextProvider maps to this animation is left as it is.
                if (animation != null && animation.display == display && animation.state != null && animation.pos != null) {
                    BlockModelRenderState renderState = CachedBlockModelState.findBlockModelState(displayRenderState);
                    if (renderState != null) {
                        // The model is built for the state returned by
                        // GeckoBridgeSupport.displayState, not for animation.state directly.
                        BlockState state = (BlockState) GeckoBridgeSupport.displayState(animation.state);
                        long seed = VisualContextProvider.randomSeed(animation);

                        // Rebuild the block model render state with the animation's seed.
                        renderState.clear();
                        // clear() runs first so update fills an empty render state using the
                        // animation's seed.
                        Minecraft.getInstance()
                                .getModelManager()
                                .getBlockModelSet()
                                .get(state)
                                .update(renderState, state, DisplayRenderer.BLOCK_DISPLAY_CONTEXT, seed);

                        if (!loggedSeedActive) {
                            loggedSeedActive = true;
                            System.out.println("[FBA 1.3.2.2] Position-aware block model seed active");
                        }
                    }
                }
            } catch (Throwable throwable) {
                // Any failure, such as a bad cast or a missing model, disables seeding for every
                // later call instead of failing again each time.
                seedDisabled = true;
                if (!loggedSeedFailure) {
                    loggedSeedFailure = true;
                    System.err.println("[FBA 1.3.2.2] Position-aware model seed disabled: " + rootMessage(throwable));
                }
            }
        }

        // Always applied, even when seeding is disabled or skipped.
        DisplayRenderTuning.apply(animations, display, displayRenderState);
    }

    /**
     * The map argument is not consulted; the lookup goes through VisualContextProvider and the
     * result is cast to BlockAnimation.
     */
    private static BlockAnimation findAnimation(Map<?, ?> animations, Display.BlockDisplay target) {
        return (BlockAnimation) VisualContextProvider.animationForVisual(target);
    }

    /**
     * Walks the class and its superclasses up to Object, reads every non-static, non-primitive
     * field, and returns the first value that is a BlockModelRenderState; null if none is found.
     */
    private static BlockModelRenderState findBlockModelState(Object displayRenderState) throws IllegalAccessException {
        Class<?> type = displayRenderState.getClass();

        while (type != null && type != Object.class) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                    continue;
                }

                field.setAccessible(true);
                Object value = field.get(displayRenderState);

                if (value instanceof BlockModelRenderState renderState) {
                    return renderState;
                }
            }

            type = type.getSuperclass();
        }

        return null;
    }

    /**
     * Follows getCause to the innermost throwable, stopping at a self-cause, and formats it as the
     * simple class name plus any non-blank message; e.g. a wrapped IllegalStateException("x")
     * gives IllegalStateException: x.
     */
    private static String rootMessage(Throwable throwable) {
        Throwable cursor = throwable;

        while (cursor.getCause() != null && cursor.getCause() != cursor) {
            cursor = cursor.getCause();
        }

        String message = cursor.getMessage();

        return cursor.getClass().getSimpleName() + (message == null || message.isBlank() ? "" : ": " + message);
    }
}
