/*
 * Hooks the block display renderer's extract step. Before the render state is filled, the
 * animation runtime advances the display for the current frame. Afterwards, the active animations
 * are applied to the filled render state.
 */
package com.torrato.freshblocksanimation.mixin;

import com.torrato.freshblocksanimation.BlockAnimationRuntime;
import com.torrato.freshblocksanimation.PositionVisualContext;

import net.minecraft.client.renderer.entity.state.BlockDisplayEntityRenderState;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.client.renderer.entity.DisplayRenderer$BlockDisplayRenderer")
public abstract class BlockDisplayRendererMixin {
    @Inject(method = "extract", at = @At("HEAD"))
    private void freshBlocksAnimation$beforeExtract(Display.BlockDisplay display, BlockDisplayEntityRenderState state, float partialTick, CallbackInfo info) {
        BlockAnimationRuntime.fba$renderFrame(display);
    }

    /**
     * Runs after the original method has written the render state, so the changes applied here are
     * not overwritten by it.
     */
    @Inject(method = "extract", at = @At("TAIL"))
    private void freshBlocksAnimation$afterExtract(Display.BlockDisplay display, BlockDisplayEntityRenderState state, float partialTick, CallbackInfo info) {
        PositionVisualContext.apply(BlockAnimationRuntime.getAnimations(), display, state);
    }
}
