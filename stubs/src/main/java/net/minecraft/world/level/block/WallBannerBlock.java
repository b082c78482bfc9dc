// Stand-in for Minecraft's WallBannerBlock: a banner on a wall.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class WallBannerBlock extends AbstractBannerBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;

    /**
     * Takes no dye color, unlike Minecraft's constructor.
     */
    public WallBannerBlock(Properties properties) {
        super(properties, FACING);
    }
}
