// Stand-in for Minecraft's ModelManager: holds the loaded models.
package net.minecraft.client.resources.model;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.BlockModelSet;

public class ModelManager {
    private final BlockModelSet blockModelSet;

    public ModelManager(BlockColors blockColors) {
        // Fixed here; Minecraft reloads it with resources.
        this.blockModelSet = new BlockModelSet(blockColors);
    }

    public BlockModelSet getBlockModelSet() {
        return blockModelSet;
    }
}
