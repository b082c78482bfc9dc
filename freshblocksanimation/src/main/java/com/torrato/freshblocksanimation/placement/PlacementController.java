/*
 * Tracks which placement animation owns each block position and writes the real block back when
 * the animation finishes, reading and writing animation objects only through reflection on their
 * public fields and methods. claim takes a snapshot of an animation's position, state and hide
 * flags into a PlacementOwnership, which is indexed both by animation and by position and stamped
 * with a per-position generation count. restore writes the block back only while the animation is
 * still the position's current owner, and release or cancelExternal drop the indexes. Outside
 * block changes, whether reported through onExternalBlockSet or found by validateActiveAnimations,
 * either refresh the animation's state (same block) or cancel it (air or another block). The
 * ownership maps are guarded by the class lock, while the animations map comes from
 * BlockAnimationRuntime.getAnimations.
 */
package com.torrato.freshblocksanimation.placement;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class PlacementController {
    /**
     * Reflective handles resolved once per animation class. shadowDisplay and updateState are null
     * when the class has no public field or one-argument method by those names, while every other
     * member is required.
     */
    private record AnimationAccess(
            Field pos,
            Field state,
            Field usesBarrier,
            Field usesNoCollisionHide,
            Field realBlockRestored,
            Field display,
            Field shadowDisplay,
            Method updateState) {}

    /**
     * Keys are held weakly and the ownership holds its animation only through a WeakReference, so
     * an entry disappears once the animation is otherwise unreachable.
     */
    private static final Map<Object, PlacementOwnership> BY_ANIMATION = new WeakHashMap<>();
    /**
     * Maps a position to its current owner. A newer unrestored claim overwrites the older one, and
     * only release or clear removes entries.
     */
    private static final Map<Object, PlacementOwnership> BY_POSITION = new HashMap<>();
    /**
     * Counts claims per position: the first claim at a position gets generation 1, the next gets
     * 2, and so on. Only clear resets the count.
     */
    private static final Map<Object, Long> GENERATIONS = new HashMap<>();
    /**
     * Concurrent because field, invokeUpdateState and destroyVisuals fill it without holding the
     * class lock.
     */
    private static final Map<Class<?>, AnimationAccess> ACCESS = new ConcurrentHashMap<>();

    private PlacementController() {}

    public static boolean isInternalBlockUpdate() { return BlockStateHandoff.isInternalBlockUpdate(); }

    public static synchronized void onCreated(Object animation) {
        if (animation == null) return;
        claim(animation);
    }

    public static boolean hideBarrier(Object level, Object pos) {
        return BlockStateHandoff.hide(level, pos, PlacementOwnership.HideMode.BARRIER);
    }

    public static boolean hideNoCollision(Object level, Object pos) {
        return BlockStateHandoff.hide(level, pos, PlacementOwnership.HideMode.NO_COLLISION);
    }

    /**
     * Returns true only when this call actually wrote the block back. Whenever a claim succeeds,
     * the animation and its ownership end up marked restored either way.
     */
    public static synchronized boolean restore(Object level, Object animation) {
        if (animation == null) return false;
        PlacementOwnership ownership = claim(animation);
        if (ownership == null) return false;
        // A same-block change during the animation refreshed its state; that state is written back.
        ownership.refreshIntendedState(field(animation, "state"));
        // Identity check: a newer claim at the same position replaces this one in BY_POSITION, so
        // an older animation that finishes late cannot overwrite the newer animation's block.
        boolean current = BY_POSITION.get(ownership.position()) == ownership;
        // The short-circuit order means BlockStateHandoff.restore runs at most once per ownership
        // while it is current.
        boolean restored = current && !ownership.restored() && BlockStateHandoff.restore(level, ownership);
        if (current) ownership.markRestored();
        setLegacyRestored(animation, true);
        return restored;
    }

    /**
     * Generation counts are kept, so a later claim at the same position still gets a higher
     * number.
     */
    public static synchronized void release(Object animation) {
        if (animation == null) return;
        PlacementOwnership ownership = BY_ANIMATION.remove(animation);
        // The position entry is removed only when it still points at this ownership, which leaves
        // any newer claim at that position in place.
        if (ownership != null && BY_POSITION.get(ownership.position()) == ownership) BY_POSITION.remove(ownership.position());
    }

    public static synchronized void clear() {
        BY_ANIMATION.clear();
        BY_POSITION.clear();
        GENERATIONS.clear();
    }

    public static synchronized PlacementOwnership ownership(Object animation) {
        return animation == null ? null : BY_ANIMATION.get(animation);
    }

    /**
     * Lets callers recognise the hide block that this animation placed itself, so it is not
     * mistaken for an outside change. Once the ownership is restored, the answer is false.
     */
    public static boolean isOwnedHiddenState(Object state, Object animation) {
        if (state == null || animation == null) return false;
        PlacementOwnership ownership;
        synchronized (PlacementController.class) {
            ownership = BY_ANIMATION.get(animation);
            if (ownership == null) ownership = claim(animation);
        }
        return ownership != null && !ownership.restored() && BlockStateHandoff.isHiddenState(state, ownership.hideMode());
    }

    /**
     * Air cancels the animation, the same block with other properties updates the animation's
     * state, and any other block cancels it. A state that is the animation's own hide block is
     * ignored.
     */
    public static void onExternalBlockSet(Object level, Object pos, Object oldState, Object newState) {
        if (level == null || pos == null || newState == null) return;
        // Calls immutable() when the position type has it; otherwise the position itself is used
        // as the key.
        Object key = immutable(pos);
        Map<Object, Object> animations = animations();
        if (animations == null) return;
        Object animation = animations.get(key);
        if (animation == null || isOwnedHiddenState(newState, animation)) return;
        if (isAir(newState)) { cancelExternal(key, animation, "air", animations); return; }
        Object animationState = field(animation, "state");
        // Blocks are compared by identity. If getBlock cannot be called, both sides become null
        // and the change counts as the same block.
        if (animationState != null && blockOf(animationState) == blockOf(newState)) {
            if (!newState.equals(animationState)) invokeUpdateState(animation, newState);
            return;
        }
        cancelExternal(key, animation, "replaced", animations);
    }

    /**
     * Polling counterpart of onExternalBlockSet: it reads the current state at each animated
     * position and applies the same air, same-block and other-block rules.
     */
    public static void validateActiveAnimations(Object level) {
        if (level == null) return;
        Map<Object, Object> animations = animations();
        if (animations == null || animations.isEmpty()) return;
        // Iterates over a copy of the entries because cancelExternal removes entries from the map
        // during the loop.
        for (Object raw : animations.entrySet().toArray()) {
            if (!(raw instanceof Map.Entry<?,?> entry)) continue;
            Object key = entry.getKey();
            Object animation = entry.getValue();
            // Skips entries that were removed or replaced after the copy was taken.
            if (key == null || animation == null || animations.get(key) != animation) continue;
            Object current = BlockStateHandoff.currentState(level, key);
            if (current == null || isOwnedHiddenState(current, animation)) continue;
            if (isAir(current)) { cancelExternal(key, animation, "air-tick", animations); continue; }
            Object animationState = field(animation, "state");
            if (animationState != null && blockOf(current) == blockOf(animationState)) {
                if (!current.equals(animationState)) invokeUpdateState(animation, current);
            } else cancelExternal(key, animation, "ownership-lost", animations);
        }
    }

    /**
     * Does nothing unless the map still maps key to this animation, so a repeated or late cancel
     * leaves a newer animation alone.
     */
    public static void cancelExternal(Object key, Object animation, String reason, Object maybeAnimations) {
        if (!(maybeAnimations instanceof Map<?,?> animations) || animation == null || key == null || animations.get(key) != animation) return;
        @SuppressWarnings("unchecked") Map<Object, Object> mutable = (Map<Object, Object>) animations;
        // Marking it restored first means isOwnedHiddenState answers false for this animation from
        // here on, and restore cannot write it back.
        setLegacyRestored(animation, true);
        destroyVisuals(animation);
        release(animation);
        // The two-argument remove leaves the entry alone if another animation took the key in the
        // meantime.
        mutable.remove(key, animation);
        System.out.println("[FBA placement] cancelled ownership at " + key + " (" + reason + ")");
    }

    /**
     * Returns the existing ownership when there is one; otherwise it takes a snapshot of the
     * fields. Any reflection failure yields null, which callers treat as no ownership.
     */
    private static synchronized PlacementOwnership claim(Object animation) {
        PlacementOwnership existing = BY_ANIMATION.get(animation);
        if (existing != null) return existing;
        try {
            AnimationAccess access = ACCESS.computeIfAbsent(animation.getClass(), PlacementController::resolveAccessUnchecked);
            Object pos = access.pos.get(animation);
            Object state = access.state.get(animation);
            boolean barrier = access.usesBarrier.getBoolean(animation);
            boolean noCollision = access.usesNoCollisionHide.getBoolean(animation);
            boolean restored = access.realBlockRestored.getBoolean(animation);
            // Barrier wins when both flags are set; with neither flag set, the mode is NONE.
            PlacementOwnership.HideMode mode = barrier ? PlacementOwnership.HideMode.BARRIER
                    : noCollision ? PlacementOwnership.HideMode.NO_COLLISION : PlacementOwnership.HideMode.NONE;
            // The generation is counted even when the claim does not take the position.
            long generation = GENERATIONS.getOrDefault(pos, 0L) + 1L;
            GENERATIONS.put(pos, generation);
            PlacementOwnership ownership = new PlacementOwnership(animation, pos, state, generation, mode, restored);
            BY_ANIMATION.put(animation, ownership);
            // An animation already written back or cancelled does not take the position from a
            // newer claim.
            if (!restored) BY_POSITION.put(pos, ownership);
            return ownership;
        } catch (Throwable ignored) { return null; }
    }

    /**
     * Uses getField, so only public fields, including inherited ones, are found. A missing
     * required field throws IllegalStateException out of computeIfAbsent, nothing is cached, and
     * the next lookup tries again.
     */
    private static AnimationAccess resolveAccessUnchecked(Class<?> type) {
        try {
            Field shadow = null;
            try { shadow = type.getField("shadowDisplay"); } catch (NoSuchFieldException ignored) { }
            Method updateState = null;
            // Takes the first public one-argument method named updateState in getMethods order;
            // with overloads, which one is picked is not specified.
            for (Method m : type.getMethods()) if (m.getName().equals("updateState") && m.getParameterCount() == 1) { updateState = m; break; }
            return new AnimationAccess(type.getField("pos"), type.getField("state"), type.getField("usesBarrier"),
                    type.getField("usesNoCollisionHide"), type.getField("realBlockRestored"), type.getField("display"),
                    shadow, updateState);
        } catch (Throwable error) { throw new IllegalStateException("Cannot resolve placement animation access", error); }
    }

    /**
     * Only true also marks the ownership, since an ownership's restored flag never goes back to
     * false.
     */
    private static synchronized void setLegacyRestored(Object animation, boolean value) {
        try {
            AnimationAccess access = ACCESS.computeIfAbsent(animation.getClass(), PlacementController::resolveAccessUnchecked);
            access.realBlockRestored.setBoolean(animation, value);
            PlacementOwnership ownership = BY_ANIMATION.get(animation);
            if (value && ownership != null) ownership.markRestored();
        } catch (Throwable ignored) { }
    }

    /**
     * Supports only "state" and "pos"; any other name, or any reflection failure, gives null.
     */
    private static Object field(Object animation, String name) {
        try {
            AnimationAccess access = ACCESS.computeIfAbsent(animation.getClass(), PlacementController::resolveAccessUnchecked);
            return name.equals("state") ? access.state.get(animation) : name.equals("pos") ? access.pos.get(animation) : null;
        } catch (Throwable ignored) { return null; }
    }

    private static void invokeUpdateState(Object animation, Object state) {
        try {
            AnimationAccess access = ACCESS.computeIfAbsent(animation.getClass(), PlacementController::resolveAccessUnchecked);
            if (access.updateState != null) access.updateState.invoke(animation, state);
        } catch (Throwable ignored) { }
    }

    /**
     * Destroys the display, and the shadow display when it is a different object, through
     * RenderBackendBridge.destroyDisplay, which is looked up on each call. Failures are swallowed.
     */
    private static void destroyVisuals(Object animation) {
        try {
            AnimationAccess access = ACCESS.computeIfAbsent(animation.getClass(), PlacementController::resolveAccessUnchecked);
            Method destroy = Class.forName("com.torrato.freshblocksanimation.RenderBackendBridge").getMethod("destroyDisplay", Object.class);
            Object display = access.display.get(animation);
            Object shadow = access.shadowDisplay == null ? null : access.shadowDisplay.get(animation);
            if (display != null) destroy.invoke(null, display);
            if (shadow != null && shadow != display) destroy.invoke(null, shadow);
        } catch (Throwable ignored) { }
    }

    /**
     * Returns the live map from BlockAnimationRuntime.getAnimations, or null when it cannot be
     * reached, in which case callers return early.
     */
    @SuppressWarnings("unchecked")
    private static Map<Object, Object> animations() {
        try { return (Map<Object, Object>) Class.forName("com.torrato.freshblocksanimation.BlockAnimationRuntime").getMethod("getAnimations").invoke(null); }
        catch (Throwable ignored) { return null; }
    }

    private static Object immutable(Object pos) {
        try { return pos.getClass().getMethod("immutable").invoke(pos); } catch (Throwable ignored) { return pos; }
    }

    /**
     * Anything other than a Boolean true, including a failed call, counts as not air, so such
     * states fall through to the block comparison.
     */
    private static boolean isAir(Object state) {
        try { return Boolean.TRUE.equals(state.getClass().getMethod("isAir").invoke(state)); }
        catch (Throwable ignored) { return false; }
    }

    private static Object blockOf(Object state) {
        if (state == null) return null;
        try { return state.getClass().getMethod("getBlock").invoke(state); }
        catch (Throwable ignored) { return null; }
    }
}
