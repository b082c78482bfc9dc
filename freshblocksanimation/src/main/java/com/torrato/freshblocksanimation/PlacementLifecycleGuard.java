/*
 * Forwards block-change and validation hooks to PlacementController. The private helpers delegate
 * the same way. resolveHiddenStates reads BlockAnimationRuntime's two invisible block states once,
 * by reflection, into static fields.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.placement.PlacementController;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class PlacementLifecycleGuard {
    private static final Object LOCK = new Object();
    /**
     * Checked before and after taking LOCK, so the reflection runs once and later calls skip the
     * lock.
     */
    private static volatile boolean hiddenStatesResolved;

    /**
     * Filled by resolveHiddenStates; stays null if the runtime field cannot be read.
     */
    private static BlockState invisibleCollisionState;

    private static BlockState invisibleNoCollisionState;

    private PlacementLifecycleGuard() {
    }

    public static void onExternalBlockSet(ClientLevel world, BlockPos pos, BlockState oldState, BlockState newState) {
        PlacementController.onExternalBlockSet(world, pos, oldState, newState);
    }

    public static void validateActiveAnimations(Minecraft client) {
        PlacementController.validateActiveAnimations(client);
    }

    @SuppressWarnings("unused")
    private static boolean isFbaHiddenState(BlockState state, BlockAnimation animation) {
        return PlacementController.isOwnedHiddenState(state, animation);
    }

    @SuppressWarnings("unused")
    private static void cancel(BlockPos pos, BlockAnimation animation, String reason) {
        // Passes the runtime's animation map so the controller cancels against it.
        PlacementController.cancelExternal(pos, animation, reason, BlockAnimationRuntime.getAnimations());
    }

    @SuppressWarnings("unused")
    private static void resolveHiddenStates() {
        if (hiddenStatesResolved) {
            return;
        }

        synchronized (LOCK) {
            if (hiddenStatesResolved) {
                return;
            }

            // Each field is read in its own try so one failed lookup does not block the other; the
            // flag is set even if both fail, so there is no retry.
            try {
                Field collision = BlockAnimationRuntime.class.getDeclaredField("INVISIBLE_COLLISION_STATE");
                collision.setAccessible(true);
                invisibleCollisionState = (BlockState) collision.get(null);
            } catch (Throwable ignored) {
            }

            try {
                Field noCollision = BlockAnimationRuntime.class.getDeclaredField("INVISIBLE_NO_COLLISION_STATE");
                noCollision.setAccessible(true);
                invisibleNoCollisionState = (BlockState) noCollision.get(null);
            } catch (Throwable ignored) {
            }

            hiddenStatesResolved = true;
        }
    }
}
