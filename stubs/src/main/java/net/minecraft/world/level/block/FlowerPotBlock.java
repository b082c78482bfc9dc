// Stand-in for Minecraft's FlowerPotBlock: a flower pot.
package net.minecraft.world.level.block;

public class FlowerPotBlock extends Block {
    public FlowerPotBlock(Properties properties) {
        super(properties);
    }
}
