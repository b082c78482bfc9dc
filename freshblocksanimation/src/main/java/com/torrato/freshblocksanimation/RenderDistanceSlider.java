/*
 * Slider for the animation distance in chunks in FreshBlocksConfig, saving on each change; the
 * owning screen builds its label from the stored chunk count.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class RenderDistanceSlider extends AbstractSliderButton {
    private final FreshBlocksConfigScreen owner;

    RenderDistanceSlider(final FreshBlocksConfigScreen owner, int x, int y, int width, int height, Component component, double value) {
        super(x, y, width, height, component, value);
        this.owner = owner;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(owner.renderDistanceText());
    }

    @Override
    protected void applyValue() {
        // Range 1..32, rounded: position 0.5 gives 16.5, which rounds up to 17.
        FreshBlocksConfig.INSTANCE.renderDistanceChunks = (int) owner.fromSliderValue(this.value, 1L, 32L);
        FreshBlocksConfig.save();
    }
}
