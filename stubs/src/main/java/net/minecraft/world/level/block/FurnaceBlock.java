// Stand-in for Minecraft's FurnaceBlock: the furnace.
package net.minecraft.world.level.block;

public class FurnaceBlock extends AbstractFurnaceBlock {
    public FurnaceBlock(Properties properties) {
        super(properties, FACING, LIT);
    }
}
