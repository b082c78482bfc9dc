// Stand-in for Minecraft's ButtonBlock: a button.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class ButtonBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    public ButtonBlock(Properties properties) {
        // No FACE property here, unlike Minecraft's floor/wall/ceiling button.
        super(properties, FACING, POWERED);
    }
}
