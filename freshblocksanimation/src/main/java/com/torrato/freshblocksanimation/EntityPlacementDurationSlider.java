/*
 * A settings slider for the entity placement duration. It shows the screen's label and stores a
 * whole number of milliseconds in the fun config on each change.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class EntityPlacementDurationSlider extends AbstractSliderButton {
   /**
    * Supplies both the label and the rounding slider-to-value mapping.
    */
   final FreshBlocksConfigScreen screen;

   EntityPlacementDurationSlider(final FreshBlocksConfigScreen screen, int x, int y, int width, int height, Component message, double value) {
      super(x, y, width, height, message, value);
      this.screen = screen;
   }

   protected void updateMessage() {
      this.setMessage(this.screen.entityPlacementDurationText());
   }

   /**
    * Saves on every change. Bounds 120..1200 must match the screen's toSliderValue call. Example:
    * 0.5 gives 660 ms.
    */
   protected void applyValue() {
      // Rounds to whole milliseconds. Example: 0.25 gives round(120 + 0.25 * 1080) = 390.
      FreshBlocksFunConfig.INSTANCE.entityPlacementDurationMs = this.screen.fromSliderValue(this.value, 120L, 1200L);
      FreshBlocksFunConfig.save();
   }
}
