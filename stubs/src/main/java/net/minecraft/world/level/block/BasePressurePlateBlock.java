// Stand-in for Minecraft's BasePressurePlateBlock: the base of pressure plates.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BasePressurePlateBlock extends Block {
    protected BasePressurePlateBlock(Properties properties, Property<?>... stateProperties) {
        super(properties, stateProperties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // This is always the raised shape, while Minecraft's is half as tall when pressed.
        return Shapes.pixels(1, 0, 1, 15, 1, 15);
    }
}
