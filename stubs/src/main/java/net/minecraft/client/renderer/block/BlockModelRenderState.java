// Stand-in for Minecraft's BlockModelRenderState: what a frame draws for one block model: state, seed, tint layers and light.
package net.minecraft.client.renderer.block;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelRenderState {
    public BlockState state;
    public long seed;
    /** ARGB per tint layer. */
    public IntList tintLayers = new IntArrayList();
    public int blockLightCoords;

    /** Empties the model part (state, seed, tint layers) for a model to fill again; the light stays. */
    public void clear() {
        state = null;
        seed = 0L;
        tintLayers = new IntArrayList();
    }
}
