// Stand-in for Minecraft's BlockAndLightGetter: a block getter that also knows light levels.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public interface BlockAndLightGetter extends BlockGetter {
    /** 0..15. */
    int getBrightness(LightLayer layer, BlockPos pos);
}
