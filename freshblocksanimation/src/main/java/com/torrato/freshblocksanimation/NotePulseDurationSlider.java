/*
 * Slider that edits the note block pulse duration in FreshBlocksFunConfig and saves that file on
 * each change; the label is read back through the owning screen.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class NotePulseDurationSlider extends AbstractSliderButton {
    private final FreshBlocksConfigScreen owner;

    NotePulseDurationSlider(final FreshBlocksConfigScreen owner, int x, int y, int width, int height, Component component, double value) {
        super(x, y, width, height, component, value);
        this.owner = owner;
    }

    @Override
    protected void updateMessage() {
        this.setMessage(owner.notePulseDurationText());
    }

    @Override
    protected void applyValue() {
        // Range 120..1200 ms: position 0.5 gives 120 + 540 = 660 ms.
        FreshBlocksFunConfig.INSTANCE.noteBlockPulseDurationMs = owner.fromSliderValue(this.value, 120L, 1200L);
        FreshBlocksFunConfig.save();
    }
}
