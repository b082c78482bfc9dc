/*
 * Hides a block in the client world by writing an invisible placeholder state at its position, and
 * later puts the intended state back. It reaches the level's getBlockState and setBlock only
 * through reflection. The object passed as level must carry a field named level holding the actual
 * world, which levelOf reads before each access. Writes made here raise a per-thread depth
 * counter, which isInternalBlockUpdate exposes so world hooks can ignore them. Placeholder states
 * are read once from two static fields of the runtime class, and level methods are cached per
 * level class.
 */
package com.torrato.freshblocksanimation.placement;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection-only client world-state access used to hide and restore placed blocks.
 * Level methods are resolved at runtime from the level's class.
 */
public final class BlockStateHandoff {
    private static final ThreadLocal<Integer> INTERNAL_DEPTH = ThreadLocal.withInitial(() -> 0);
    private static final Map<Class<?>, LevelAccess> LEVEL_ACCESS = new ConcurrentHashMap<>();
    /**
     * If the runtime fields cannot be read, both stay null while hiddenResolved is still set. Hide
     * and restore then return false on every later call.
     */
    private static volatile Object collisionHiddenState;
    private static volatile Object noCollisionHiddenState;
    private static volatile boolean hiddenResolved;

    private BlockStateHandoff() {
    }

    public static boolean isInternalBlockUpdate() {
        return INTERNAL_DEPTH.get() > 0;
    }

    /**
     * Returns false for a null level or position, for mode NONE, or when no placeholder exists.
     * Otherwise it returns the result of the write.
     */
    public static boolean hide(Object level, Object targetPos, PlacementOwnership.HideMode mode) {
        Object hidden = hiddenState(mode);
        if (level == null || targetPos == null || hidden == null) return false;
        return setBlock(level, targetPos, hidden);
    }

    public static boolean restore(Object level, PlacementOwnership ownership) {
        if (level == null || ownership == null || ownership.position() == null) return false;
        Object hidden = hiddenState(ownership.hideMode());
        if (hidden == null || ownership.hideMode() == PlacementOwnership.HideMode.NONE) return false;
        try {
            Object actualLevel = levelOf(level);
            if (actualLevel == null) return false;
            Object current = LEVEL_ACCESS.computeIfAbsent(actualLevel.getClass(), BlockStateHandoff::resolveLevelAccessUnchecked)
                    .getBlockState.invoke(actualLevel, ownership.position());
            // Puts the intended state back only while the placeholder is still there. If anything
            // else has written the position since, it is left as it is and false is returned.
            if (current == null || !current.equals(hidden)) return false;
            return setBlock(level, ownership.position(), ownership.intendedState());
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static Object currentState(Object level, Object pos) {
        if (level == null || pos == null) return null;
        try {
            Object actualLevel = levelOf(level);
            if (actualLevel == null) return null;
            return LEVEL_ACCESS.computeIfAbsent(actualLevel.getClass(), BlockStateHandoff::resolveLevelAccessUnchecked)
                    .getBlockState.invoke(actualLevel, pos);
        } catch (Throwable ignored) {
            return null;
        }
    }

    public static boolean isHiddenState(Object state, PlacementOwnership.HideMode mode) {
        Object hidden = hiddenState(mode);
        return state != null && hidden != null && state.equals(hidden);
    }

    /**
     * Writes with flags value 18. The depth counter is raised before the level is resolved, so
     * every reflective step here counts as an internal update.
     */
    private static boolean setBlock(Object level, Object pos, Object state) {
        if (state == null) return false;
        int previous = INTERNAL_DEPTH.get();
        INTERNAL_DEPTH.set(previous + 1);
        try {
            Object actualLevel = levelOf(level);
            if (actualLevel == null) return false;
            Object result = LEVEL_ACCESS.computeIfAbsent(actualLevel.getClass(), BlockStateHandoff::resolveLevelAccessUnchecked)
                    .setBlock.invoke(actualLevel, pos, state, 18);
            // A Boolean result is passed through; any other result, null included, counts as
            // success.
            return !(result instanceof Boolean value) || value;
        } catch (Throwable ignored) {
            return false;
        } finally {
            // Restores the outer depth and removes the thread-local entry once the outermost write
            // ends. For example, previous 0 is raised to 1 and then removed.
            if (previous == 0) INTERNAL_DEPTH.remove(); else INTERNAL_DEPTH.set(previous);
        }
    }

    /**
     * Tries a public field named level first, which may be inherited, then a declared field on the
     * exact class. A missing field throws, and callers turn that into null or false.
     */
    private static Object levelOf(Object wrapperOrLevel) throws Exception {
        Field field;
        Class<?> type = wrapperOrLevel.getClass();
        try {
            field = type.getField("level");
        } catch (NoSuchFieldException ignored) {
            field = type.getDeclaredField("level");
            field.setAccessible(true);
        }
        return field.get(wrapperOrLevel);
    }

    private static Object hiddenState(PlacementOwnership.HideMode mode) {
        if (mode == null || mode == PlacementOwnership.HideMode.NONE) return null;
        resolveHiddenStates();
        return mode == PlacementOwnership.HideMode.BARRIER ? collisionHiddenState : noCollisionHiddenState;
    }

    private static void resolveHiddenStates() {
        if (hiddenResolved) return;
        synchronized (BlockStateHandoff.class) {
            if (hiddenResolved) return;
            try {
                Class<?> renderEvents = Class.forName("com.torrato.freshblocksanimation.BlockAnimationRuntime");
                Field collision = renderEvents.getDeclaredField("INVISIBLE_COLLISION_STATE");
                collision.setAccessible(true);
                collisionHiddenState = collision.get(null);
                Field noCollision = renderEvents.getDeclaredField("INVISIBLE_NO_COLLISION_STATE");
                noCollision.setAccessible(true);
                noCollisionHiddenState = noCollision.get(null);
            } catch (Throwable ignored) {
                collisionHiddenState = null;
                noCollisionHiddenState = null;
            }
            hiddenResolved = true;
        }
    }

    /**
     * Wraps lookup failures in an unchecked exception so the method can serve as the
     * computeIfAbsent function. Nothing is cached on failure, and the caller's catch returns false
     * or null.
     */
    private static LevelAccess resolveLevelAccessUnchecked(Class<?> type) {
        try {
            return resolveLevelAccess(type);
        } catch (Throwable error) {
            throw new IllegalStateException("Cannot resolve ClientLevel handoff methods", error);
        }
    }

    private static LevelAccess resolveLevelAccess(Class<?> type) throws Exception {
        Method getBlockState = null;
        Method setBlock = null;
        // Scans public methods, inherited ones included. If several methods match a name and
        // shape, the last one seen is kept.
        for (Method method : type.getMethods()) {
            if (method.getName().equals("getBlockState") && method.getParameterCount() == 1) {
                getBlockState = method;
            } else if (method.getName().equals("setBlock") && method.getParameterCount() == 3
                    && method.getParameterTypes()[2] == int.class) {
                setBlock = method;
            }
        }
        if (getBlockState == null) throw new NoSuchMethodException("getBlockState(1 arg)");
        if (setBlock == null) throw new NoSuchMethodException("setBlock(pos,state,int)");
        return new LevelAccess(getBlockState, setBlock);
    }

    private record LevelAccess(Method getBlockState, Method setBlock) {
    }
}
