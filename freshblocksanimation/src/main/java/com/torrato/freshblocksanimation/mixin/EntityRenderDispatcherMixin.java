/*
 * Lets the mod veto drawing an entity at the start of the dispatcher's shouldRender check.
 * BlockAnimationRuntime.shouldCancelEntityRender decides per entity, so the dispatcher holds no
 * state of its own.
 */
package com.torrato.freshblocksanimation.mixin;

import com.torrato.freshblocksanimation.BlockAnimationRuntime;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
    /**
     * An entity whose placement pop is still running is not drawn; its item display stands in.
     */
    @Inject(method = "shouldRender", at = @At("HEAD"), cancellable = true)
    private void freshBlocksAnimation$hideDuringPlacementPop(Entity entity, Frustum frustum, double camX, double camY, double camZ, CallbackInfoReturnable<Boolean> cir) {
        // Only a true answer intervenes; otherwise shouldRender runs unchanged.
        if (BlockAnimationRuntime.shouldCancelEntityRender(entity)) {
            // Setting a return value on a cancellable HEAD injection ends shouldRender at once
            // with false, so the rest of the method never runs.
            cir.setReturnValue(false);
        }
    }
}
