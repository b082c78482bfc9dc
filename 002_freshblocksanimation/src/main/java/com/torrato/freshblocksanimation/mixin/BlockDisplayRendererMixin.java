package com.torrato.freshblocksanimation.mixin;

import com.torrato.freshblocksanimation.BlockAnimationRuntime;
import com.torrato.freshblocksanimation.WorldAwareDisplayHook;

import net.minecraft.client.renderer.entity.state.BlockDisplayEntityRenderState;
import net.minecraft.world.entity.Display;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The target is named by string because the renderer is a nested class, written with the $
 * separator.
 */
@Mixin(targets = "net.minecraft.client.renderer.entity.DisplayRenderer$BlockDisplayRenderer")
public abstract class BlockDisplayRendererMixin {

    /**
     * Перед extract — запускаем наш renderFrame.
     */
    @Inject(method = "extract", at = @At("HEAD"))
    private void freshBlocksAnimation$beforeExtract(
            Display.BlockDisplay display,
            BlockDisplayEntityRenderState state,
            float partialTick,
            CallbackInfo ci
    ) {
        // Runs at HEAD so the frame's animation state is advanced before vanilla fills the render
        // state.
        BlockAnimationRuntime.fba$renderFrame(display);
    }

    /**
     * После extract — применяем анимации к состоянию рендера.
     */
    @Inject(method = "extract", at = @At("TAIL"))
    private void freshBlocksAnimation$afterExtract(
            Display.BlockDisplay display,
            BlockDisplayEntityRenderState state,
            float partialTick,
            CallbackInfo ci
    ) {
        // Runs at TAIL so the animation changes overwrite what vanilla extract wrote, rather than
        // being overwritten by it.
        WorldAwareDisplayHook.apply(BlockAnimationRuntime.getAnimations(), display, state);
    }
}
