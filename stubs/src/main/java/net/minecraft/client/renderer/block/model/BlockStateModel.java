// Stand-in for Minecraft's BlockStateModel: fills a BlockModelRenderState for a state (its seed and default tint layers).
package net.minecraft.client.renderer.block.model;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockDisplayContext;
import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.world.level.block.state.BlockState;

public class BlockStateModel {
    private final BlockColors blockColors;

    public BlockStateModel(BlockColors blockColors) {
        this.blockColors = blockColors;
    }

    public void update(BlockModelRenderState renderState, BlockState state, BlockDisplayContext context, long seed) {
        renderState.state = state;
        renderState.seed = seed;
        IntArrayList tints = new IntArrayList();
        for (BlockTintSource source : blockColors.getTintSources(state)) {
            tints.add(source.color(state));
        }
        renderState.tintLayers = tints;
    }
}
