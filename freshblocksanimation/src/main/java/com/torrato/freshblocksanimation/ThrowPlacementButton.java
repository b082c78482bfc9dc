/*
 * Toggle button for throw placement: each click flips the config flag, saves it, and relabels the
 * same button ON or OFF.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class ThrowPlacementButton {
	private ThrowPlacementButton() {
	}

	public static Button create(int x, int y, int width) {
		return Button.builder(label(), ThrowPlacementButton::toggle)
				.bounds(x, y, width, 20)
				.build();
	}

	private static Component label() {
		// The Throw Placement prefix is what UiTooltipSupport matches for this button's tooltip.
		return Component.literal(FreshBlocksConfig.INSTANCE.throwPlacementEnabled ? "Throw Placement: ON" : "Throw Placement: OFF");
	}

	private static void toggle(Button button) {
		FreshBlocksConfig.INSTANCE.throwPlacementEnabled = !FreshBlocksConfig.INSTANCE.throwPlacementEnabled;
		FreshBlocksConfig.save();
		button.setMessage(label());
	}
}
