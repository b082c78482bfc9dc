// Stand-in for Minecraft's Level: a world of blocks, light and entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockAndLightGetter {
    /** Flags: 3 = update neighbours and clients, the usual value. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);
}
