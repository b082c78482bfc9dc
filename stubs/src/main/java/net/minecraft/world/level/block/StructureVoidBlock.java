// Stand-in for Minecraft's StructureVoidBlock: the structure void: invisible and without collision.
package net.minecraft.world.level.block;

public class StructureVoidBlock extends Block {
    public StructureVoidBlock(Properties properties) {
        super(properties);
    }
}
