/*
 * Animates two-block structures (doors, beds and tall plants, recognised by block class or name)
 * and banners on the client. Block-set hooks call afterBlockSet and shouldDeferBanner, which queue
 * placements keyed by immutable position. tick drains both queues once per client tick, banners
 * first. A queued composite starts only after its partner half is found; both halves are then
 * started through BlockAnimationRuntime's startAnimation, which is looked up by reflection and
 * cached. A state change within the same block cancels both halves, and a queued banner animates
 * later only if its block entity shows no patterns. The queues and cached methods are static and
 * hold no locks.
 */
package com.torrato.freshblocksanimation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public final class CompositeBlockSupport {
    /**
     * Composite placements waiting for their partner, kept in insertion order. A second put for
     * the same position replaces the entry and resets its counters but keeps its place in
     * iteration order.
     */
    private static final Map<BlockPos, PendingComposite> PENDING_COMPOSITES = new LinkedHashMap<>();
    /**
     * Banner placements waiting for their block entity to show pattern data; keyed and replaced
     * the same way as the composite queue.
     */
    private static final Map<BlockPos, PendingBanner> PENDING_BANNERS = new LinkedHashMap<>();
    /**
     * Resolved lazily by startAnimationMethod and reused after that; null until the first
     * composite start.
     */
    private static Method START_ANIMATION;
    /**
     * Resolved lazily by restoreRealBlockMethod and reused after that; null until a cancel first
     * needs to restore a real block.
     */
    private static Method RESTORE_REAL_BLOCK;

    private CompositeBlockSupport() {
    }

    /**
     * Returns true only when the change is a banner placement, which is then queued with delay 1
     * and 4 retries. Null input or any other change returns false and queues nothing.
     */
    public static boolean shouldDeferBanner(final ClientLevel level, final BlockPos pos,
            final BlockState oldState, final BlockState newState) {
        if (level == null || pos == null || oldState == null || newState == null) {
            return false;
        }

        if (!isPlacement(oldState, newState) || !isBanner(newState)) {
            return false;
        }

        // Banner placements are deferred; the animation starts on a later tick only if
        // the block is still a banner and its block entity reports no patterns.
        PENDING_BANNERS.put(pos.immutable(), new PendingBanner(pos.immutable(), oldState, newState,
                1, 4));
        return true;
    }

    /**
     * Handles composite blocks only. A placement is queued with delay 1 and 4 retries. A change
     * that keeps the same block, meaning only its properties differ, cancels the animations of
     * this half and its partner. Removals to air and non-composite changes have no effect.
     */
    public static void afterBlockSet(final ClientLevel level, final BlockPos pos,
            final BlockState oldState, final BlockState newState) {
        if (level == null || pos == null || oldState == null || newState == null) {
            return;
        }

        // Copied so the stored key cannot change if the caller later reuses a mutable position.
        final BlockPos immutablePos = pos.immutable();
        if (!isComposite(newState)) {
            return;
        }

        if (isPlacement(oldState, newState)) {
            PENDING_COMPOSITES.put(immutablePos, new PendingComposite(immutablePos, newState, 1, 4));
            return;
        }

        if (sameBlock(oldState, newState)) {
            final Minecraft minecraft = Minecraft.getInstance();
            if (minecraft != null) {
                cancelCompositeGroup(minecraft, level, immutablePos, newState);
            }
        }
    }

    /**
     * A composite placed where nothing animates yet starts only once processComposites finds its
     * partner, so both halves start together and a lone half never does.
     */
    public static boolean waitsForPartner(final BlockPos pos, final BlockState oldState, final BlockState newState) {
        return pos != null && isComposite(newState) && isPlacement(oldState, newState)
                && !BlockAnimationRuntime.getAnimations().containsKey(pos.immutable());
    }

    /**
     * With no client or no loaded level, both queues are dropped at once instead of being
     * processed.
     */
    public static void tick(final Minecraft minecraft) {
        if (minecraft == null || minecraft.level == null) {
            PENDING_COMPOSITES.clear();
            PENDING_BANNERS.clear();
            return;
        }

        // Banners go first. The queues are independent, so the order only decides which starts run
        // earlier within the same tick.
        processDeferredBanners(minecraft);
        processComposites(minecraft);
    }

    /**
     * Each entry waits out its delay and is dropped if the block is no longer a banner. Otherwise
     * the animation starts unless the block entity reports patterns. Example with delay 1 and
     * retries 4: the first tick only counts delay down to 0 and the second tick checks. If pattern
     * data is unknown, delay resets to 1 and retries drops to 3. That gives at most five checks,
     * two ticks apart.
     */
    private static void processDeferredBanners(final Minecraft minecraft) {
        final Iterator<Map.Entry<BlockPos, PendingBanner>> iterator = PENDING_BANNERS.entrySet().iterator();
        while (iterator.hasNext()) {
            final PendingBanner pending = iterator.next().getValue();
            // Post-decrement: delay 1 skips this tick and the entry is checked on the next.
            if (pending.delay-- > 0) {
                continue;
            }

            final BlockState state = minecraft.level.getBlockState(pending.pos);
            if (state == null || !isBanner(state)) {
                iterator.remove();
                continue;
            }

            final Object blockEntity = safeGetBlockEntity(minecraft.level, pending.pos);
            final Boolean patterns = hasBannerPatterns(blockEntity);
            // Unknown pattern state is retried while retries remain. Once they run out, null fails
            // the TRUE test below and the animation starts anyway.
            if (patterns == null && pending.retries-- > 0) {
                pending.delay = 1;
                continue;
            }

            if (Boolean.TRUE.equals(patterns)) {
                iterator.remove();
                continue;
            }

            // Passes the state read now, not the queued newState, so the animation uses the banner
            // actually present.
            BlockAnimationRuntime.onClientBlockSet(minecraft.level, pending.pos,
                    pending.oldState, state);
            iterator.remove();
        }
    }

    /**
     * After its delay, a composite entry needs a partner position holding the same block. If
     * either check fails, it retries on the same two-tick rhythm as banners and is dropped when
     * retries run out. On success both halves are started and only this entry is removed. An entry
     * queued for the partner itself stays in the map; when it is processed later, ensureAnimation
     * skips the halves that are already animating.
     */
    private static void processComposites(final Minecraft minecraft) {
        final Iterator<Map.Entry<BlockPos, PendingComposite>> iterator = PENDING_COMPOSITES.entrySet().iterator();
        while (iterator.hasNext()) {
            final PendingComposite pending = iterator.next().getValue();
            if (pending.delay-- > 0) {
                continue;
            }

            final BlockPos partnerPos = findPartnerPos(minecraft.level, pending.pos, pending.state);
            if (partnerPos == null) {
                if (pending.retries-- > 0) {
                    pending.delay = 1;
                    continue;
                }
                iterator.remove();
                continue;
            }

            final BlockState partnerState = stateFor(minecraft.level, partnerPos);
            // The partner state may come from its running animation rather than the world; see
            // stateFor.
            if (partnerState == null || !sameBlock(pending.state, partnerState)) {
                if (pending.retries-- > 0) {
                    pending.delay = 1;
                    continue;
                }
                iterator.remove();
                continue;
            }

            ensureAnimation(minecraft, pending.pos, pending.state);
            ensureAnimation(minecraft, partnerPos, partnerState);
            iterator.remove();
        }
    }

    /**
     * Starts one half unless it already animates or there is no local player, whose eye position
     * is passed to the start call. Barrier and no-collision hide never both apply: hide is only
     * considered when the barrier policy says no.
     */
    private static void ensureAnimation(final Minecraft minecraft, final BlockPos pos,
            final BlockState state) {
        final Map<?, ?> animations = BlockAnimationRuntime.getAnimations();
        if (animations != null && animations.containsKey(pos)) {
            return;
        }

        if (minecraft.player == null) {
            return;
        }

        final boolean barrier = LegacyRenderPolicy.useBarrier(state, minecraft.level, pos);
        final boolean noCollisionHide = !barrier
                && LegacyRenderPolicy.useNoCollisionHide(state, minecraft.level, pos);

        try {
            final Method method = startAnimationMethod();
            // Arguments must match startAnimation's six-parameter signature in this order; a
            // mismatch throws and is swallowed below.
            method.invoke(null, minecraft, pos, state, minecraft.player.getEyePosition(), barrier, noCollisionHide);
        } catch (final Throwable ignored) {
            // A failed start leaves the block without animation.
        }
    }

    /**
     * Cancels both halves and drops any queued entries for them, so a pending half cannot start
     * after the cancel.
     */
    private static void cancelCompositeGroup(final Minecraft minecraft, final ClientLevel level,
            final BlockPos removedPos, final BlockState removedState) {
        cancelAnimation(minecraft, removedPos);

        final BlockPos partnerPos = findPartnerPos(level, removedPos, removedState);
        if (partnerPos != null) {
            cancelAnimation(minecraft, partnerPos);
        }

        PENDING_COMPOSITES.remove(removedPos);
        if (partnerPos != null) {
            PENDING_COMPOSITES.remove(partnerPos);
        }
    }

    /**
     * Removes the animation entry first. If the animation used a barrier or no-collision hide and
     * has not restored the real block, the real block is put back. The main and shadow displays
     * are then discarded. Fields are read by name as public fields, and any reflection failure
     * ends the cleanup silently with the entry already removed.
     */
    private static void cancelAnimation(final Minecraft minecraft, final BlockPos pos) {
        try {
            final Map<?, ?> animations = BlockAnimationRuntime.getAnimations();
            if (animations == null) {
                return;
            }

            final Object animation = animations.remove(pos);
            if (animation == null) {
                return;
            }

            final boolean restored = getBooleanField(animation, "realBlockRestored");
            final boolean usesBarrier = getBooleanField(animation, "usesBarrier");
            final boolean usesNoCollisionHide = getBooleanField(animation, "usesNoCollisionHide");
            if (!restored && (usesBarrier || usesNoCollisionHide)) {
                final Method method = restoreRealBlockMethod(animation.getClass());
                method.invoke(null, minecraft, animation);
            }

            final Object display = getField(animation, "display");
            if (display != null) {
                invokeNoArg(display, "discard");
            }
            final Object shadowDisplay = getField(animation, "shadowDisplay");
            if (shadowDisplay != null) {
                invokeNoArg(shadowDisplay, "discard");
            }
        } catch (final Throwable ignored) {
            // A failed display cleanup must not crash.
        }
    }

    /**
     * Prefers the state recorded in a running animation over the world, because the world may not
     * hold the real block while an animation uses a barrier or hide. Falls back to the world when
     * there is no animation or no readable state field.
     */
    private static BlockState stateFor(final ClientLevel level, final BlockPos pos) {
        try {
            final Map<?, ?> animations = BlockAnimationRuntime.getAnimations();
            if (animations != null) {
                final Object animation = animations.get(pos);
                if (animation != null) {
                    final Object value = getField(animation, "state");
                    if (value instanceof BlockState blockState) {
                        return blockState;
                    }
                }
            }
        } catch (final Throwable ignored) {
            return level.getBlockState(pos);
        }

        return level.getBlockState(pos);
    }

    /**
     * Returns the other half of a bed, door or tall plant, or null for other blocks or when no
     * matching neighbour exists. A candidate counts only if it is the same block, not merely any
     * bed or door.
     */
    private static BlockPos findPartnerPos(final ClientLevel level, final BlockPos pos,
            final BlockState state) {
        if (isBed(state)) {
            final String part = propertyValue(state, "part");
            final String facing = propertyValue(state, "facing");
            final int[] forward = facingDelta(facing);

            if (forward != null) {
                // Foot steps along the facing and head steps against it. A foot facing north at
                // x=0, z=0 gets delta 0,-1 and candidate z=-1; a head facing north checks z=+1. A
                // missing part value is treated as foot.
                final int sign = "head".equals(part) ? -1 : 1;
                final BlockPos candidate = pos.offset(forward[0] * sign, 0, forward[1] * sign);
                if (sameBlock(state, stateFor(level, candidate))) {
                    return candidate;
                }
            }

            // An unknown facing, or no match at the expected spot, falls back to any horizontal
            // neighbour of the same block.
            return scanHorizontal(level, pos, state);
        }

        if (isDoor(state) || isDoublePlant(state)) {
            final String half = propertyValue(state, "half");
            // The half property points straight at the partner. If that fails or half is
            // unreadable, both vertical neighbours are tried, above first.
            if ("upper".equals(half)) {
                final BlockPos candidate = pos.offset(0, -1, 0);
                if (sameBlock(state, stateFor(level, candidate))) {
                    return candidate;
                }
            } else if ("lower".equals(half)) {
                final BlockPos candidate = pos.offset(0, 1, 0);
                if (sameBlock(state, stateFor(level, candidate))) {
                    return candidate;
                }
            }

            BlockPos candidate = pos.offset(0, 1, 0);
            if (sameBlock(state, stateFor(level, candidate))) {
                return candidate;
            }

            candidate = pos.offset(0, -1, 0);
            if (sameBlock(state, stateFor(level, candidate))) {
                return candidate;
            }
        }

        return null;
    }

    private static BlockPos scanHorizontal(final ClientLevel level, final BlockPos pos,
            final BlockState state) {
        // Order is north (-z), east (+x), south (+z), west (-x); the first same-block neighbour
        // wins.
        for (final int[] direction : new int[][] { {0, -1}, {1, 0}, {0, 1}, {-1, 0} }) {
            final BlockPos candidate = pos.offset(direction[0], 0, direction[1]);
            if (sameBlock(state, stateFor(level, candidate))) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Maps a lowercase facing name to an {x, z} step, with north as -z and east as +x. Any other
     * value, including up or down, yields null.
     */
    private static int[] facingDelta(final String facing) {
        if (facing == null) {
            return null;
        }
        return switch (facing) {
            case "north" -> new int[] {0, -1};
            case "south" -> new int[] {0, 1};
            case "west" -> new int[] {-1, 0};
            case "east" -> new int[] {1, 0};
            default -> null;
        };
    }

    /**
     * A placement is a non-air block appearing where there was air or a different block. Replacing
     * grass with a door counts; a door changing only its properties does not.
     */
    private static boolean isPlacement(final BlockState oldState, final BlockState newState) {
        if (oldState == null || newState == null || newState.isAir()) {
            return false;
        }
        if (oldState.isAir()) {
            return true;
        }
        return oldState.getBlock() != newState.getBlock();
    }

    /**
     * Compares Block identity, so two states of one block match, while null or air never matches.
     */
    private static boolean sameBlock(final BlockState first, final BlockState second) {
        return first != null && second != null && !first.isAir() && !second.isAir()
                && first.getBlock() == second.getBlock();
    }

    /**
     * Classification uses the block's simple class name, plus the block's string form for tall
     * plants.
     */
    private static boolean isComposite(final BlockState state) {
        return isDoor(state) || isBed(state) || isDoublePlant(state);
    }

    private static boolean isDoor(final BlockState state) {
        // TrapDoorBlock also contains DoorBlock, hence the exclusion.
        return className(state).contains("DoorBlock") && !className(state).contains("TrapDoorBlock");
    }

    private static boolean isBed(final BlockState state) {
        return className(state).contains("BedBlock");
    }

    private static boolean isDoublePlant(final BlockState state) {
        final String className = className(state);
        if (className.contains("DoublePlantBlock") || className.contains("TallFlowerBlock")) {
            return true;
        }

        // When the class name does not match, falls back to the block's lowercase string form and
        // checks it for known tall plant names.
        final String block = String.valueOf(state == null ? null : state.getBlock()).toLowerCase(Locale.ROOT);
        return block.contains("sunflower") || block.contains("lilac")
                || block.contains("rose_bush") || block.contains("peony")
                || block.contains("tall_grass") || block.contains("large_fern");
    }

    private static boolean isBanner(final BlockState state) {
        final String className = className(state);
        return className.contains("BannerBlock") || className.contains("WallBannerBlock");
    }

    /**
     * Empty string for a null state or block, so every contains check simply fails.
     */
    private static String className(final BlockState state) {
        return state == null || state.getBlock() == null ? "" : state.getBlock().getClass().getSimpleName();
    }

    /**
     * Reads a block state property by name through reflection and returns its value as lowercase
     * text; for example, facing gives north. It uses the first public no-arg method that returns a
     * Map and whose name is getValues or contains values. Keys are named by their getName result,
     * or else by their text, and matched ignoring case. Returns null when the state, method or
     * property is missing or any reflection call fails.
     */
    private static String propertyValue(final BlockState state, final String propertyName) {
        if (state == null) {
            return null;
        }

        try {
            Method valuesMethod = null;
            for (final Method method : state.getClass().getMethods()) {
                if (method.getParameterCount() == 0 && Map.class.isAssignableFrom(method.getReturnType())
                        && (method.getName().equals("getValues") || method.getName().toLowerCase(Locale.ROOT).contains("values"))) {
                    valuesMethod = method;
                    break;
                }
            }
            if (valuesMethod == null) {
                return null;
            }

            final Object valuesValue = valuesMethod.invoke(state);
            if (!(valuesValue instanceof Map<?, ?> values)) {
                return null;
            }

            for (final Map.Entry<?, ?> entry : values.entrySet()) {
                String key;
                try {
                    key = String.valueOf(entry.getKey().getClass().getMethod("getName").invoke(entry.getKey()));
                } catch (final Throwable ignored) {
                    key = String.valueOf(entry.getKey());
                }
                if (propertyName.equalsIgnoreCase(key)) {
                    return String.valueOf(entry.getValue()).toLowerCase(Locale.ROOT);
                }
            }
        } catch (final Throwable ignored) {
            return null;
        }
        return null;
    }

    /**
     * Any exception from the level lookup becomes null, which hasBannerPatterns reports as
     * unknown.
     */
    private static Object safeGetBlockEntity(final ClientLevel level, final BlockPos pos) {
        try {
            return level.getBlockEntity(pos);
        } catch (final Throwable ignored) {
            return null;
        }
    }

    /**
     * Tri-state result: null means unknown and makes the caller retry, TRUE means patterned or
     * uninterpretable, and FALSE means an empty pattern list. Pattern data is looked for first
     * through public no-arg methods, by name or return type, then through declared fields, by name
     * or type. It is read as a Collection, as a Collection returned by one of its methods, or
     * through an isEmpty or empty flag.
     */
    private static Boolean hasBannerPatterns(final Object blockEntity) {
        if (blockEntity == null) {
            return null;
        }

        try {
            Object patternsValue = null;
            // getMethods order is unspecified, so when several methods match, the first non-null
            // result depends on reflection order.
            for (final Method method : blockEntity.getClass().getMethods()) {
                if (method.getParameterCount() != 0) {
                    continue;
                }
                final String methodName = method.getName().toLowerCase(Locale.ROOT);
                final String returnName = method.getReturnType().getSimpleName().toLowerCase(Locale.ROOT);
                if (methodName.equals("getpatterns") || methodName.equals("patterns")
                        || returnName.contains("bannerpattern")) {
                    patternsValue = method.invoke(blockEntity);
                    if (patternsValue != null) {
                        break;
                    }
                }
            }

            if (patternsValue == null) {
                for (final Field field : blockEntity.getClass().getDeclaredFields()) {
                    final String fieldName = field.getName().toLowerCase(Locale.ROOT);
                    final String typeName = field.getType().getSimpleName().toLowerCase(Locale.ROOT);
                    if (fieldName.contains("pattern") || typeName.contains("bannerpattern")) {
                        try {
                            field.setAccessible(true);
                            patternsValue = field.get(blockEntity);
                            if (patternsValue != null) {
                                break;
                            }
                        } catch (final Throwable ignored) {
                            // Continue checking other fields.
                        }
                    }
                }
            }

            // Finding no pattern data at all counts as patterned, so the banner is dropped rather
            // than animated.
            if (patternsValue == null) {
                return Boolean.TRUE;
            }

            if (patternsValue instanceof Collection<?> collection) {
                return !collection.isEmpty();
            }

            for (final Method method : patternsValue.getClass().getMethods()) {
                if (method.getParameterCount() == 0 && Collection.class.isAssignableFrom(method.getReturnType())) {
                    final Object collectionValue = method.invoke(patternsValue);
                    if (collectionValue instanceof Collection<?> collection) {
                        return !collection.isEmpty();
                    }
                }
                if (method.getParameterCount() == 0
                        && (method.getName().equals("isEmpty") || method.getName().equals("empty"))) {
                    final Object empty = method.invoke(patternsValue);
                    if (empty instanceof Boolean emptyValue) {
                        return !emptyValue;
                    }
                }
            }

            // Unrecognised pattern holder: treat the banner as patterned, so no animation starts.
            return Boolean.TRUE;
        } catch (final Throwable ignored) {
            // Reflection failures report unknown, so the banner is retried.
            return null;
        }
    }

    /**
     * Finds BlockAnimationRuntime's first declared startAnimation with six parameters, makes it
     * accessible and caches it. The NoSuchMethodException thrown here is swallowed by
     * ensureAnimation.
     */
    private static Method startAnimationMethod() throws Exception {
        if (START_ANIMATION != null) {
            return START_ANIMATION;
        }

        for (final Method method : BlockAnimationRuntime.class.getDeclaredMethods()) {
            if (method.getName().equals("startAnimation") && method.getParameterCount() == 6) {
                method.setAccessible(true);
                START_ANIMATION = method;
                return method;
            }
        }

        throw new NoSuchMethodException("startAnimation");
    }

    /**
     * Same lookup and caching for the two-parameter restoreRealBlock; a failure is swallowed by
     * cancelAnimation.
     */
    private static Method restoreRealBlockMethod(final Class<?> animationClass) throws Exception {
        if (RESTORE_REAL_BLOCK != null) {
            return RESTORE_REAL_BLOCK;
        }

        for (final Method method : BlockAnimationRuntime.class.getDeclaredMethods()) {
            if (method.getName().equals("restoreRealBlock") && method.getParameterCount() == 2) {
                method.setAccessible(true);
                RESTORE_REAL_BLOCK = method;
                return method;
            }
        }

        throw new NoSuchMethodException("restoreRealBlock");
    }

    /**
     * getField only sees public fields, including inherited ones; a missing field throws
     * NoSuchFieldException.
     */
    private static Object getField(final Object object, final String name) throws Exception {
        return object.getClass().getField(name).get(object);
    }

    private static boolean getBooleanField(final Object object, final String name) throws Exception {
        return object.getClass().getField(name).getBoolean(object);
    }

    /**
     * Calls a public no-argument method by name; a missing method throws.
     */
    private static void invokeNoArg(final Object object, final String name) throws Exception {
        object.getClass().getMethod(name).invoke(object);
    }

    /**
     * A queued composite half. delay counts ticks to skip before the next check, and retries
     * counts further checks allowed after a failed one.
     */
    private static final class PendingComposite {
        final BlockPos pos;
        final BlockState state;
        int delay;
        int retries;

        PendingComposite(final BlockPos pos, final BlockState state, final int delay,
                final int retries) {
            this.pos = pos;
            this.state = state;
            this.delay = delay;
            this.retries = retries;
        }
    }

    /**
     * A queued banner. oldState is kept for the eventual start call; newState records the state at
     * queue time.
     */
    private static final class PendingBanner {
        final BlockPos pos;
        final BlockState oldState;
        final BlockState newState;
        int delay;
        int retries;

        PendingBanner(final BlockPos pos, final BlockState oldState,
                final BlockState newState, final int delay, final int retries) {
            this.pos = pos;
            this.oldState = oldState;
            this.newState = newState;
            this.delay = delay;
            this.retries = retries;
        }
    }
}
