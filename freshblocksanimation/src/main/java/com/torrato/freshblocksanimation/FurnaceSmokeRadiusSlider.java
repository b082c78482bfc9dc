/*
 * Slider that edits the furnace smoke scan radius in FreshBlocksConfig, saving on each change; the
 * owning screen builds its label from the stored radius.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class FurnaceSmokeRadiusSlider extends AbstractSliderButton {
    private final FreshBlocksConfigScreen owner;

    FurnaceSmokeRadiusSlider(final FreshBlocksConfigScreen owner, int x, int y, int width, int height, Component component, double value) {
        super(x, y, width, height, component, value);
        this.owner = owner;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(owner.furnaceSmokeRadiusText());
    }

    @Override
    protected void applyValue() {
        // Range 2..16 blocks, rounded to whole blocks: position 0.5 gives 2 + 7 = 9.
        FreshBlocksConfig.INSTANCE.furnaceSmokeScanRadius = (int) owner.fromSliderValue(this.value, 2L, 16L);
        FreshBlocksConfig.save();
    }
}
