/*
 * Slider that sets the animation FPS from 1 to 120, mapping its 0–1 position linearly and saving
 * each change through AnimationFrameSettings.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

public final class AnimationFpsSlider extends AbstractSliderButton {
    public AnimationFpsSlider(int x, int y, int width) {
        super(x, y, width, 20,
                Component.literal("Animation FPS: " + AnimationFrameSettings.getFps()),
                toSlider(AnimationFrameSettings.getFps()));
    }

    /**
     * E.g. 60 FPS gives (60 - 1) / 119 ≈ 0.496, and applyValue reverses it: 1 + round(0.496 × 119)
     * = 60.
     */
    private static double toSlider(int fps) {
        int clamped = Math.max(1, Math.min(120, fps));
        return (clamped - 1) / 119.0;
    }

    @Override
    protected void updateMessage() {
        setMessage(Component.literal("Animation FPS: " + AnimationFrameSettings.getFps()));
    }

    @Override
    protected void applyValue() {
        AnimationFrameSettings.setFps(1 + (int) Math.round(value * 119.0));
        updateMessage();
    }
}
