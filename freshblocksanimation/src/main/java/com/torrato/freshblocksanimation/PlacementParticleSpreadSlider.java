/*
 * Slider for the placement particle spread in FreshBlocksConfig, saving on each change; its label
 * shows the stored value to two decimals.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class PlacementParticleSpreadSlider extends AbstractSliderButton {
    private final FreshBlocksConfigScreen owner;

    PlacementParticleSpreadSlider(final FreshBlocksConfigScreen owner, int x, int y, int width, int height, Component component, double value) {
        super(x, y, width, height, component, value);
        this.owner = owner;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(owner.placementParticleSpreadText());
    }

    @Override
    protected void applyValue() {
        // No rounding here: position 0.5 over 0.05..1.25 gives 0.05 + 0.6 = 0.65.
        FreshBlocksConfig.INSTANCE.placementParticleSpread = owner.fromSliderValueDouble(this.value, 0.05D, 1.25D);
        FreshBlocksConfig.save();
    }
}
