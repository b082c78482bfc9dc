/*
 * Static entry point that forwards client block, entity, destroy-progress and tick events to
 * BlockAnimationRuntime and its helper classes, and keeps no state of its own. A block set passes
 * through banner deferral, the lifecycle guard and partner waiting before it reaches the runtime.
 * Each tick runs the guard, deferred work and the runtime, then reconciles the instance registry.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.background.DeferredWorkRuntime;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockAnimationTracker {

    public static boolean isInternalBlockUpdate() {
        return BlockAnimationRuntime.isInternalBlockUpdate();
    }

    public static void markEntityRenderHidden(Entity entity, long time) {
        BlockAnimationRuntime.markEntityRenderHidden(entity, time);
    }

    public static void unmarkEntityRenderHidden(Entity entity) {
        BlockAnimationRuntime.unmarkEntityRenderHidden(entity);
    }

    public static boolean shouldCancelEntityRender(Entity entity) {
        return BlockAnimationRuntime.shouldCancelEntityRender(entity);
    }

    /**
     * A deferred banner skips every later step. afterBlockSet still runs when the runtime is
     * bypassed for a partner wait.
     */
    public static void onClientBlockSet(ClientLevel world, BlockPos pos, BlockState oldState, BlockState newState) {
        if (CompositeBlockSupport.shouldDeferBanner(world, pos, oldState, newState)) {
            return;
        }
        PlacementLifecycleGuard.onExternalBlockSet(world, pos, oldState, newState);
        // A door, bed or tall plant placed where nothing animates waits for its partner check.
        if (!CompositeBlockSupport.waitsForPartner(pos, oldState, newState)) {
            BlockAnimationRuntime.onClientBlockSet(world, pos, oldState, newState);
        }
        CompositeBlockSupport.afterBlockSet(world, pos, oldState, newState);
    }

    public static void onClientEntityAdded(Entity entity) {
        BlockAnimationRuntime.onClientEntityAdded(entity);
    }

    public static void onDestroyBlockProgress(ClientLevel world, BlockPos pos, int progress) {
        BlockAnimationRuntime.onDestroyBlockProgress(world, pos, progress);
    }

    /**
     * The registry is reconciled last, so it sees the animation map after validation, deferred
     * work and this tick's runtime update.
     */
    public static void tick(Minecraft client) {
        PlacementLifecycleGuard.validateActiveAnimations(client);
        DeferredWorkRuntime.tick(client);
        BlockAnimationRuntime.tick(client);
        AnimationInstanceRegistry.reconcile(BlockAnimationRuntime.getAnimations());
    }

    public static Map getAnimations() {
        return BlockAnimationRuntime.getAnimations();
    }
}
