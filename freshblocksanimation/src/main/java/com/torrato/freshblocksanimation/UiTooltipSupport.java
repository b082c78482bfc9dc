/*
 * Attaches hover help to settings widgets by reading each widget's current label text and matching
 * it against known prefixes or exact names. Matching ignores case and surrounding spaces. The
 * checks run in order and the first hit wins. Widgets that are not an AbstractWidget, have no
 * message, or match nothing are left unchanged.
 */
package com.torrato.freshblocksanimation;

import java.time.Duration;
import java.util.Locale;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class UiTooltipSupport {
	private UiTooltipSupport() {}

	/**
	 * Accepts Object so callers can pass any widget. The tooltip reflects the label at the moment
	 * of the call, so a widget whose label later changes keeps the old text unless apply is called
	 * again.
	 */
	public static void apply(Object widget) {
		if (!(widget instanceof AbstractWidget button)) return;
		Component message = button.getMessage();
		if (message == null) return;
		String tooltip = tooltipFor(message.getString());
		if (tooltip == null || tooltip.isBlank()) return;
		button.setTooltip(Tooltip.create(Component.literal(tooltip)));
		button.setTooltipDelay(Duration.ofMillis(180));
	}

	/**
	 * Returns null when nothing matches, which apply treats as no tooltip.
	 */
	private static String tooltipFor(String label) {
		if (label == null) return null;
		String t = label.trim();
		// Locale.ROOT keeps the lower-casing the same whatever the user's locale is.
		String normalized = t.toLowerCase(Locale.ROOT);
		if (normalized.startsWith("fresh blocks")) return "Enable or disable Fresh Blocks Animation placement effects.";
		if (normalized.startsWith("renderer: geckolib")) return "Use GeckoLib Motion for layered easing and Gecko-specific secondary motion.";
		if (normalized.startsWith("renderer: legacy")) return "Use FBA's built-in motion backend without GeckoLib-specific motion layers.";
		if (normalized.startsWith("hands: two")) return "Use the centered two-hand block pose when your offhand is empty. Click for the normal one-hand pose.";
		if (normalized.startsWith("hands: one")) return "Use Minecraft's normal single-hand block pose. Click to use the centered two-hand pose.";
		if (normalized.startsWith("throw placement")) return "When a placed block is far enough away, animate it flying from the player toward its final position.";
		if (normalized.startsWith("throw distance")) return "Minimum player-to-block distance before Throw Placement is used.";
		if (normalized.startsWith("placement particles")) return "Spawn small particles when a block placement animation begins.";
		if (normalized.startsWith("particle mode")) return "Choose which placement particle style FBA uses.";
		if (normalized.startsWith("particle density")) return "Controls how many placement particles are spawned.";
		if (normalized.startsWith("particle spread")) return "Controls how far placement particles spread from the block.";
		if (normalized.startsWith("particle speed")) return "Controls the initial speed of placement particles.";
		if (normalized.startsWith("animation distance")) return "Maximum distance from the player at which FBA creates placement animation visuals.";
		if (normalized.startsWith("animation fps")) return "Visual sampling rate for placement transforms. It cannot exceed the game's rendered frame rate.";
		if (normalized.startsWith("variation")) return "Controls how much each placement varies in timing and motion personality.";
		if (normalized.startsWith("duration")) return "Controls the base duration of block placement animations.";
		if (normalized.startsWith("fun animations")) return "Master switch for optional interaction and entity animations.";
		if (normalized.startsWith("anvil press")) return "Animate anvils with a short press and impact motion.";
		if (normalized.startsWith("note block pulse")) return "Pulse note blocks when they are played.";
		if (normalized.startsWith("armor stand pop")) return "Animate armor stands when they are placed.";
		if (normalized.startsWith("directional pop")) return "Move supported placed entities in from the player's placement direction.";
		// Must stay above the furnace smoke check, because that shorter prefix also matches
		// furnace smoke density labels.
		if (normalized.startsWith("furnace smoke density")) return "Controls the amount of ambient furnace smoke.";
		if (normalized.startsWith("furnace smoke")) return "Add ambient smoke effects around active furnaces.";
		if (normalized.startsWith("furnace scan radius")) return "Radius used to find active furnaces for the smoke effect.";
		if (normalized.startsWith("mode: simple")) return "Show the essential settings only. Click to open advanced controls.";
		if (normalized.startsWith("mode: hard")) return "Show advanced settings. Click to return to the simpler layout.";
		// Exact matches for tab and navigation labels, so longer labels such as Fun Animations are
		// caught only by their earlier prefix checks.
		if (normalized.equals("main")) return "Open FBA's main settings.";
		if (normalized.equals("animations")) return "Choose and tune block placement animations.";
		if (normalized.equals("fun")) return "Configure optional interaction, hand, and entity effects.";
		if (normalized.equals("done")) return "Save settings and return to the previous screen.";
		// Substring rather than prefix, so a label with text before these words still matches.
		if (normalized.contains("add animation")) return "Open the animations folder/template so you can add a custom JSON animation.";
		// Catch-all for animation names. Any non-empty label of at most 48 characters with no
		// colon and no digit, e.g. Bounce, gets the select hint, while a label such as Throw
		// Distance: 4.5 blocks fails both tests.
		if (!t.isEmpty() && t.length() <= 48 && !normalized.contains(":") && !normalized.matches(".*\\d.*")) return "Select this placement animation.";
		return null;
	}
}
