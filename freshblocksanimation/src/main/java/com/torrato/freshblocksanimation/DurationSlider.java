/*
 * Slider for the main placement animation duration in FreshBlocksConfig; each change is stored and
 * saved, and the label is rebuilt by the owning screen from the stored value.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class DurationSlider extends AbstractSliderButton {
    private final FreshBlocksConfigScreen owner;

    DurationSlider(final FreshBlocksConfigScreen owner, int x, int y, int width, int height, Component component, double value) {
        super(x, y, width, height, component, value);
        this.owner = owner;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(owner.durationText());
    }

    @Override
    protected void applyValue() {
        // Range 50..2000 ms matches the one initAnimationsSection uses for the starting position;
        // 0.5 gives 50 + 975 = 1025 ms.
        FreshBlocksConfig.INSTANCE.durationMs = owner.fromSliderValue(this.value, 50L, 2000L);
        FreshBlocksConfig.save();
    }
}
