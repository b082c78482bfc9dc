// Stand-in for Minecraft's BlockEntity: extra data held at a block position.
package net.minecraft.world.level.block.entity;

public abstract class BlockEntity {
}
