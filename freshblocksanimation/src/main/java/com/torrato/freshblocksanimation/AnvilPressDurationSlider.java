/*
 * Slider that edits the anvil press duration in FreshBlocksConfig and saves on each change; its
 * label comes from the owning screen, which reads the stored value, so the text follows what
 * applyValue just wrote.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class AnvilPressDurationSlider extends AbstractSliderButton {
    private final FreshBlocksConfigScreen owner;

    AnvilPressDurationSlider(final FreshBlocksConfigScreen owner, int x, int y, int width, int height, Component component, double value) {
        super(x, y, width, height, component, value);
        this.owner = owner;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(owner.anvilPressDurationText());
    }

    @Override
    protected void applyValue() {
        // Position 0.5 maps to 80 + 0.5 × 520 = 340 ms; fromSliderValue rounds to a whole
        // millisecond.
        FreshBlocksConfig.INSTANCE.anvilPressDurationMs = owner.fromSliderValue(this.value, 80L, 600L);
        FreshBlocksConfig.save();
    }
}
