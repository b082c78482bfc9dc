/*
 * Keeps three bounded, least-recently-used caches keyed by level identity and position: the latest
 * block state seen, packed light coords with their sample time, and tint colour lists per block
 * state. Client block sets and animation context refreshes write the new state and drop the light
 * entries of the position and its six face neighbours; refreshes also drop that position's tints.
 * bind fills all three caches for an animation's position as its context is created, so the first
 * reads there are hits. clear empties them together with VisualContextProvider.
 */
package com.torrato.freshblocksanimation.cache;

import com.torrato.freshblocksanimation.BlockAnimation;
import com.torrato.freshblocksanimation.BlockAnimationTracker;
import com.torrato.freshblocksanimation.runtime.AnimationContext;
import com.torrato.freshblocksanimation.visual.VisualContextProvider;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.BlockColorRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.BlockTintsFactory;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.entity.Display;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Bounded LRU caches of block states, light coords and tints for animation work. */
public final class PlacementHotCache {
    private static final int MAX_LOGICAL_STATES = 8_192;
    private static final int MAX_LIGHT_SAMPLES = 32_768;
    private static final int MAX_TINTS = 8_192;
    /**
     * The position itself followed by its six face neighbours, used both to prewarm light and to
     * invalidate it.
     */
    private static final int[][] LIGHT_OFFSETS = {
            {0,0,0}, {1,0,0}, {-1,0,0}, {0,1,0}, {0,-1,0}, {0,0,1}, {0,0,-1}
    };
    /**
     * Holds the last state recorded for each position, from block sets, bound contexts or first
     * reads; entries leave only by eviction, overwrite or clear.
     */
    private static final Map<WorldPosKey, BlockState> LOGICAL_STATES = lru(MAX_LOGICAL_STATES);
    /**
     * Light also changes without a block set here (a light source a few blocks away, the light
     * engine catching up), so a light sample is served for one tick at most.
     */
    private static final long LIGHT_SAMPLE_MILLIS = 50L;
    /**
     * Each value is {packed light, sample time in ms}.
     */
    private static final Map<WorldPosKey, long[]> LIGHT_COORDS = lru(MAX_LIGHT_SAMPLES);
    /**
     * Keyed by state as well as position, so a changed state at a position misses without explicit
     * removal.
     */
    private static final Map<TintKey, IntList> WORLD_TINTS = lru(MAX_TINTS);

    private PlacementHotCache() {}

    public static void onClientBlockSet(ClientLevel level, BlockPos pos, BlockState oldState, BlockState newState) {
        if (level != null && pos != null && newState != null) {
            BlockPos immutable = pos.immutable();
            synchronized (LOGICAL_STATES) {
                // From here on getBlockState returns this stored state ahead of the level's own
                // value.
                LOGICAL_STATES.put(new WorldPosKey(level, immutable), newState);
            }
            invalidateLightNeighborhood(level, immutable);
        }
        // The tracker is told even when the arguments were null and nothing was cached.
        BlockAnimationTracker.onClientBlockSet(level, pos, oldState, newState);
    }

    public static BlockState getBlockState(ClientLevel level, BlockPos pos) {
        // A null level returns null; a null pos bypasses the cache and goes to the level.
        if (level == null || pos == null) return level == null ? null : level.getBlockState(pos);
        WorldPosKey key = new WorldPosKey(level, pos);
        synchronized (LOGICAL_STATES) {
            BlockState cached = LOGICAL_STATES.get(key);
            if (cached != null) return cached;
        }
        // Misses read the level outside the lock, so two threads may both read and store; the
        // later store wins.
        BlockState actual = level.getBlockState(pos);
        if (actual != null) synchronized (LOGICAL_STATES) {
            LOGICAL_STATES.put(new WorldPosKey(level, pos.immutable()), actual);
        }
        return actual;
    }

    public static AnimationContext bind(Object blockEntity) {
        // prewarm runs after the provider has bound the context, so it caches the position and
        // state the context now reports.
        AnimationContext context = VisualContextProvider.bind(blockEntity);
        prewarm(context);
        return context;
    }

    public static AnimationContext refreshState(Object blockEntity, Object state) {
        AnimationContext context = VisualContextProvider.refreshState(blockEntity, state);
        if (context != null) {
            Object pos = context.position();
            Object blockState = context.blockState();
            Minecraft mc = Minecraft.getInstance();
            ClientLevel level = mc == null ? null : mc.level;
            if (level != null && pos instanceof BlockPos blockPos && blockState instanceof BlockState state2) {
                synchronized (LOGICAL_STATES) {
                    LOGICAL_STATES.put(new WorldPosKey(level, blockPos.immutable()), state2);
                }
                // Light around the position and all tint entries at it, whatever their state, are
                // dropped.
                invalidateLightNeighborhood(level, blockPos);
                invalidateTints(level, blockPos);
            }
        }
        return context;
    }

    public static void clear() {
        VisualContextProvider.clear();
        synchronized (LOGICAL_STATES) { LOGICAL_STATES.clear(); }
        synchronized (LIGHT_COORDS) { LIGHT_COORDS.clear(); }
        synchronized (WORLD_TINTS) { WORLD_TINTS.clear(); }
    }

    public static Vec3 atLowerCornerOf(Vec3i value) {
        if (value instanceof BlockPos pos) {
            // A base position that VisualContextProvider holds for this block position replaces
            // the plain lower corner; any other Vec3i, or a position without one, gets
            // Vec3.atLowerCornerOf.
            Object holder = VisualContextProvider.basePositionForPosition(pos);
            if (holder instanceof Vec3 vec) return vec;
        }
        return Vec3.atLowerCornerOf(value);
    }

    public static BlockAnimation findAnimation(Map<?, ?> ignoredAnimations, Display.BlockDisplay display) {
        // The passed map is not consulted; the display is resolved through VisualContextProvider.
        Object holder = VisualContextProvider.animationForVisual(display);
        return holder instanceof BlockAnimation a ? a : null;
    }

    /**
     * Cached world tints: uses the block colors' tint sources, falling back to
     * the Fabric tint factory when there are none.
     */
    public static IntList collectWorldTints(BlockColors blockColors, BlockState state, ClientLevel level, BlockPos pos) {
        // Null inputs yield a new empty list that is not cached.
        if (blockColors == null || state == null || level == null || pos == null) return new IntArrayList();
        TintKey key = new TintKey(level, pos, state);
        synchronized (WORLD_TINTS) {
            IntList cached = WORLD_TINTS.get(key);
            // The cached list object itself is returned, so every caller of the same key shares
            // one instance.
            if (cached != null) return cached;
        }
        IntList computed = computeWorldTints(blockColors, state, level, pos);
        synchronized (WORLD_TINTS) { WORLD_TINTS.put(key, computed); }
        return computed;
    }

    public static int getLightCoords(BlockAndLightGetter level, BlockPos pos) {
        if (level == null || pos == null) return 0;
        WorldPosKey key = new WorldPosKey(level, pos);
        synchronized (LIGHT_COORDS) {
            long[] cached = LIGHT_COORDS.get(key);
            // Example: a sample taken at 1000 ms is served up to 1049 ms and re-read at 1050.
            if (cached != null && System.currentTimeMillis() - cached[1] < LIGHT_SAMPLE_MILLIS) return (int) cached[0];
        }
        // Cached until the sample is a tick old, this position or a face neighbour is set, or the
        // entry is evicted.
        int packed = LightCoordsUtil.getLightCoords(level, pos);
        synchronized (LIGHT_COORDS) {
            LIGHT_COORDS.put(new WorldPosKey(level, pos.immutable()), new long[] {packed, System.currentTimeMillis()});
        }
        return packed;
    }

    private static void prewarm(AnimationContext context) {
        if (context == null) return;
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc == null ? null : mc.level;
        if (level == null) return;
        Object holder = context.position();
        Object state = context.blockState();
        // Contexts without a BlockPos position and a BlockState state are not prewarmed.
        if (!(holder instanceof BlockPos pos) || !(state instanceof BlockState blockState)) return;

        synchronized (LOGICAL_STATES) {
            LOGICAL_STATES.put(new WorldPosKey(level, pos.immutable()), blockState);
        }
        for (int[] offset : LIGHT_OFFSETS) {
            BlockPos neighbor = pos.offset(offset[0], offset[1], offset[2]);
            WorldPosKey key = new WorldPosKey(level, neighbor);
            // All seven samples are taken now and timestamped, so they are served for the next 50
            // ms.
            int light = LightCoordsUtil.getLightCoords(level, neighbor);
            synchronized (LIGHT_COORDS) { LIGHT_COORDS.put(key, new long[] {light, System.currentTimeMillis()}); }
        }

        BlockColors blockColors = mc.getBlockColors();
        if (blockColors != null) {
            IntList tints = computeWorldTints(blockColors, blockState, level, pos);
            synchronized (WORLD_TINTS) {
                WORLD_TINTS.put(new TintKey(level, pos, blockState), tints);
            }
        }
    }

    /**
     * Adds one tint per non-null tint source, in source order. With no sources the Fabric factory
     * fills the list, and with neither the list stays empty; both callers cache it as it is.
     */
    private static IntList computeWorldTints(BlockColors blockColors, BlockState state, ClientLevel level, BlockPos pos) {
        IntArrayList tints = new IntArrayList();
        List<BlockTintSource> sources = blockColors.getTintSources(state);
        if (sources != null && !sources.isEmpty()) {
            for (BlockTintSource source : sources) {
                if (source != null) tints.add(source.colorInWorld(state, level, pos));
            }
        } else {
            BlockTintsFactory fabricFactory = BlockColorRegistry.getFactory(state);
            if (fabricFactory != null) fabricFactory.collect(state, level, pos, tints);
        }
        return tints;
    }

    private static void invalidateTints(Object level, BlockPos pos) {
        synchronized (WORLD_TINTS) {
            // Iterating a synchronized map's key set requires holding the map's lock, which this
            // block takes; the removal scans every entry.
            WORLD_TINTS.keySet().removeIf(key -> key.world == level && key.pos.equals(pos));
        }
    }

    private static void invalidateLightNeighborhood(Object level, BlockPos pos) {
        synchronized (LIGHT_COORDS) {
            for (int[] offset : LIGHT_OFFSETS) {
                LIGHT_COORDS.remove(new WorldPosKey(level, pos.offset(offset[0], offset[1], offset[2])));
            }
        }
    }

    private static <K, V> Map<K, V> lru(int maxEntries) {
        // accessOrder true makes each get move an entry to the tail, and removeEldestEntry then
        // drops the head once a put exceeds maxEntries; for example, the 8193rd logical state
        // evicts the least recently read or written one.
        return Collections.synchronizedMap(new LinkedHashMap<K, V>(128, 0.75f, true) {
            @Override protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > maxEntries;
            }
        });
    }

    /**
     * Levels match by identity, not equals, so separate level objects never share entries; the
     * position is stored immutable so a mutable BlockPos changed by the caller cannot move the
     * key.
     */
    private static final class WorldPosKey {
        final Object world;
        final BlockPos pos;
        WorldPosKey(Object world, BlockPos pos) { this.world = world; this.pos = pos == null ? null : pos.immutable(); }
        @Override public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof WorldPosKey key)) return false;
            return world == key.world && (pos == null ? key.pos == null : pos.equals(key.pos));
        }
        @Override public int hashCode() {
            return 31 * System.identityHashCode(world) + (pos == null ? 0 : pos.hashCode());
        }
    }

    /**
     * Same identity and immutability rules as WorldPosKey, with the block state added to equality
     * and hash.
     */
    private static final class TintKey {
        final Object world;
        final BlockPos pos;
        final BlockState state;
        TintKey(Object world, BlockPos pos, BlockState state) {
            this.world = world;
            this.pos = pos == null ? null : pos.immutable();
            this.state = state;
        }
        @Override public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof TintKey key)) return false;
            return world == key.world && (pos == null ? key.pos == null : pos.equals(key.pos))
                    && (state == null ? key.state == null : state.equals(key.state));
        }
        @Override public int hashCode() {
            return 31 * (31 * System.identityHashCode(world) + (pos == null ? 0 : pos.hashCode()))
                    + (state == null ? 0 : state.hashCode());
        }
    }

}
