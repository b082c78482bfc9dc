package com.torrato.freshblocksanimation;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Runs animation updates once per rendered frame through the Fabric START_MAIN level render event,
 * throttled to the configured FPS. If registration fails, client ticks run the updates instead.
 */
public final class AnimationFrameDriver {
    private static volatile boolean initialized;
    private static volatile boolean driverRegistered;
    private static volatile long lastRenderNanos;
    private static volatile double accumulatorNanos;
    private static Method minecraftGetInstance;
    private static Method frameUpdate;

    private AnimationFrameDriver() {
    }

    public static synchronized void initialize() {
        if (initialized) {
            return;
        }
        AnimationFrameSettings.initialize();
        try {
            // Registered reflectively so the mod still loads when the Fabric render event API is absent.
            Class<?> levelRenderEvents = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents");
            Class<?> startMainClass = Class.forName("net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents$StartMain");
            Object startMain = levelRenderEvents.getField("START_MAIN").get(null);
            // Object methods are answered here so the proxy behaves consistently when stored or
            // printed. Any other method returns null.
            Object callback = Proxy.newProxyInstance(startMainClass.getClassLoader(), new Class<?>[]{startMainClass}, (proxy, method, args) -> {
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
            });
            startMain.getClass().getMethod("register", Object.class).invoke(startMain, callback);
            Class<?> minecraftType = Class.forName("net.minecraft.client.Minecraft");
            minecraftGetInstance = minecraftType.getMethod("getInstance");
            frameUpdate = Class.forName("com.torrato.freshblocksanimation.BlockAnimationRuntime")
                    .getMethod("fba$frameUpdate", minecraftType);
            driverRegistered = true;
            initialized = true;
            System.out.println("[FBA frames] Render-frame animation driver enabled; target=" + AnimationFrameSettings.getFps() + " FPS");
        } catch (Throwable throwable) {
            driverRegistered = false;
            // Setting initialized on the failure path too means registration is tried once, not on
            // every tick.
            initialized = true;
            System.err.println("[FBA frames] Could not register render-frame driver; using 20 TPS fallback: " + throwable);
        }
    }

    public static void onClientTick(Object minecraft) {
        if (!initialized) {
            initialize();
        }
        // Once the render driver is registered, ticks do nothing, so updates never run on both
        // paths.
        if (driverRegistered || minecraft == null || frameUpdate == null) {
            return;
        }
        try {
            frameUpdate.invoke(null, minecraft);
        } catch (Throwable throwable) {
            // Nulling frameUpdate also stops the render-frame path, so one failure ends all
            // updates.
            frameUpdate = null;
            System.err.println("[FBA frames] Tick fallback disabled after failure: " + throwable);
        }
    }

    private static void onRenderFrame() {
        Method update = frameUpdate;
        Method getInstance = minecraftGetInstance;
        if (update == null || getInstance == null) {
            return;
        }
        long now = System.nanoTime();
        // The max guards against division by zero or a negative FPS setting. At 60 FPS the period
        // is about 16.67 ms.
        double framePeriod = 1_000_000_000.0D / Math.max(1, AnimationFrameSettings.getFps());
        long previous = lastRenderNanos;
        // On the first frame the accumulator starts at one full period, so an update runs right
        // away.
        if (previous == 0L) {
            lastRenderNanos = now;
            accumulatorNanos = framePeriod;
        } else {
            long elapsed = now - previous;
            lastRenderNanos = now;
            // Ignore clock jumps and long stalls so the animation does not skip ahead.
            if (elapsed < 0L || elapsed > 250_000_000L) {
                elapsed = 0L;
            }
            accumulatorNanos += elapsed;
        }
        // Throttle updates to the configured target FPS.
        if (accumulatorNanos + 1.0D < framePeriod) {
            return;
        }
        // The remainder is kept to hold the rhythm: at 60 FPS, 20 ms accumulated leaves about 3.33
        // ms toward the next update. At most one update runs per frame, however many periods have
        // built up.
        accumulatorNanos %= framePeriod;
        try {
            Object minecraft = getInstance.invoke(null);
            update.invoke(null, minecraft);
        } catch (Throwable throwable) {
            frameUpdate = null;
            System.err.println("[FBA frames] Frame update disabled after runtime failure: " + throwable);
        }
    }
}
