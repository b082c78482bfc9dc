/*
 * A settings slider for the armor stand's upward lift. It shows the screen's label and writes the
 * mapped value into the fun config on each change.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

class ArmorStandUpLiftSlider extends AbstractSliderButton {
   /**
    * Used both for the label text and for the slider-to-value mapping.
    */
   final FreshBlocksConfigScreen screen;

   ArmorStandUpLiftSlider(final FreshBlocksConfigScreen screen, int x, int y, int width, int height, Component message, double value) {
      super(x, y, width, height, message, value);
      this.screen = screen;
   }

   protected void updateMessage() {
      // The label is built from the stored config value, not from this slider's raw 0..1 position.
      this.setMessage(this.screen.armorStandUpLiftText());
   }

   /**
    * Saves on every change. Range 0.0..0.5 must match the screen's toSliderValueDouble call.
    * Example: 0.5 gives 0.25.
    */
   protected void applyValue() {
      // Unrounded mapping, so fractional lifts such as 0.13 are stored as they are.
      FreshBlocksFunConfig.INSTANCE.armorStandPlacementUpLift = this.screen.fromSliderValueDouble(this.value, 0.0, 0.5);
      FreshBlocksFunConfig.save();
   }
}
