/*
 * Slider for the minimum throw distance that maps 1.0 to 6.0 blocks onto the slider's 0 to 1 range
 * and writes each change to FreshBlocksConfig with a save.
 */
package com.torrato.freshblocksanimation;

import java.util.Locale;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.network.chat.Component;

public final class ThrowDistanceSlider extends AbstractSliderButton {
	private static final double MIN = 1.0;
	private static final double MAX = 6.0;

	public ThrowDistanceSlider(int x, int y, int width) {
		super(x, y, width, 20, label(current()), toSlider(current()));
	}

	private static double current() {
		// 4.5 blocks is used when no config instance exists yet.
		if (FreshBlocksConfig.INSTANCE == null) return 4.5;
		return clamp(FreshBlocksConfig.INSTANCE.throwMinDistanceBlocks);
	}

	private static double toSlider(double value) {
		return (clamp(value) - MIN) / (MAX - MIN);
	}

	/**
	 * Snaps to half-block steps after clamping the input, e.g. slider 0.73 gives 1 + 0.73 × 5 =
	 * 4.65, which rounds to 4.5.
	 */
	private static double fromSlider(double value) {
		double raw = MIN + Math.max(0.0, Math.min(1.0, value)) * (MAX - MIN);
		return Math.round(raw * 2.0) / 2.0;
	}

	private static double clamp(double value) {
		return Math.max(MIN, Math.min(MAX, value));
	}

	private static Component label(double value) {
		return Component.literal(String.format(Locale.ROOT, "Throw Distance: %.1f blocks", value));
	}

	@Override
	protected void updateMessage() {
		setMessage(label(fromSlider(value)));
	}

	@Override
	protected void applyValue() {
		FreshBlocksConfig.INSTANCE.throwMinDistanceBlocks = fromSlider(value);
		FreshBlocksConfig.save();
		updateMessage();
	}
}
