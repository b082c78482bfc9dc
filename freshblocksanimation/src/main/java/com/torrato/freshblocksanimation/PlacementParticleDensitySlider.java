/*
 * Slider for the number of placement particles in FreshBlocksConfig, saving each change; the label
 * shows the stored count through the owning screen.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class PlacementParticleDensitySlider extends AbstractSliderButton {
    private final FreshBlocksConfigScreen owner;

    PlacementParticleDensitySlider(final FreshBlocksConfigScreen owner, int x, int y, int width, int height, Component component, double value) {
        super(x, y, width, height, component, value);
        this.owner = owner;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(owner.placementParticleDensityText());
    }

    @Override
    protected void applyValue() {
        // Range 0..24, rounded to a whole count: position 0.5 gives 12, and the far left gives 0.
        FreshBlocksConfig.INSTANCE.placementParticleDensity = (int) owner.fromSliderValue(this.value, 0L, 24L);
        FreshBlocksConfig.save();
    }
}
