/*
 * Calls a static sampleEnvironmentBrightness(world, pos) on WorldLightingContext by reflection and
 * returns its result. It returns null for null inputs, when no method fits, or when the call
 * throws. resolveMethod finds the method once under double-checked locking, and a search that
 * finds nothing is cached as well.
 */
package com.torrato.freshblocksanimation.visual;

import java.lang.reflect.Method;

/**
 * Сэмплинг яркости окружения через WorldLightingContext по рефлексии.
 * Метод ищется один раз и кэшируется.
 */
public final class LightingResolver {
    private static volatile Method environmentBrightness;
    private static volatile boolean resolved;

    private LightingResolver() {
    }

    /** Текущая яркость в (world, pos) — либо null если сэмплинг недоступен. */
    public static Object resolve(Object world, Object worldPos) {
        if (world == null || worldPos == null) {
            return null;
        }
        try {
            Method method = resolveMethod(world, worldPos);
            return method == null ? null : method.invoke(null, world, worldPos);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Keeps the first method whose two parameter types accept the world and position of the first
     * call, and reuses that choice, or null, for all later arguments. If Class.forName throws,
     * resolved stays false and the next call retries.
     */
    private static Method resolveMethod(Object world, Object worldPos) throws Exception {
        if (resolved) {
            return environmentBrightness;
        }
        synchronized (LightingResolver.class) {
            if (resolved) {
                return environmentBrightness;
            }
            Class<?> lighting = Class.forName("com.torrato.freshblocksanimation.WorldLightingContext");
            for (Method m : lighting.getMethods()) {
                if (!m.getName().equals("sampleEnvironmentBrightness") || m.getParameterCount() != 2) {
                    continue;
                }
                Class<?>[] p = m.getParameterTypes();
                if (p[0].isInstance(world) && p[1].isInstance(worldPos)) {
                    environmentBrightness = m;
                    break;
                }
            }
            // environmentBrightness is written before the volatile resolved flag, so a reader that
            // sees resolved as true also sees the method.
            resolved = true;
        return environmentBrightness;
        }
    }
}
