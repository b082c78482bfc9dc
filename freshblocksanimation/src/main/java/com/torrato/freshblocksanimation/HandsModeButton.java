/*
 * Builds a 20-pixel-high button that flips the shared two-hands setting in FreshBlocksConfig,
 * saves it at once, and relabels itself from the new value.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class HandsModeButton {
	private HandsModeButton() {
	}

	public static Button create(int x, int y, int width) {
		return Button.builder(label(), HandsModeButton::toggle)
				.bounds(x, y, width, 20)
				.build();
	}

	private static Component label() {
		return Component.literal(FreshBlocksConfig.INSTANCE.twoHandsEnabled ? "Hands: Two" : "Hands: One");
	}

	/**
	 * The label is read back after the flip and save, so it matches the stored setting.
	 */
	private static void toggle(Button button) {
		FreshBlocksConfig.INSTANCE.twoHandsEnabled = !FreshBlocksConfig.INSTANCE.twoHandsEnabled;
		FreshBlocksConfig.save();
		button.setMessage(label());
	}
}
