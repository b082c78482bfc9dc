/*
 * Decides whether a change from one block state to another should be animated as a placement,
 * working only through reflection and the states' text forms. A change within the same block
 * counts only when it is a snow layer whose layer count grows. A snow layer replaced by any
 * non-air state counts directly. Every other case, and any reflection failure in those checks,
 * goes to the resolver class's two-argument canAnimatePlacement. Reflected methods are cached in
 * volatile static fields and looked up again when a state's class does not fit the cached one.
 */
package com.torrato.freshblocksanimation.compat;

import java.lang.reflect.Method;
import java.util.Locale;

public final class PlacementEventPolicy {
    /**
     * These cached lookups are shared by all callers and are replaced whenever a state is not an
     * instance of the cached method's declaring class.
     */
    private static volatile Method getBlockMethod;
    private static volatile Method isAirMethod;
    private static volatile Method resolverMethod;

    private PlacementEventPolicy() {
    }

    public static boolean canAnimatePlacement(Object oldState, Object newState) {
        if (oldState == null || newState == null) {
            return false;
        }

        try {
            Object oldBlock = getBlock(oldState);
            Object newBlock = getBlock(newState);

            if (oldBlock != null && oldBlock == newBlock) {
                if (isSnowLayer(oldBlock)) {
                    int oldLayers = snowLayers(oldState);
                    int newLayers = snowLayers(newState);
                    // Example: layers=2 to layers=3 gives true, while 3 to 3, or an old count of
                    // -1 from a failed parse, gives false.
                    return oldLayers >= 0 && newLayers > oldLayers;
                }
                return false;
            }

            // A snow layer replaced by any other non-air block is animated without asking the
            // resolver.
            if (isSnowLayer(oldBlock) && !isAir(newState)) {
                return true;
            }
        } catch (Throwable ignored) {
            // Fall through to the original resolver if more specialized reflection fails.
        }

        try {
            Method method = resolverMethod;
            // The resolver method is looked up once. If no match is found, the cache stays null,
            // the search repeats on the next call, and each call returns false.
            if (method == null) {
                Class<?> resolver = Class.forName("com.torrato.freshblocksanimation.BlockAnimationResolver");
                for (Method candidate : resolver.getMethods()) {
                    if (candidate.getName().equals("canAnimatePlacement") && candidate.getParameterCount() == 2) {
                        candidate.setAccessible(true);
                        method = candidate;
                        resolverMethod = method;
                        break;
                    }
                }
            }
            // Only a Boolean TRUE result counts; null, any other value or any exception gives
            // false.
            return method != null && Boolean.TRUE.equals(method.invoke(null, oldState, newState));
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object getBlock(Object state) throws Exception {
        Method method = getBlockMethod;
        if (method == null || !method.getDeclaringClass().isInstance(state)) {
            method = state.getClass().getMethod("getBlock");
            method.setAccessible(true);
            getBlockMethod = method;
        }
        return method.invoke(state);
    }

    private static boolean isAir(Object state) throws Exception {
        Method method = isAirMethod;
        if (method == null || !method.getDeclaringClass().isInstance(state)) {
            method = state.getClass().getMethod("isAir");
            method.setAccessible(true);
            isAirMethod = method;
        }
        return Boolean.TRUE.equals(method.invoke(state));
    }

    private static int snowLayers(Object state) {
        if (state == null) {
            return -1;
        }
        // Reads the count from the state's text form, so text containing layers=5] parses as 5. A
        // missing marker, or no digits after it, yields -1.
        String text = String.valueOf(state).toLowerCase(Locale.ROOT);
        int marker = text.indexOf("layers=");
        if (marker < 0) {
            return -1;
        }
        int start = marker + "layers=".length();
        int end = start;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        try {
            return Integer.parseInt(text.substring(start, end));
        } catch (Throwable ignored) {
            return -1;
        }
    }

    private static boolean isSnowLayer(Object block) {
        if (block == null) {
            return false;
        }
        String className = block.getClass().getName();
        // Matched first by a class-name suffix, then by text form: the text must contain the snow
        // id without being a snow block, or mention snow_layer.
        if (className.endsWith("SnowLayerBlock")) {
            return true;
        }
        String text = String.valueOf(block).toLowerCase(Locale.ROOT);
        return (text.contains("minecraft:snow") && !text.contains("snow_block")) || text.contains("snow_layer");
    }
}
