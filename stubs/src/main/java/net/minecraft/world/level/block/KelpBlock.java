// Stand-in for Minecraft's KelpBlock: the top of a kelp plant.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class KelpBlock extends Block {
    public static final IntegerProperty AGE = BlockStateProperties.AGE_25;

    public KelpBlock(Properties properties) {
        super(properties, AGE);
    }
}
