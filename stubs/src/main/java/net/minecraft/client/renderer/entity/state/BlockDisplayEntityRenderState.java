// Stand-in for Minecraft's BlockDisplayEntityRenderState: a block display's frame state with its block model.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.block.BlockModelRenderState;
import net.minecraft.world.level.block.state.BlockState;

public class BlockDisplayEntityRenderState extends DisplayEntityRenderState {
    public BlockState blockState;
    public final BlockModelRenderState blockModel = new BlockModelRenderState();
}
