/*
 * Chooses how an animated block is hidden: a barrier when its collision shape fills the whole
 * cube, a no-collision hide otherwise. The two methods are exact opposites except when the state,
 * level or position is null, where both return false, or when the shape query throws, where
 * BlockAnimationResolver decides.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class LegacyRenderPolicy {
    private LegacyRenderPolicy() {
    }

    public static boolean useBarrier(BlockState state, ClientLevel level, BlockPos pos) {
        if (state == null || level == null || pos == null) {
            return false;
        }

        try {
            return state.isCollisionShapeFullBlock(level, pos);
        } catch (Throwable ignored) {
            return BlockAnimationResolver.shouldUseBarrier(state);
        }
    }

    public static boolean useNoCollisionHide(BlockState state, ClientLevel level, BlockPos pos) {
        if (state == null || level == null || pos == null) {
            return false;
        }

        try {
            return !state.isCollisionShapeFullBlock(level, pos);
        } catch (Throwable ignored) {
            return BlockAnimationResolver.shouldUseNoCollisionHide(state);
        }
    }
}
