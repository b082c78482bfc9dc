/*
 * Turns the client's jukebox start and stop level events into a pulse animation on the jukebox
 * block by calling two methods of BlockAnimationRuntime through reflection. Both methods are
 * looked up once when the class loads, matched only by name and parameter count; if one cannot be
 * found its field stays null and that half of the feature does nothing. onLevelEvent checks both
 * config flags before it looks at the event type. Each kind of successful call logs one line the
 * first time it happens.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class JukeboxLevelEventBridge {
    private static final int JUKEBOX_START = 1010;
    private static final int JUKEBOX_STOP = 1011;

    /**
     * Null when BlockAnimationRuntime declares no startOrRefreshInteraction with four parameters,
     * and start events are then dropped.
     */
    private static final Method START_OR_REFRESH = findRuntimeMethod("startOrRefreshInteraction", 4);

    private static final Method REMOVE_INTERACTION = findRuntimeMethod("removeInteraction", 2);
    /**
     * Set after the first successful call, so each log line normally prints once per run.
     */
    private static volatile boolean loggedStart;
    private static volatile boolean loggedStop;

    private JukeboxLevelEventBridge() {
    }

    public static void onLevelEvent(ClientLevel level, int type, BlockPos pos, int data) {
        if (level == null || pos == null || !FreshBlocksConfig.INSTANCE.enabled || !FreshBlocksConfig.INSTANCE.jukeboxPulseEnabled) {
            return;
        }

        if (type == JUKEBOX_START) {
            Minecraft client = Minecraft.getInstance();
            if (client == null || client.level == null) {
                return;
            }

            // The block at the event position is read so the pulse starts only when a jukebox is
            // actually there; any other block ends the call.
            BlockState state = level.getBlockState(pos);
            if (state == null || !state.is(Blocks.JUKEBOX)) {
                return;
            }

            if (START_OR_REFRESH != null) {
                try {
                    // pos.immutable() gives the runtime a position that cannot change after this
                    // call, even if the caller reuses a mutable one.
                    START_OR_REFRESH.invoke(null, client, pos.immutable(), state, InteractionAnimationType.JUKEBOX_PULSE);
                    if (!loggedStart) {
                        loggedStart = true;
                        System.out.println("[FBA 1.3.3.3] Jukebox START level-event pulse active");
                    }
                } catch (Throwable ignored) {
                    // Visual-only feature; failures are ignored.
                }
            }
            return;
        }

        // Unlike start, stop checks neither the block nor the client, so it also clears a pulse
        // after the jukebox has been replaced.
        if (type == JUKEBOX_STOP && REMOVE_INTERACTION != null) {
            try {
                REMOVE_INTERACTION.invoke(null, pos.immutable(), InteractionAnimationType.JUKEBOX_PULSE);
                if (!loggedStop) {
                    loggedStop = true;
                    System.out.println("[FBA 1.3.3.3] Jukebox STOP level-event pulse active");
                }
            } catch (Throwable ignored) {
                // Visual-only feature; failures are ignored.
            }
        }
    }

    /**
     * Scans only methods declared directly on BlockAnimationRuntime, private ones included, and
     * returns the first whose name and parameter count match, so overloads with equal counts are
     * not told apart. setAccessible allows private methods to be invoked, and any reflection
     * failure returns null instead of breaking class initialisation.
     */
    private static Method findRuntimeMethod(String name, int parameterCount) {
        try {
            for (Method method : BlockAnimationRuntime.class.getDeclaredMethods()) {
                if (!method.getName().equals(name)) {
                    continue;
                }
                if (method.getParameterCount() == parameterCount) {
                    method.setAccessible(true);
                    return method;
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

}
