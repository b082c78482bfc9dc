// Stand-in for Minecraft's block model display context: where a block model is being drawn (world or a block display).
package net.minecraft.client.renderer.block;

public enum BlockDisplayContext {
    WORLD, BLOCK_DISPLAY
}
