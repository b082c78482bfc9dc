// Stand-in for Fabric API's BlockTintsFactory: adds a block's tint colours, one per tint layer, in world context.
package net.fabricmc.fabric.api.client.rendering.v1;

import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BlockTintsFactory {
    void collect(BlockState state, ClientLevel level, BlockPos pos, IntList tints);
}
