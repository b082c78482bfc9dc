// Stand-in for Minecraft's SlimeBlock: the slime block.
package net.minecraft.world.level.block;

public class SlimeBlock extends Block {
    public SlimeBlock(Properties properties) {
        super(properties);
    }
}
