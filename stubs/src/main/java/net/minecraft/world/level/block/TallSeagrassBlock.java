// Stand-in for Minecraft's TallSeagrassBlock: tall seagrass.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;

/**
 * Extends Block, whereas Minecraft's extends DoublePlantBlock.
 */
public class TallSeagrassBlock extends Block {
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;

    public TallSeagrassBlock(Properties properties) {
        super(properties, HALF);
    }
}
