// Stand-in for Minecraft's AnvilBlock: an anvil.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Extends Block here, not FallingBlock as Minecraft's anvil does.
 */
public class AnvilBlock extends Block {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    public AnvilBlock(Properties properties) {
        super(properties, FACING);
    }
}
