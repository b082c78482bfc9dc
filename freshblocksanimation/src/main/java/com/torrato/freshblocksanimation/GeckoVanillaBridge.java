/*
 * Runs a single reflective check for the GeckoLib classes, the renderer constructor and a
 * performRenderPass method, then caches whether it passed along with a status message. initialize
 * does the work under the class lock. isReady and status call initialize on first use and
 * afterwards read the cached fields. Any failure is caught, reduced to its root cause for the
 * status text, and reported as not ready.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Method;

/**
 * Checks that the GeckoLib 5 API surface the mod relies on is present. Rendering itself stays with
 * the vanilla BlockDisplay path.
 */
public final class GeckoVanillaBridge {
    /**
     * These are volatile so that isReady and status can read them without the lock once initialize
     * has written them.
     */
    private static volatile boolean initialized;
    private static volatile boolean ready;
    private static volatile String status = "not initialized";

    private GeckoVanillaBridge() {
    }

    public static synchronized boolean initialize() {
        // A finished check is never rerun, whether it passed or failed, so a failure stays cached.
        if (initialized) return ready;
        try {
            ClassLoader loader = GeckoVanillaBridge.class.getClassLoader();
            Class<?> animatable = required(loader, "com.geckolib.animatable.GeoAnimatable");
            Class<?> model = required(loader, "com.geckolib.model.GeoModel");
            Class<?> objectRenderer = required(loader, "com.geckolib.renderer.GeoObjectRenderer");
            Class<?> baseRenderer = required(loader, "com.geckolib.renderer.base.GeoRenderer");
            required(loader, "com.geckolib.util.GeckoLibUtil");

            // Verify the renderer constructor and the render-pass entry point, so an incompatible
            // GeckoLib fails here instead of at draw time.
            objectRenderer.getConstructor(model);
            // Only the method name is matched, whatever its parameters; GeoRenderer is searched
            // only when GeoObjectRenderer's public methods lack the name.
            boolean hasPerformRenderPass = false;
            for (Method method : objectRenderer.getMethods()) {
                if (method.getName().equals("performRenderPass")) {
                    hasPerformRenderPass = true;
                    break;
                }
            }
            if (!hasPerformRenderPass) {
                for (Method method : baseRenderer.getMethods()) {
                    if (method.getName().equals("performRenderPass")) {
                        hasPerformRenderPass = true;
                        break;
                    }
                }
            }
            if (!hasPerformRenderPass) throw new NoSuchMethodException("GeoRenderer.performRenderPass");
            if (!animatable.isInterface()) throw new IllegalStateException("GeoAnimatable is not an interface");

            ready = true;
            status = "GeckoLib 5 motion API ready; vanilla BlockDisplay rendering retained";
            System.out.println("[FBA Gecko] " + status);
        } catch (Throwable error) {
            ready = false;
            Throwable cause = rootCause(error);
            // Example status: "ClassNotFoundException: com.geckolib.model.GeoModel" when that
            // class is missing; a cause with no message gives just the class name.
            status = cause.getClass().getSimpleName() + (cause.getMessage() == null ? "" : ": " + cause.getMessage());
            System.err.println("[FBA Gecko] Compatibility check failed: " + status);
        }
        // Set once the check is done, so isReady and status wait for its result.
        initialized = true;
        return ready;
    }

    private static Class<?> required(ClassLoader loader, String name) throws ClassNotFoundException {
        // Passing false loads the class without running its static initializers.
        return Class.forName(name, false, loader);
    }

    private static Throwable rootCause(Throwable error) {
        Throwable cursor = error;
        // Stops at a cause that is null or that points back to the same throwable.
        while (cursor.getCause() != null && cursor.getCause() != cursor) {
            cursor = cursor.getCause();
        }
        return cursor;
    }

    public static boolean isReady() {
        return initialized ? ready : initialize();
    }

    public static String status() {
        if (!initialized) initialize();
        return status;
    }
}
