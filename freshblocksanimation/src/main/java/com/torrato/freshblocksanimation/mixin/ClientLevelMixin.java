/*
 * Feeds client world changes into the animation system. Each setBlock call records the old state
 * at its start. Once the call reports a change, the old and new states go to the placement cache.
 * Writes flagged as internal updates by the tracker are skipped at both ends. Block-breaking
 * progress, level events and entity additions are forwarded after the original methods run.
 */
package com.torrato.freshblocksanimation.mixin;

import com.torrato.freshblocksanimation.BlockAnimationTracker;
import com.torrato.freshblocksanimation.JukeboxLevelEventBridge;
import com.torrato.freshblocksanimation.cache.PlacementHotCache;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class ClientLevelMixin {
    /**
     * Carries the old state from the start of a setBlock call to its return and is cleared after
     * every call.
     */
    @Unique
    private BlockState freshBlocksAnimation$oldState;

    @Inject(method = "setBlock", at = @At("HEAD"))
    private void freshBlocksAnimation$captureOldState(BlockPos pos, BlockState newState, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        // Internal writes are not captured, and the field is cleared so no earlier value is left
        // behind.
        if (BlockAnimationTracker.isInternalBlockUpdate()) {
            freshBlocksAnimation$oldState = null;
            return;
        }
        freshBlocksAnimation$oldState = ((ClientLevel) (Object) this).getBlockState(pos);
    }

    @Inject(method = "setBlock", at = @At("RETURN"))
    private void freshBlocksAnimation$afterSetBlock(BlockPos pos, BlockState newState, int flags, int recursionLeft, CallbackInfoReturnable<Boolean> cir) {
        try {
            Boolean changed = cir.getReturnValue();
            // A null or false return means the level did not change, so nothing is reported.
            if (changed == null || !changed || BlockAnimationTracker.isInternalBlockUpdate()) {
                return;
            }
            PlacementHotCache.onClientBlockSet((ClientLevel) (Object) this, pos, freshBlocksAnimation$oldState, newState);
        } finally {
            freshBlocksAnimation$oldState = null;
        }
    }

    @Inject(method = "destroyBlockProgress", at = @At("TAIL"))
    private void freshBlocksAnimation$destroyBlockProgress(int id, BlockPos pos, int stage, CallbackInfo info) {
        BlockAnimationTracker.onDestroyBlockProgress((ClientLevel) (Object) this, pos, stage);
    }

    @Inject(method = "levelEvent", at = @At("TAIL"))
    private void freshBlocksAnimation$levelEvent(Entity source, int eventId, BlockPos pos, int data, CallbackInfo info) {
        JukeboxLevelEventBridge.onLevelEvent((ClientLevel) (Object) this, eventId, pos, data);
    }

    @Inject(method = "addEntity", at = @At("TAIL"))
    private void freshBlocksAnimation$addEntity(
            Entity entity,
            CallbackInfo ci
    ) {
        BlockAnimationTracker.onClientEntityAdded(entity);
    }
}
