// Stand-in for Minecraft's BlockModelSet: the block model of each block state.
package net.minecraft.client.renderer.block;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.model.BlockStateModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelSet {
    private final BlockStateModel model;

    public BlockModelSet(BlockColors blockColors) {
        this.model = new BlockStateModel(blockColors);
    }

    public BlockStateModel get(BlockState state) {
        return model;
    }
}
