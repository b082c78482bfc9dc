// Stand-in for Minecraft's AirBlock: the air block: empty, invisible, no collision.
package net.minecraft.world.level.block;

public class AirBlock extends Block {
    public AirBlock(Properties properties) {
        super(properties);
    }
}
