// Stand-in for Minecraft's BlockTintSource: one tint layer of a block: a default colour and the colour at a world position.
package net.minecraft.client.color.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockTintSource {
    /** ARGB, without a world (items, block displays). */
    int color(BlockState state);

    /** ARGB at a position in the world. */
    int colorInWorld(BlockState state, BlockAndLightGetter level, BlockPos pos);
}
