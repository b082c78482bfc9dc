// Stand-in for Minecraft's BlockColors: the tint layers of tinted blocks; the stand-in world is one forest-like biome, so world tints differ from default ones.
package net.minecraft.client.color.block;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockColors {
    private static final BlockTintSource GRASS = fixed(0xFF91BD59, 0xFF79C05A);
    private static final BlockTintSource FOLIAGE = fixed(0xFF48B518, 0xFF59AE30);
    private static final BlockTintSource WATER = fixed(0xFF3F76E4, 0xFF3F76E4);

    private final Map<Block, List<BlockTintSource>> sources = new HashMap<>();

    public BlockColors() {
        for (Block block : new Block[] {Blocks.GRASS_BLOCK, Blocks.SHORT_GRASS, Blocks.FERN, Blocks.TALL_GRASS, Blocks.LARGE_FERN,
                Blocks.SUGAR_CANE}) {
            sources.put(block, List.of(GRASS));
        }
        sources.put(Blocks.OAK_LEAVES, List.of(FOLIAGE));
        sources.put(Blocks.VINE, List.of(FOLIAGE));
        sources.put(Blocks.WATER, List.of(WATER));
    }

    /** One source per tint layer; empty for untinted blocks. */
    public List<BlockTintSource> getTintSources(BlockState state) {
        return sources.getOrDefault(state.getBlock(), List.of());
    }

    private static BlockTintSource fixed(int defaultColor, int worldColor) {
        return new BlockTintSource() {
            @Override
            public int color(BlockState state) {
                return defaultColor;
            }

            @Override
            public int colorInWorld(BlockState state, BlockAndLightGetter level, BlockPos pos) {
                // The world colour ignores state, level and position here, whereas Minecraft reads
                // grass, foliage and water colours from the biome at the position.
                return worldColor;
            }
        };
    }
}
