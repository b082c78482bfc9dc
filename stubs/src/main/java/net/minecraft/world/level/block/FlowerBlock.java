// Stand-in for Minecraft's FlowerBlock: a small flower.
package net.minecraft.world.level.block;

public class FlowerBlock extends Block {
    public FlowerBlock(Properties properties) {
        super(properties);
    }
}
