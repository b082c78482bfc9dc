/*
 * Slider for the placement particle speed in FreshBlocksConfig, saving on each change; the owning
 * screen formats the label to three decimals from the stored value.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class PlacementParticleSpeedSlider extends AbstractSliderButton {
    private final FreshBlocksConfigScreen owner;

    PlacementParticleSpeedSlider(final FreshBlocksConfigScreen owner, int x, int y, int width, int height, Component component, double value) {
        super(x, y, width, height, component, value);
        this.owner = owner;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(owner.placementParticleSpeedText());
    }

    @Override
    protected void applyValue() {
        // Double mapping with no rounding: position 0.5 over 0..0.12 gives 0.06.
        FreshBlocksConfig.INSTANCE.placementParticleSpeed = owner.fromSliderValueDouble(this.value, 0.0D, 0.12D);
        FreshBlocksConfig.save();
    }
}
