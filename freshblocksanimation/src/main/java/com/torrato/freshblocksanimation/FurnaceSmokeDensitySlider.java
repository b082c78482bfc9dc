/*
 * Slider that edits the furnace smoke density in FreshBlocksConfig and saves each change; its
 * label is refreshed from the stored value through the owning screen.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class FurnaceSmokeDensitySlider extends AbstractSliderButton {
    private final FreshBlocksConfigScreen owner;

    FurnaceSmokeDensitySlider(final FreshBlocksConfigScreen owner, int x, int y, int width, int height, Component component, double value) {
        super(x, y, width, height, component, value);
        this.owner = owner;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(owner.furnaceSmokeDensityText());
    }

    @Override
    protected void applyValue() {
        // Only three steps: positions under 0.25 give 1, from 0.25 give 1.5, which rounds to 2,
        // and from 0.75 give 2.5, which rounds to 3.
        FreshBlocksConfig.INSTANCE.furnaceSmokeDensity = (int) owner.fromSliderValue(this.value, 1L, 3L);
        FreshBlocksConfig.save();
    }
}
