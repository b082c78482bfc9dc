// Stand-in for Minecraft's BarrierBlock: the barrier: invisible but solid.
package net.minecraft.world.level.block;

public class BarrierBlock extends Block {
    public BarrierBlock(Properties properties) {
        super(properties);
    }
}
