// Stand-in for Minecraft's SeagrassBlock: seagrass.
package net.minecraft.world.level.block;

public class SeagrassBlock extends Block {
    public SeagrassBlock(Properties properties) {
        super(properties);
    }
}
