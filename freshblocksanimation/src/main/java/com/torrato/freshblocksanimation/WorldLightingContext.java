package com.torrato.freshblocksanimation;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Brightness;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Provides neighbourhood brightness around a block position for the legacy BlockDisplay
 * visual. Light is sampled from the centre, face and corner neighbours, and occluding
 * neighbours reduce the result as a simple ambient-occlusion approximation.
 */
public final class WorldLightingContext {
	private static volatile boolean loggedActive;

	private WorldLightingContext() {}

	public static Brightness sampleEnvironmentBrightness(ClientLevel level, BlockPos pos) {
		// Without a level or position, the result is full darkness on both layers.
		if (level == null || pos == null) return new Brightness(0, 0);

		int block = sampleLayer(level, pos, LightLayer.BLOCK);
		int sky = sampleLayer(level, pos, LightLayer.SKY);
		int occluders = visibleSideOccluders(level, pos);
		// Ambient-occlusion approximation:
		//  - 3-4 occluders: sky light reduced by one step
		//  - 5 occluders: sky light reduced by two steps, block light by one
		int aoSteps = occluders >= 5 ? 2 : (occluders >= 3 ? 1 : 0);
		block = clamp(block - (aoSteps > 1 ? 1 : 0));
		sky = clamp(sky - aoSteps);

		// Logged once, on the first sample.
		if (!loggedActive) {
			loggedActive = true;
			System.out.println("[FBA 1.3.2.3] World-aware neighbourhood lighting active (legacy BlockDisplay AO approximation)");
		}
		return new Brightness(block, sky);
	}

	private static final int[][] FACE_OFFSETS = new int[][]{
			{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}
	};
	private static final int[][] CORNER_OFFSETS = new int[][]{
			{1, 1, 1}, {1, 1, -1}, {-1, 1, 1}, {-1, 1, -1},
			{1, -1, 1}, {1, -1, -1}, {-1, -1, 1}, {-1, -1, -1}
	};

	/**
	 * Samples 15 positions (the centre, 6 faces and 8 corners) per layer, so 30 light lookups per
	 * call.
	 */
	private static int sampleLayer(ClientLevel level, BlockPos center, LightLayer layer) {
		int c = safeBrightness(level, layer, center);
		int faces = 0;
		int maxFace = c;
		for (int[] o : FACE_OFFSETS) {
			int v = safeBrightness(level, layer, center.offset(o[0], o[1], o[2]));
			faces += v;
			if (v > maxFace) maxFace = v;
		}
		int corners = 0;
		for (int[] o : CORNER_OFFSETS) corners += safeBrightness(level, layer, center.offset(o[0], o[1], o[2]));

		// Weighted mix: the brightest face dominates, followed by the average face light,
		// the average corner light and the centre light.
		return clamp(Math.round(maxFace * 0.55f + (faces / 6.0f) * 0.30f + (corners / 8.0f) * 0.10f + c * 0.05f));
	}

	private static int visibleSideOccluders(ClientLevel level, BlockPos pos) {
		// Counts occluding neighbours on the four horizontal sides and above.
		int total = 0;
		if (canOcclude(level, pos.offset(1, 0, 0))) total++;
		if (canOcclude(level, pos.offset(-1, 0, 0))) total++;
		if (canOcclude(level, pos.offset(0, 0, 1))) total++;
		if (canOcclude(level, pos.offset(0, 0, -1))) total++;
		if (canOcclude(level, pos.offset(0, 1, 0))) total++;
		return total;
	}

	/**
	 * Air and any read failure count as non-occluding.
	 */
	private static boolean canOcclude(ClientLevel level, BlockPos pos) {
		try {
			BlockState state = level.getBlockState(pos);
			return state != null && !state.isAir() && state.canOcclude();
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * A failed light lookup counts as darkness, and out-of-range values are clamped to 0..15.
	 */
	private static int safeBrightness(ClientLevel level, LightLayer layer, BlockPos pos) {
		try { return clamp(level.getBrightness(layer, pos)); }
		catch (Throwable ignored) { return 0; }
	}

	private static int clamp(int value) {
		if (value < 0) return 0;
		if (value > 15) return 15;
		return value;
	}
}
