// Stand-in for Minecraft's EntityBlock: a block that carries a block entity.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.entity.BlockEntity;

public interface EntityBlock {
    BlockEntity newBlockEntity();
}
