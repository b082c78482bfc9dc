// Stand-in for Minecraft's packed light coordinates: block light in bits 4..7, sky light in bits 20..23.
package net.minecraft.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.LightLayer;

public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int block, int sky) {
        return (block & 15) << 4 | (sky & 15) << 20;
    }

    public static int block(int coords) {
        return coords >>> 4 & 15;
    }

    public static int sky(int coords) {
        return coords >>> 20 & 15;
    }

    public static int getLightCoords(BlockAndLightGetter level, BlockPos pos) {
        return pack(level.getBrightness(LightLayer.BLOCK, pos), level.getBrightness(LightLayer.SKY, pos));
    }

    /** Each part of the result is the larger of the two. */
    public static int max(int a, int b) {
        return pack(Math.max(block(a), block(b)), Math.max(sky(a), sky(b)));
    }
}
