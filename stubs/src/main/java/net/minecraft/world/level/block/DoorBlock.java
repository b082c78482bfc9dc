// Stand-in for Minecraft's DoorBlock: a two-block-tall door.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class DoorBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final EnumProperty<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public DoorBlock(Properties properties) {
        super(properties, FACING, HALF, HINGE, OPEN, POWERED);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Uses only FACING, so an open door keeps its closed shape; Minecraft also turns the panel
        // by OPEN and HINGE.
        return switch (state.getValue(FACING)) {
            case SOUTH -> Shapes.pixels(0, 0, 0, 16, 16, 3);
            case WEST -> Shapes.pixels(13, 0, 0, 16, 16, 16);
            case EAST -> Shapes.pixels(0, 0, 0, 3, 16, 16);
            default -> Shapes.pixels(0, 0, 13, 16, 16, 16);
        };
    }
}
