/*
 * Spawns smoke above lit furnace-type blocks near the player, running at most one pass per 520 ms.
 * scan checks the config flag, the player and the level, then the clock, then walks a box around
 * the player. For each block that extends AbstractFurnaceBlock with LIT true and passes
 * BlockAnimationRuntime's reflected distance check, it calls BlockAnimationRuntime's reflected
 * smoke spawner. Both methods are resolved once at class load, and if either is missing scans do
 * nothing.
 */
package com.torrato.freshblocksanimation.background;

import com.torrato.freshblocksanimation.BlockAnimationRuntime;
import com.torrato.freshblocksanimation.FreshBlocksConfig;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Rate-limited scan around the player that spawns smoke above lit furnaces. */
public final class FurnaceBackgroundSystem {
    private static final long SCAN_INTERVAL_MS = 520L;
    private static final Method IS_WITHIN_DISTANCE = find(
            "isWithinAnimationDistance", Minecraft.class, BlockPos.class
    );
    private static final Method SPAWN_SMOKE = find(
            "spawnFurnaceSmoke", Minecraft.class, BlockPos.class, BlockState.class
    );

    private static long nextScanAt;

    private FurnaceBackgroundSystem() {}

    public static void scan(Object rawMinecraft) {
        if (!(rawMinecraft instanceof Minecraft mc)) return;
        if (!FreshBlocksConfig.INSTANCE.furnaceSmokeEnabled) return;
        if (mc.player == null || mc.level == null) return;

        long now = System.currentTimeMillis();
        if (now < nextScanAt) return;
        // The next slot is booked before the method check, so a pass without the reflected methods
        // still uses up its interval.
        nextScanAt = now + SCAN_INTERVAL_MS;
        if (IS_WITHIN_DISTANCE == null || SPAWN_SMOKE == null) return;

        // The box spans the config radius on x and z but a fixed 9 layers on y; radius 8 gives 17
        // × 17 × 9 = 2601 block reads per pass.
        int radius = FreshBlocksConfig.INSTANCE.furnaceSmokeScanRadius;
        BlockPos center = mc.player.blockPosition();
        // One failing lookup or invoke ends the whole pass; the remaining positions wait for the
        // next interval.
        try {
            for (int x = -radius; x <= radius; x++) {
                for (int y = -4; y <= 4; y++) {
                    for (int z = -radius; z <= radius; z++) {
                        BlockPos pos = center.offset(x, y, z);
                        BlockState state = mc.level.getBlockState(pos);
                        if (!isLitFurnaceLike(state)) continue;
                        if (invokeBoolean(IS_WITHIN_DISTANCE, mc, pos)) {
                            SPAWN_SMOKE.invoke(null, mc, pos, state);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            // Smoke is optional; failures are ignored.
        }
    }

    private static boolean isLitFurnaceLike(BlockState state) {
        try {
            return state != null
                    && state.getBlock() instanceof AbstractFurnaceBlock
                    && state.hasProperty(AbstractFurnaceBlock.LIT)
                    && Boolean.TRUE.equals(state.getValue(AbstractFurnaceBlock.LIT));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Method find(String name, Class<?>... parameters) {
        try {
            Method method = BlockAnimationRuntime.class.getDeclaredMethod(name, parameters);
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A null or non-Boolean result and any invoke failure all count as false.
     */
    private static boolean invokeBoolean(Method method, Object... args) {
        try {
            return Boolean.TRUE.equals(method.invoke(null, args));
        } catch (Throwable ignored) {
            return false;
        }
    }

}
