package com.torrato.freshblocksanimation.mixin;

import com.torrato.freshblocksanimation.BlockAnimationTracker;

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
     * Holds the state read at HEAD so the RETURN hook can report the old block; it is null between
     * calls.
     */
    @Unique
    private BlockState freshBlocksAnimation$oldState;

    @Inject(method = "setBlock", at = @At("HEAD"))
    private void freshBlocksAnimation$captureOldState(
            BlockPos pos,
            BlockState state,
            int flags,
            int recursionLeft,
            CallbackInfoReturnable<Boolean> cir
    ) {
        // Changes made by the tracker itself are not captured, so they never start a new
        // animation.
        if (BlockAnimationTracker.isInternalBlockUpdate()) {
            this.freshBlocksAnimation$oldState = null;
            return;
        }

        this.freshBlocksAnimation$oldState = ((ClientLevel) (Object) this).getBlockState(pos);
    }

    @Inject(method = "setBlock", at = @At("RETURN"))
    private void freshBlocksAnimation$afterSetBlock(
            BlockPos pos,
            BlockState state,
            int flags,
            int recursionLeft,
            CallbackInfoReturnable<Boolean> cir
    ) {
        try {
            // A false result means the block did not change, so there is nothing to animate.
            if (!cir.getReturnValue()) {
                return;
            }

            if (BlockAnimationTracker.isInternalBlockUpdate()) {
                return;
            }

            BlockAnimationTracker.onClientBlockSet(
                    (ClientLevel) (Object) this,
                    pos,
                    this.freshBlocksAnimation$oldState,
                    state
            );
        } finally {
            // Cleared in finally so a stale old state never reaches the next setBlock call, even
            // if the tracker throws.
            this.freshBlocksAnimation$oldState = null;
        }
    }

    /**
     * TAIL, so vanilla has already stored the new break progress.
     */
    @Inject(method = "destroyBlockProgress", at = @At("TAIL"))
    private void freshBlocksAnimation$destroyBlockProgress(
            int breakerId,
            BlockPos pos,
            int progress,
            CallbackInfo ci
    ) {
        BlockAnimationTracker.onDestroyBlockProgress((ClientLevel) (Object) this, pos, progress);
    }

    @Inject(method = "addEntity", at = @At("TAIL"))
    private void freshBlocksAnimation$addEntity(
            Entity entity,
            CallbackInfo ci
    ) {
        BlockAnimationTracker.onClientEntityAdded(entity);
    }
}
