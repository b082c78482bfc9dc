// Stand-in for Minecraft's DisplayRenderer: fills the frame state of block and item displays.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockDisplayContext;
import net.minecraft.client.renderer.entity.state.BlockDisplayEntityRenderState;
import net.minecraft.client.renderer.entity.state.DisplayEntityRenderState;
import net.minecraft.client.renderer.entity.state.ItemDisplayEntityRenderState;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Display;

public abstract class DisplayRenderer {
    public static final BlockDisplayContext BLOCK_DISPLAY_CONTEXT = BlockDisplayContext.BLOCK_DISPLAY;
    /** Block displays draw their model with one fixed seed, wherever they are. */
    private static final long DISPLAY_SEED = 42L;

    /** Position, transformation, brightness override, and light: the override, else the world's light at the display. */
    protected void extractDisplay(Display display, DisplayEntityRenderState state) {
        state.position = display.position();
        state.transformation = display.getTransformation();
        state.brightnessOverride = display.getBrightnessOverride();
        if (state.brightnessOverride != null) {
            state.lightCoords = state.brightnessOverride.pack();
        } else if (display.level() != null) {
            state.lightCoords = LightCoordsUtil.getLightCoords(display.level(), display.blockPosition());
        }
    }

    public static class BlockDisplayRenderer extends DisplayRenderer {
        /**
         * The partialTick argument is ignored, so the transformation is not interpolated between
         * ticks as in Minecraft's display renderer.
         */
        public void extract(Display.BlockDisplay display, BlockDisplayEntityRenderState state, float partialTick) {
            extractDisplay(display, state);
            state.blockState = display.getBlockState();
            state.blockModel.clear();
            Minecraft.getInstance().getModelManager().getBlockModelSet().get(state.blockState)
                    .update(state.blockModel, state.blockState, BLOCK_DISPLAY_CONTEXT, DISPLAY_SEED);
            state.blockModel.blockLightCoords = state.lightCoords;
        }
    }

    public static class ItemDisplayRenderer extends DisplayRenderer {
        public void extract(Display.ItemDisplay display, ItemDisplayEntityRenderState state, float partialTick) {
            extractDisplay(display, state);
            state.item = display.getItemStack();
        }
    }
}
