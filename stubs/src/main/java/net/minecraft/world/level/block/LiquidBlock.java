// Stand-in for Minecraft's LiquidBlock: a fluid block such as water.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LiquidBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL;

    public LiquidBlock(Properties properties) {
        super(properties, LEVEL);
    }
}
