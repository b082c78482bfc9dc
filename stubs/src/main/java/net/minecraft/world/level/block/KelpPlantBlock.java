// Stand-in for Minecraft's KelpPlantBlock: the stem of a kelp plant.
package net.minecraft.world.level.block;

public class KelpPlantBlock extends Block {
    public KelpPlantBlock(Properties properties) {
        super(properties);
    }
}
