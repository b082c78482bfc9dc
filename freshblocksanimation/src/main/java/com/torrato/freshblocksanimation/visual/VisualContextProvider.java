/*
 * Keeps one AnimationContext per client animation and lets renderers reach it from the animation,
 * from its display or shadowDisplay visual, or from its block position. bind and refreshState
 * snapshot the animation's public fields through capture, deriving base position, seed, lighting,
 * render shape and composite info, then index the visuals and position through bindVisuals.
 * Lookups by visual or position follow weak references back to the animation and bind it on
 * demand. release drops one animation's entries, and clear drops all of them. All public access to
 * the maps goes through synchronized methods, since WeakHashMap is not thread-safe.
 */
package com.torrato.freshblocksanimation.visual;

import com.torrato.freshblocksanimation.runtime.AnimationContext;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Единственная точка доступа к {@link AnimationContext} для любого renderer'а.
 *
 * <p>Renderer спрашивает тут по экземпляру визуальной сущности / анимации, а не
 * лезет в сырые поля {@code display}, {@code state}, {@code pos}. Контекст
 * снимается из client-анимации через рефлексию.
 */
public final class VisualContextProvider {
    /**
     * Keys are weak, so an entry disappears once its key is otherwise unreachable. Lookups use
     * equals and hashCode, so equal positions share one slot and the later binding wins. An
     * animation holds its own display and pos, so the two maps keyed by them hold it weakly.
     */
    private static final Map<Object, AnimationContext> BY_ANIMATION = new WeakHashMap<>();
    private static final Map<Object, WeakReference<Object>> ANIMATION_BY_VISUAL = new WeakHashMap<>();
    private static final Map<Object, WeakReference<Object>> ANIMATION_BY_POSITION = new WeakHashMap<>();

    private VisualContextProvider() {
    }

    /**
     * Returns a stored context as is, so only the first call captures fields and indexes visuals.
     */
    public static synchronized AnimationContext bind(Object clientAnimation) {
        if (clientAnimation == null) {
            return null;
        }
        AnimationContext existing = BY_ANIMATION.get(clientAnimation);
        if (existing != null) {
            return existing;
        }
        AnimationContext created = capture(clientAnimation, null);
        BY_ANIMATION.put(clientAnimation, created);
        bindVisuals(clientAnimation);
        return created;
    }

    /**
     * Always re-captures, using nextBlockState instead of the state field when it is non-null. It
     * then refreshes the existing context in place, so anyone holding that AnimationContext sees
     * the new state, base position, lighting, seed, shape, composite info and environment. With no
     * prior context, the fresh capture is stored instead. Visuals are re-indexed each time.
     */
    public static synchronized AnimationContext refreshState(Object clientAnimation, Object nextBlockState) {
        if (clientAnimation == null) {
            return null;
        }
        AnimationContext updated = capture(clientAnimation, nextBlockState);
        AnimationContext existing = BY_ANIMATION.get(clientAnimation);
        if (existing == null) {
            existing = updated;
            BY_ANIMATION.put(clientAnimation, existing);
        } else {
            existing.refresh(
                    updated.blockState(),
                    updated.basePosition(),
                    updated.lighting(),
                    updated.randomSeed(),
                    updated.renderShape(),
                    updated.compositeInfo(),
                    updated.environment());
        }
        bindVisuals(clientAnimation);
        return existing;
    }

    /**
     * Falls back to bind, so a context is created on first request. The nested synchronized call
     * is reentrant.
     */
    public static synchronized AnimationContext context(Object clientAnimation) {
        if (clientAnimation == null) {
            return null;
        }
        AnimationContext existing = BY_ANIMATION.get(clientAnimation);
        return existing != null ? existing : bind(clientAnimation);
    }

    /**
     * A visual that was never bound, or whose animation has been collected, yields null instead of
     * creating a context.
     */
    public static synchronized AnimationContext contextForVisual(Object visual) {
        Object clientAnimation = referent(ANIMATION_BY_VISUAL.get(visual));
        return clientAnimation == null ? null : context(clientAnimation);
    }

    public static synchronized Object animationForVisual(Object visual) {
        return visual == null ? null : referent(ANIMATION_BY_VISUAL.get(visual));
    }

    public static Object basePosition(Object clientAnimation) {
        AnimationContext ctx = context(clientAnimation);
        return ctx == null ? null : ctx.basePosition();
    }

    /**
     * Returns the offset-adjusted base position held in the context, not the block position passed
     * in.
     */
    public static synchronized Object basePositionForPosition(Object blockPosition) {
        Object clientAnimation = referent(ANIMATION_BY_POSITION.get(blockPosition));
        AnimationContext ctx = clientAnimation == null ? null : context(clientAnimation);
        return ctx == null ? null : ctx.basePosition();
    }

    /**
     * 0 stands both for no context and for a seed that could not be resolved.
     */
    public static long randomSeed(Object clientAnimation) {
        AnimationContext ctx = context(clientAnimation);
        return ctx == null ? 0L : ctx.randomSeed();
    }

    /**
     * Index entries are removed only when their referent is this exact animation. Entries whose
     * referent was already collected remain until their keys are collected.
     */
    public static synchronized void release(Object clientAnimation) {
        if (clientAnimation == null) {
            return;
        }
        BY_ANIMATION.remove(clientAnimation);
        ANIMATION_BY_VISUAL.entrySet().removeIf(entry -> entry.getValue().get() == clientAnimation);
        ANIMATION_BY_POSITION.entrySet().removeIf(entry -> entry.getValue().get() == clientAnimation);
    }

    public static synchronized void clear() {
        BY_ANIMATION.clear();
        ANIMATION_BY_VISUAL.clear();
        ANIMATION_BY_POSITION.clear();
    }

    /**
     * Counts contexts only, not visual or position entries. The count can drop as weak keys are
     * collected.
     */
    public static synchronized int activeCount() {
        return BY_ANIMATION.size();
    }

    /**
     * Missing public pos, state or direction fields send the whole capture to the fallback. The
     * fallback keeps only nextBlockState, with seed 0, render shape unknown, NONE and an empty
     * environment. A missing display only leaves world null. Each derived value handles its own
     * failure, so a state without getSeed still gets a context with seed 0.
     */
    private static AnimationContext capture(Object clientAnimation, Object nextBlockState) {
        try {
            Object pos = field(clientAnimation, "pos");
            Object state = nextBlockState != null ? nextBlockState : field(clientAnimation, "state");
            Object facing = field(clientAnimation, "direction");
            Object display = fieldOrNull(clientAnimation, "display");
            Object world = worldOf(display);

            Object basePosition = resolveBasePosition(pos, state);
            long seed = resolveSeed(state, pos);
            Object lighting = LightingResolver.resolve(world, pos);
            String renderShape = resolveRenderShape(state);
            CompositeBlockResolver.CompositeInfo composite = CompositeBlockResolver.resolve(state);

            // Flag and number fields the animation lacks are stored as false or 0, so every key is
            // present even for partial animations.
            Map<String, Object> environment = new LinkedHashMap<>();
            environment.put("world", world);
            environment.put("worldClass", world == null ? null : world.getClass().getName());
            environment.put("blockClass", blockClass(state));
            environment.put("usesBarrier", booleanField(clientAnimation, "usesBarrier"));
            environment.put("usesNoCollisionHide", booleanField(clientAnimation, "usesNoCollisionHide"));
            environment.put("throwPlacement", booleanField(clientAnimation, "throwPlacement"));
            environment.put("placementDistance", numberField(clientAnimation, "placementDistance"));

            return new AnimationContext(pos, state, facing, basePosition, lighting, seed, renderShape, composite, environment);
        } catch (Throwable ignored) {
            return new AnimationContext(
                    null,
                    nextBlockState,
                    null,
                    null,
                    null,
                    0L,
                    "unknown",
                    CompositeBlockResolver.CompositeInfo.NONE,
                    Map.of()
            );
        }
    }

    /**
     * Only non-null fields are indexed. put replaces any animation previously mapped from an equal
     * key.
     */
    private static void bindVisuals(Object clientAnimation) {
        Object display = fieldOrNull(clientAnimation, "display");
        Object shadowDisplay = fieldOrNull(clientAnimation, "shadowDisplay");
        Object pos = fieldOrNull(clientAnimation, "pos");
        if (display != null) {
            ANIMATION_BY_VISUAL.put(display, new WeakReference<>(clientAnimation));
        }
        if (shadowDisplay != null) {
            ANIMATION_BY_VISUAL.put(shadowDisplay, new WeakReference<>(clientAnimation));
        }
        if (pos != null) {
            ANIMATION_BY_POSITION.put(pos, new WeakReference<>(clientAnimation));
        }
    }

    private static Object referent(WeakReference<Object> reference) {
        return reference == null ? null : reference.get();
    }

    /**
     * Turns the block position into a Vec3 at its lower corner, loading Vec3 through the
     * position's class loader, then adds state.getOffset(pos) when present. For example, block (2,
     * 64, -5) with offset (0.25, 0, -0.1) gives (2.25, 64, -5.1). With no state or offset the
     * corner is returned; without atLowerCornerOf the result is null.
     */
    private static Object resolveBasePosition(Object pos, Object state) {
        if (pos == null) {
            return null;
        }
        try {
            Class<?> vec3 = Class.forName("net.minecraft.world.phys.Vec3", true, pos.getClass().getClassLoader());
            Object base = null;
            for (Method m : vec3.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) && m.getName().equals("atLowerCornerOf")
                        && m.getParameterCount() == 1 && m.getParameterTypes()[0].isInstance(pos)) {
                    base = m.invoke(null, pos);
                    break;
                }
            }
            if (base == null || state == null) {
                return base;
            }
            Method getOffset = null;
            for (Method m : state.getClass().getMethods()) {
                if (m.getName().equals("getOffset") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(pos)) {
                    getOffset = m;
                    break;
                }
            }
            if (getOffset == null) {
                return base;
            }
            Object offset = getOffset.invoke(state, pos);
            if (offset == null) {
                return base;
            }
            for (Method m : base.getClass().getMethods()) {
                if (m.getName().equals("add") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(offset)) {
                    return m.invoke(base, offset);
                }
            }
            return base;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Uses the first getSeed overload that accepts the position and widens any Number to long.
     * Anything else gives 0.
     */
    private static long resolveSeed(Object state, Object pos) {
        if (state == null || pos == null) {
            return 0L;
        }
        try {
            for (Method m : state.getClass().getMethods()) {
                if (m.getName().equals("getSeed") && m.getParameterCount() == 1
                        && m.getParameterTypes()[0].isInstance(pos)) {
                    Object seed = m.invoke(state, pos);
                    return seed instanceof Number n ? n.longValue() : 0L;
                }
            }
            return 0L;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Uses String.valueOf, so an enum result shows its toString and a null result the text null.
     * Errors give unknown.
     */
    private static String resolveRenderShape(Object state) {
        if (state == null) {
            return "unknown";
        }
        try {
            Method m = state.getClass().getMethod("getRenderShape");
            Object result = m.invoke(state);
            return String.valueOf(result);
        } catch (Throwable ignored) {
            return "unknown";
        }
    }

    /**
     * Returns the fully qualified class name, unlike CompositeBlockResolver, which matches on the
     * simple name.
     */
    private static String blockClass(Object state) {
        if (state == null) {
            return null;
        }
        try {
            Method m = state.getClass().getMethod("getBlock");
            Object block = m.invoke(state);
            return block == null ? null : block.getClass().getName();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries public no-argument level or getCommandSenderWorld methods first and takes the first
     * non-null result. Otherwise it walks up the superclasses for a declared level field and
     * returns its value from the first class that has one, even if that value is null.
     */
    private static Object worldOf(Object display) {
        if (display == null) {
            return null;
        }
        try {
            for (Method m : display.getClass().getMethods()) {
                if ((m.getName().equals("level") || m.getName().equals("getCommandSenderWorld"))
                        && m.getParameterCount() == 0) {
                    Object result = m.invoke(display);
                    if (result != null) {
                        return result;
                    }
                }
            }
        } catch (Throwable ignored) {
            // дальше пробуем поле level напрямую
        }
        Class<?> cursor = display.getClass();
        while (cursor != null) {
            try {
                Field f = cursor.getDeclaredField("level");
                f.setAccessible(true);
                return f.get(display);
            } catch (Throwable ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        return null;
    }

    /**
     * getField sees only public fields, including inherited ones. A missing field or a null target
     * throws.
     */
    private static Object field(Object target, String name) throws Exception {
        return target.getClass().getField(name).get(target);
    }

    private static Object fieldOrNull(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            return field(target, name);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Missing, inaccessible or non-boolean fields read as false.
     */
    private static boolean booleanField(Object target, String name) {
        try {
            return target.getClass().getField(name).getBoolean(target);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Missing or non-numeric values become the Integer 0, never null.
     */
    private static Number numberField(Object target, String name) {
        try {
            Object value = target.getClass().getField(name).get(target);
            return value instanceof Number n ? n : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }
}
