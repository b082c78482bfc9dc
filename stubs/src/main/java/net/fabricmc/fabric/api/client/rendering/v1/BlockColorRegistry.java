// Stand-in for Fabric API's BlockColorRegistry: tint factories registered per block.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockColorRegistry {
    private static final Map<Block, BlockTintsFactory> FACTORIES = new ConcurrentHashMap<>();

    private BlockColorRegistry() {
    }

    public static void register(BlockTintsFactory factory, Block... blocks) {
        for (Block block : blocks) {
            FACTORIES.put(block, factory);
        }
    }

    public static BlockTintsFactory getFactory(BlockState state) {
        return FACTORIES.get(state.getBlock());
    }
}
