// Stand-in for Minecraft's BlockItem: the item that places a block.
package net.minecraft.world.item;

public class BlockItem extends Item {
}
