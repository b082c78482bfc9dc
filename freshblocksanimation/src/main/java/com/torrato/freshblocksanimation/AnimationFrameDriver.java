/*
 * Drives frame-rate animation updates by calling BlockAnimationRuntime.fba$frameUpdate through
 * reflection. initialize registers a dynamic proxy listener on Fabric's
 * LevelRenderEvents.START_MAIN event, and each render callback goes through onRenderFrame, which
 * adds elapsed nanoseconds to an accumulator and dispatches an update once it reaches one interval
 * at the configured FPS. onClientTick forwards to the update only while the render driver is
 * inactive and the update handle is set. Either path sets frameUpdate to null after a failed
 * invocation, which stops both.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.fabricmc.fabric.api.event.Event;

/**
 * High-frequency animation driver.
 *
 * <p>Visual-only placement animation frames are dispatched from the renderer,
 * capped by the configured animation FPS. When the render event cannot be
 * registered, frames are driven from the client tick instead.
 */
public final class AnimationFrameDriver {
    private AnimationFrameDriver() {
    }

    /**
     * Set true on both success and failure, so a failed registration is never retried.
     */
    private static volatile boolean initialized;
    private static volatile boolean renderFrameDriverActive;
    private static volatile long lastRenderFrameNanos;
    private static volatile double renderFrameAccumulatorNanos;
    /**
     * Handles are assigned only after the event listener is registered; frameUpdate is cleared
     * again after any failed call.
     */
    private static Method minecraftGetInstance;
    private static Method frameUpdate;

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        AnimationFrameSettings.initialize();

        try {
            Class<?> levelRenderEvents = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents");
            Class<?> startMain = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents$StartMain");
            Object event = levelRenderEvents.getField("START_MAIN").get(null);

            // The proxy handles the listener's startMain plus toString, hashCode and equals, using
            // identity for the last two; any other call returns null.
            Object listener = Proxy.newProxyInstance(
                    startMain.getClassLoader(),
                    new Class<?>[]{startMain},
                    (proxy, method, args) -> {
                        if ("startMain".equals(method.getName())) {
                            onRenderFrame();
                            return null;
                        }
                        if ("toString".equals(method.getName())) {
                            return "FBA AnimationFrameDriver";
                        }
                        if ("hashCode".equals(method.getName())) {
                            return System.identityHashCode(proxy);
                        }
                        if ("equals".equals(method.getName())) {
                            return proxy == (args == null ? null : args[0]);
                        }
                        return null;
                    }
            );

            // Looked up with an Object parameter because Event.register takes the erased generic
            // type.
            Method register = Event.class.getMethod("register", Object.class);
            register.invoke(event, listener);

            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");
            minecraftGetInstance = minecraftClass.getMethod("getInstance");
            Class<?> runtime = Class.forName("com.torrato.freshblocksanimation.BlockAnimationRuntime");
            frameUpdate = runtime.getMethod("fba$frameUpdate", minecraftClass);

            // Reached only when every lookup above succeeded, so a failure at any step leaves the
            // render driver inactive.
            renderFrameDriverActive = true;
            initialized = true;
            System.out.println("[FBA frames] Render-frame animation driver enabled; target="
                    + AnimationFrameSettings.getFps() + " FPS");
        } catch (Throwable t) {
            renderFrameDriverActive = false;
            initialized = true;
            System.err.println("[FBA frames] Could not register render-frame driver; using 20 TPS fallback: " + t);
        }
    }

    /** Fallback when Fabric rendering events are unavailable. */
    public static void onClientTick(Object minecraft) {
        if (!initialized) {
            initialize();
        }
        // Skips while the render driver is active so the two paths never both advance frames.
        if (renderFrameDriverActive || minecraft == null || frameUpdate == null) {
            return;
        }
        try {
            frameUpdate.invoke(null, minecraft);
        } catch (Throwable t) {
            frameUpdate = null;
            System.err.println("[FBA frames] Tick fallback disabled after failure: " + t);
        }
    }

    private static void onRenderFrame() {
        // Reads each shared handle once, so a concurrent nulling of frameUpdate cannot take effect
        // between the check and the call.
        Method update = frameUpdate;
        Method getInstance = minecraftGetInstance;
        if (update == null || getInstance == null) {
            return;
        }

        long now = System.nanoTime();
        // Target frame interval in nanoseconds, e.g. 60 FPS gives about 16,666,667 ns.
        double interval = 1_000_000_000.0 / Math.max(1, AnimationFrameSettings.getFps());
        long lastFrame = lastRenderFrameNanos;
        if (lastFrame == 0L) {
            lastRenderFrameNanos = now;
            renderFrameAccumulatorNanos = interval; // dispatch the first visible frame immediately
        } else {
            long elapsed = now - lastFrame;
            lastRenderFrameNanos = now;
            // Negative gaps or gaps over 250 ms count as zero, so a pause does not leave a large
            // backlog in the accumulator.
            if (elapsed < 0L || elapsed > 250_000_000L) {
                elapsed = 0L; // resume / unpause guard
            }
            renderFrameAccumulatorNanos += elapsed;
        }

        // A 1 ns epsilon prevents < 1 FPS loss from floating-point remainder jitter.
        if (renderFrameAccumulatorNanos + 1.0 < interval) {
            return;
        }
        // Keeps the remainder rather than resetting it: at 60 FPS with 10 ms frames, the second
        // frame reaches 20 ms, dispatches, and carries about 3.33 ms forward; however large the
        // backlog, only one update runs per call.
        renderFrameAccumulatorNanos %= interval;

        try {
            Object minecraft = getInstance.invoke(null);
            update.invoke(null, minecraft);
        } catch (Throwable t) {
            frameUpdate = null;
            System.err.println("[FBA frames] Frame update disabled after runtime failure: " + t);
        }
    }
}
