// Stand-in for Minecraft's IronBarsBlock: iron bars.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Extends Block here, not CrossCollisionBlock as Minecraft's iron bars do.
 */
public class IronBarsBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public IronBarsBlock(Properties properties) {
        super(properties, NORTH, EAST, SOUTH, WEST, WATERLOGGED);
    }
}
