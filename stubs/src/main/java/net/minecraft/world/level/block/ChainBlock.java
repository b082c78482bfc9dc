// Stand-in for Minecraft's ChainBlock: a chain.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Extends Block here, while Minecraft's chain extends RotatedPillarBlock.
 */
public class ChainBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    public ChainBlock(Properties properties) {
        super(properties, AXIS, WATERLOGGED);
    }
}
