/*
 * Runs for each BlockDisplay render-state extraction. It finds the placement animation that owns
 * the display and computes the tint colours its block state gets at its real world position. It
 * then writes those colours into the block-model render state found inside the extracted state.
 * Early returns for an unknown display, a missing level or no tints leave the hook enabled, and
 * two one-shot flags limit logging to the first success and the first missing render state.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.cache.CachedBlockModelAccessor;
import com.torrato.freshblocksanimation.cache.PlacementHotCache;
import com.torrato.freshblocksanimation.mixin.BlockModelRenderStateAccessor;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockTintsFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Applies position-aware tint layers to the BlockModelRenderState inside the extracted
 * render state of an animated BlockDisplay. Any failure disables the hook permanently.
 */
public final class WorldAwareDisplayHook {
	private static volatile boolean loggedTintActive;
	private static volatile boolean loggedNoState;
	private static volatile boolean disabled;

	private WorldAwareDisplayHook() {}

	public static void apply(Map<?, ?> blockAnimationByPos, Display.BlockDisplay display, Object displayRenderState) {
		// The disabled check comes first, so after a failure each later call costs only this test.
		if (disabled || blockAnimationByPos == null || blockAnimationByPos.isEmpty() || display == null || displayRenderState == null) return;
		BlockAnimation animation = PlacementHotCache.findAnimation(blockAnimationByPos, display);
		if (animation == null || animation.state == null || animation.pos == null) return;
		try {
			Minecraft client = Minecraft.getInstance();
			ClientLevel level = client.level;
			if (level == null) return;
			IntList tints = PlacementHotCache.collectWorldTints(client.getBlockColors(), animation.state, level, animation.pos);
			// An empty tint list returns before the render state is touched.
			if (tints == null || tints.isEmpty()) return;
			BlockModelRenderStateAccessor state = CachedBlockModelAccessor.findBlockModelState(displayRenderState);
			if (state == null) {
				if (!loggedNoState) {
					loggedNoState = true;
					System.err.println("[FBA world render] BlockModelRenderState not found in BlockDisplay render state; tint fallback remains active");
				}
				return;
			}
			state.freshBlocksAnimation$setTintLayers(tints);
			if (!loggedTintActive) {
				loggedTintActive = true;
				System.out.println("[FBA world render] Position-aware block tint active (biome/world tint -> BlockModelRenderState)");
			}
		} catch (Throwable t) {
			disabled = true;
			System.err.println("[FBA world render] World-aware tint disabled; safe BlockDisplay fallback remains: " + rootMessage(t));
		}
	}

	/**
	 * Linear scan that matches by identity against either the main or the shadow display; map
	 * values that are not a BlockAnimation are skipped.
	 */
	private static BlockAnimation findAnimation(Map<?, ?> blockAnimationByPos, Display.BlockDisplay display) {
		for (Object value : blockAnimationByPos.values()) {
			if (value instanceof BlockAnimation animation
					&& (animation.display == display || animation.shadowDisplay == display)) {
				return animation;
			}
		}
		return null;
	}

	/**
	 * Walks the holder's class and superclasses, skips static and primitive fields, and returns
	 * the first field value that implements the accessor. Only direct fields are examined, not
	 * nested objects.
	 */
	private static BlockModelRenderStateAccessor findBlockModelState(Object holder) throws IllegalAccessException {
		Class<?> clazz = holder.getClass();
		while (clazz != null && clazz != Object.class) {
			for (Field field : clazz.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) continue;
				field.setAccessible(true);
				Object value = field.get(holder);
				if (value instanceof BlockModelRenderStateAccessor state) return state;
			}
			clazz = clazz.getSuperclass();
		}
		return null;
	}

	/**
	 * Prefers the tint sources held by BlockColors, one colour per non-null source in list order.
	 * Only when there are none does it ask the Fabric BlockColorRegistry factory to fill the list,
	 * so the result may be empty but is never null.
	 */
	private static IntList collectWorldTints(BlockColors blockColors, BlockState state, ClientLevel level, BlockPos pos) {
		IntArrayList tints = new IntArrayList();
		List<BlockTintSource> sources = blockColors.getTintSources(state);
		if (sources != null && !sources.isEmpty()) {
			for (BlockTintSource source : sources) {
				if (source != null) tints.add(source.colorInWorld(state, level, pos));
			}
			return tints;
		}

		BlockTintsFactory factory = BlockColorRegistry.getFactory(state);
		if (factory != null) factory.collect(state, level, pos, tints);
		return tints;
	}

	/**
	 * Formats the innermost cause as its simple class name plus message, e.g.
	 * NullPointerException: text, for the one-line log.
	 */
	private static String rootMessage(Throwable throwable) {
		Throwable root = throwable;
		while (root.getCause() != null && root.getCause() != root) root = root.getCause();
		String message = root.getMessage();
		return root.getClass().getSimpleName() + (message == null ? "" : ": " + message);
	}
}
