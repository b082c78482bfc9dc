// Stand-in for Minecraft's SugarCaneBlock: sugar cane.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class SugarCaneBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_15;

    /**
     * Lacks Minecraft's growth and survival logic.
     */
    public SugarCaneBlock(Properties properties) {
        super(properties, AGE);
    }
}
