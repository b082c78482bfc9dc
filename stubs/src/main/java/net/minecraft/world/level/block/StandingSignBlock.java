// Stand-in for Minecraft's StandingSignBlock: a standing sign.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class StandingSignBlock extends SignBlock {
    public static final IntegerProperty ROTATION = BlockStateProperties.ROTATION_16;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * Takes no wood type, unlike Minecraft's constructor.
     */
    public StandingSignBlock(Properties properties) {
        super(properties, ROTATION, WATERLOGGED);
    }
}
