/*
 * Runs the cutout light tuning, which applies the shared world-aware hook first, and then the
 * interaction tuning for the same block display.
 */
package com.torrato.freshblocksanimation;

import java.util.Map;

import net.minecraft.world.entity.Display;

public final class DisplayRenderTuning {
    private DisplayRenderTuning() {}

    public static void apply(final Map<?, ?> animations, final Display.BlockDisplay display, final Object displayRenderState) {
        CutoutRenderTuning.apply(animations, display, displayRenderState);
        InteractionRenderTuning.apply(display, displayRenderState);
    }
}
