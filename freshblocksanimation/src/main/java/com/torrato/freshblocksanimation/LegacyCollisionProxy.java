/*
 * Makes a block that is being animated collide as its target block while the world holds some
 * other state at that position. Both getCollisionShape overloads read the runtime's animation map,
 * apply the same shouldProxy test and return null to mean no override. Otherwise they return the
 * target state's shape.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class LegacyCollisionProxy {
    private LegacyCollisionProxy() {
    }

    /**
     * A null position, or any exception while reading the runtime map, gives null, and shouldProxy
     * treats that as no animation.
     */
    private static BlockAnimation getActiveAnimation(BlockPos pos) {
        if (pos == null) {
            return null;
        }

        try {
            return BlockAnimationRuntime.getAnimations().get(pos);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Proxies only while the real block is not yet restored, the animation hid its block with
     * either a barrier or a no-collision state, and the world state differs from the target.
     * Reference comparison works because Minecraft shares one instance per block state.
     */
    private static boolean shouldProxy(BlockAnimation animation, BlockState worldState) {
        if (animation == null || animation.state == null || worldState == null) {
            return false;
        }

        if (animation.realBlockRestored) {
            return false;
        }

        if (!animation.usesBarrier && !animation.usesNoCollisionHide) {
            return false;
        }

        return worldState != animation.state;
    }

    public static VoxelShape getCollisionShape(BlockState source, BlockGetter world, BlockPos pos, CollisionContext context) {
        BlockAnimation animation = getActiveAnimation(pos);
        if (!shouldProxy(animation, source)) {
            return null;
        }

        BlockState target = animation.state;
        Block targetBlock = target.getBlock();

        // Fences and walls return their outline shape instead of their collision shape, so the
        // proxied box is the one-block outline rather than their taller collision box.
        if (targetBlock instanceof FenceBlock || targetBlock instanceof WallBlock) {
            return target.getShape(world, pos, context);
        }

        return target.getCollisionShape(world, pos, context);
    }

    /**
     * Same rules as the overload above, for callers that have no CollisionContext.
     */
    public static VoxelShape getCollisionShape(BlockState source, BlockGetter world, BlockPos pos) {
        BlockAnimation animation = getActiveAnimation(pos);
        if (!shouldProxy(animation, source)) {
            return null;
        }

        BlockState target = animation.state;
        Block targetBlock = target.getBlock();

        if (targetBlock instanceof FenceBlock || targetBlock instanceof WallBlock) {
            return target.getShape(world, pos);
        }

        return target.getCollisionShape(world, pos);
    }
}
