// Stand-in for Minecraft's RedstoneWallTorchBlock: a redstone torch on a wall.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Keeps the standing torch shape, while Minecraft's wall torch takes its shape from its facing.
 */
public class RedstoneWallTorchBlock extends RedstoneTorchBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public RedstoneWallTorchBlock(Properties properties) {
        super(properties, LIT, FACING);
    }
}
