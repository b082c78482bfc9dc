// Stand-in for Minecraft's VineBlock: vines.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class VineBlock extends Block {
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;

    /**
     * The outline is a full cube, unlike Minecraft's thin vine shape.
     */
    public VineBlock(Properties properties) {
        super(properties, UP, NORTH, EAST, SOUTH, WEST);
    }
}
