// Stand-in for Minecraft's TallGrassBlock: short grass and fern.
package net.minecraft.world.level.block;

public class TallGrassBlock extends Block {
    public TallGrassBlock(Properties properties) {
        super(properties);
    }
}
