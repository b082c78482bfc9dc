/*
 * Exposes a setter for the tintLayers field of the block model render state, so other code can
 * replace its tint list.
 */
package com.torrato.freshblocksanimation.mixin;

import it.unimi.dsi.fastutil.ints.IntList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "net.minecraft.client.renderer.block.BlockModelRenderState")
public interface BlockModelRenderStateAccessor {
    @Accessor("tintLayers")
    void freshBlocksAnimation$setTintLayers(IntList tintLayers);
}
