/*
 * Hooks the start of both collision-shape lookups on block states so a proxy can supply the shape
 * before the normal code runs. Each hook passes the state, level, position and, where present, the
 * context to the proxy, and the two hooks share no state.
 */
package com.torrato.freshblocksanimation.mixin;

import com.torrato.freshblocksanimation.LegacyCollisionProxy;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The target is named by a string, and both hooks run for every state of that base class on every
 * query through these overloads.
 */
@Mixin(targets = "net.minecraft.world.level.block.state.BlockBehaviour$BlockStateBase")
public abstract class BlockStateCollisionMixin {
    /**
     * A non-null shape from the proxy replaces the normal collision result. Null leaves the normal
     * result in place.
     */
    @Inject(
            method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/phys/shapes/CollisionContext;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void fba$originalCollisionWithContext(BlockGetter level, BlockPos pos, CollisionContext context, CallbackInfoReturnable<VoxelShape> cir) {
        // The cast through Object works because the mixin is merged into the block state base
        // class, so this is a block state at run time.
        VoxelShape shape = LegacyCollisionProxy.getCollisionShape((BlockState) (Object) this, level, pos, context);
        if (shape != null) {
            // Setting a return value on a cancellable head injection returns at once, so the
            // normal shape is never computed for this call.
            cir.setReturnValue(shape);
        }
    }

    /**
     * Same rule for the overload without a collision context.
     */
    @Inject(
            method = "getCollisionShape(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/core/BlockPos;)Lnet/minecraft/world/phys/shapes/VoxelShape;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void fba$originalCollisionSimple(BlockGetter level, BlockPos pos, CallbackInfoReturnable<VoxelShape> cir) {
        // Uses the proxy's overload without a context, matching this method's parameters.
        VoxelShape shape = LegacyCollisionProxy.getCollisionShape((BlockState) (Object) this, level, pos);
        if (shape != null) {
            cir.setReturnValue(shape);
        }
    }
}
