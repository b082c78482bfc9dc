/*
 * Slider for placement variation as a 0 to 100 percent, read from and written to
 * AnimationVariationSettings. Failures there are swallowed so the screen keeps working, and 35 is
 * shown when the value cannot be read.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

public final class VariationAmountSlider extends AbstractSliderButton {
	private static int safePercent() {
		try {
			return AnimationVariationSettings.getPercent();
		} catch (Throwable ignored) {
			return 35;
		}
	}

	private static void safeSetPercent(int percent) {
		try {
			AnimationVariationSettings.setPercent(percent);
		} catch (Throwable ignored) {
		}
	}

	private static Component message() {
		return Component.literal("Variation: " + safePercent() + "%");
	}

	public VariationAmountSlider(int x, int y, int width) {
		super(x, y, width, 20, message(), safePercent() / 100.0);
	}

	@Override
	protected void updateMessage() {
		setMessage(message());
	}

	@Override
	protected void applyValue() {
		// A slider value of 0.347 rounds to 35; the label is then re-read from the settings, so it
		// shows what was stored.
		safeSetPercent((int) Math.round(value * 100.0));
		updateMessage();
	}
}
