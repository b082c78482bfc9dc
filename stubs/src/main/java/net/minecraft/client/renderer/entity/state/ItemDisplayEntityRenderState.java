// Stand-in for Minecraft's ItemDisplayEntityRenderState: an item display's frame state.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.item.ItemStack;

public class ItemDisplayEntityRenderState extends DisplayEntityRenderState {
    public ItemStack item;
}
