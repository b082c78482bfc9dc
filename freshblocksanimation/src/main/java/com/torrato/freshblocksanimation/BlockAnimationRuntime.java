/*
 * Client-side driver for block animations, built on fake display entities that the client level
 * renders in place of, or on top of, real blocks. When a block is set, onClientBlockSet may start
 * a placement animation: a BlockDisplay with a descending negative id, with the real block
 * optionally swapped for a barrier or structure void through PlacementController. Interaction
 * animations (note block pulse, break shake, anvil press, slime bounce, jukebox pulse) sit in a
 * second map keyed by position, and armor stands get an ItemDisplay pop keyed by UUID. All state
 * is static and shared, so tick must run once per client tick to advance, restore and remove the
 * animations. tick calls clearAnimations whenever the mod is disabled or the level or player is
 * missing, and that call restores any hidden real block.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.background.BackgroundRuntime;
import com.torrato.freshblocksanimation.background.HandoffScheduler;
import com.torrato.freshblocksanimation.cache.CachedAnimationDisplayFrameHook;
import com.torrato.freshblocksanimation.cache.PlacementHotCache;
import com.torrato.freshblocksanimation.compat.PlacementEventPolicy;
import com.torrato.freshblocksanimation.mixin.DisplayAccessor;
import com.torrato.freshblocksanimation.placement.PlacementController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Brightness;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class BlockAnimationRuntime {

    /**
     * Placement animations keyed by immutable position, one per block; startAnimation replaces any
     * animation already at the same position.
     */
    private static final Map<BlockPos, BlockAnimation> animations = new HashMap<>();
    /**
     * At most one interaction animation per position, whatever its type; starting a different type
     * at a position destroys the old display first.
     */
    private static final Map<BlockPos, InteractionBlockAnimation> interactionAnimations = new HashMap<>();
    /**
     * Keyed by the armor stand's UUID, so onClientEntityAdded skips a stand it already animates.
     */
    private static final Map<UUID, ItemDisplayPlacementAnimation> itemDisplayPlacementAnimations = new HashMap<>();

    // Break Mining Shake state.
    private static final Map<BlockPos, Integer> lastBreakStages = new HashMap<>();
    /**
     * Time of the last accepted break impulse per position; used both to throttle repeats and to
     * expire a shake in shouldRemoveBreakShake.
     */
    private static final Map<BlockPos, Long> lastBreakImpulseTimes = new HashMap<>();
    /**
     * A break shake with no impulse for more than 900 ms is removed on the next interaction tick.
     */
    private static final long BREAK_SHAKE_STALE_TARGET_TIMEOUT_MS = 900L;
    /**
     * The only position allowed to keep a break shake; an interaction at any other position with
     * BREAK_SHAKE type is removed.
     */
    private static @Nullable BlockPos activeBreakShakePos = null;

    /**
     * Fake display ids count down from here, e.g. -1000000, then -1000001, so each display gets
     * its own negative id.
     */
    private static int nextFakeEntityId = -1_000_000;

    /**
     * Previous tick's ground flag and vertical velocity; detectSlimeLanding compares them against
     * the current tick to find a landing.
     */
    private static boolean wasPlayerOnGround = false;
    private static double previousPlayerVelocityY = 0.0D;
    private static long lastJukeboxScanTime = 0L;

    private static long lastFurnaceSmokeScanTime = 0L;

    // Note Block state.
    private static boolean wasUseKeyDown = false;
    private static long lastNoteBlockClickPulseTime = 0L;
    private static @Nullable BlockPos lastNoteBlockClickPulsePos = null;

    // Anvil state.
    private static long lastAnvilPressTime = 0L;
    private static boolean wasAnvilScreenOpen = false;

    private static Vec3 lastPlacementDirectionOffset = Vec3.ZERO;
    private static long lastPlacementDirectionTime = 0L;

    /**
     * Entity UUID to the wall-clock time in ms until which that entity's rendering is cancelled.
     */
    private static final Map<UUID, Long> hiddenEntityRenderUntil = new HashMap<>();
    private static boolean internalBlockUpdate = false;

    /**
     * Looked up once at class load by scanning the block registry; if the lookup yields null,
     * barrier hiding is never chosen in onClientBlockSet.
     */
    private static final BlockState INVISIBLE_COLLISION_STATE = getVanillaBlockStateById("minecraft:barrier");
    private static final BlockState INVISIBLE_NO_COLLISION_STATE = getVanillaBlockStateById("minecraft:structure_void");


    /**
     * Reads PlacementController's flag; onClientBlockSet makes the same check and ignores block
     * sets that happen while it is set.
     */
    public static boolean isInternalBlockUpdate() {
        return PlacementController.isInternalBlockUpdate();
    }

    /**
     * Hides an entity from rendering until the given wall-clock time, while a placement pop stands
     * in for it.
     */
    public static void markEntityRenderHidden(Entity entity, long until) {
        hiddenEntityRenderUntil.put(entity.getUUID(), until);
    }

    public static void unmarkEntityRenderHidden(Entity entity) {
        hiddenEntityRenderUntil.remove(entity.getUUID());
    }

    /**
     * Expiry is lazy: the first check after the deadline removes the entry and returns false. E.g.
     * until = 5000 returns true at 5000 and false, with removal, at 5001. A null entity returns
     * false.
     */
    public static boolean shouldCancelEntityRender(Entity entity) {
        Long until = entity == null ? null : hiddenEntityRenderUntil.get(entity.getUUID());
        if (until == null) {
            return false;
        }
        if (System.currentTimeMillis() > until) {
            hiddenEntityRenderUntil.remove(entity.getUUID());
            return false;
        }
        return true;
    }

    /**
     * Runs for each client-side block change. It may start a note block pulse, feed the new state
     * to a running placement animation, or start a new placement animation.
     */
    public static void onClientBlockSet(ClientLevel level, BlockPos pos, BlockState oldState, BlockState newState) {
        Minecraft client = Minecraft.getInstance();

        if (!FreshBlocksConfig.INSTANCE.enabled || client.player == null || level == null) {
            return;
        }

        // Block sets made while PlacementController's flag is set, such as the barrier hiding and
        // the restore, return here and so never start animations of their own.
        if (PlacementController.isInternalBlockUpdate() || oldState == null || newState == null) {
            return;
        }

        // The incoming position may be mutable, so an immutable copy is used as the map key and
        // stored in the animations.
        BlockPos immutablePos = pos.immutable();

        // The note block pulse is checked apart from placement, so it can run even when a
        // placement animation exists at the same position.
        if (shouldPulseNoteBlock(oldState, newState) && isWithinAnimationDistance(client, immutablePos)) {
            startOrRefreshInteraction(client, immutablePos, newState, InteractionAnimationType.NOTE_BLOCK_PULSE);
        }

        // A running animation whose block changes to a real, visible state takes the new state
        // instead of restarting.
        BlockAnimation activeAnimation = animations.get(immutablePos);

        if (activeAnimation != null
                && !newState.isAir()
                && !BlockAnimationResolver.shouldSkipMod(newState)
                && !isInvisibleCollision(newState)
                && !isInvisibleNoCollision(newState)
        ) {
            activeAnimation.updateState(newState);

            // A non-hiding state arriving here means the real block is back while the animation
            // still runs, so it is hidden again with the same method the animation chose.
            if (!activeAnimation.realBlockRestored) {
                if (activeAnimation.usesBarrier) {
                    hideRealBlockWithBarrier(client, immutablePos);
                } else if (activeAnimation.usesNoCollisionHide) {
                    hideRealBlockWithoutCollision(client, immutablePos);
                }
            }

            return;
        }

        // Either a fresh placement or a state change that the resolver accepts, e.g. a connecting
        // block's shape changing, can start an animation.
        boolean normalPlacement = PlacementEventPolicy.canAnimatePlacement(oldState, newState);
        boolean connectedStateChange = BlockAnimationResolver.shouldAnimateStateChange(oldState, newState);

        if (!normalPlacement && !connectedStateChange) {
            return;
        }

        // Barrier and structure void states are the hiding blocks themselves, so setting them must
        // never start an animation.
        if (BlockAnimationResolver.shouldSkipMod(newState)
                || isInvisibleCollision(newState)
                || isInvisibleNoCollision(newState)
        ) {
            return;
        }

        if (!isWithinAnimationDistance(client, pos)) {
            return;
        }

        Vec3 playerEye = client.player.getEyePosition();

        // Barrier hiding is tried first; no-collision hiding is considered only when the barrier
        // is not used, so at most one hide method is active per animation.
        boolean useBarrier = INVISIBLE_COLLISION_STATE != null
                && LegacyRenderPolicy.useBarrier(newState, level, immutablePos);

        boolean useNoCollisionHide = !useBarrier
                && INVISIBLE_NO_COLLISION_STATE != null
                && LegacyRenderPolicy.useNoCollisionHide(newState, level, immutablePos);

        startAnimation(client, immutablePos, newState, playerEye, useBarrier, useNoCollisionHide);
    }

    /**
     * Order per tick: placement animations, frame driver, interaction animations, armor stand
     * pops, then the detectors. An interaction started by a detector is first advanced on the next
     * tick.
     */
    public static void tick(Minecraft client) {
        if (!FreshBlocksConfig.INSTANCE.enabled) {
            clearAnimations(client);
            return;
        }

        if (client.level == null || client.player == null) {
            clearAnimations(client);
            return;
        }

        tickAnimations(client);
        AnimationFrameDriver.onClientTick(client);
        tickInteractionAnimations(client);
        tickItemDisplayPlacementAnimations();
        detectNoteBlockUse(client);
        detectAnvilWork(client);
        detectSlimeLanding(client);
        BackgroundRuntime.scanFurnaceSmoke(client);
    }

    /**
     * The limit is the configured chunk distance times 16 blocks, compared squared against the
     * distance from the player's feet to the block center. E.g. 8 chunks gives 128 blocks, so the
     * limit is 16384.
     */
    private static boolean isWithinAnimationDistance(Minecraft client, BlockPos pos) {
        if (client.player == null) {
            return false;
        }

        int blocks = FreshBlocksConfig.INSTANCE.renderDistanceChunks * 16;
        double maxDistanceSq = (double) blocks * (double) blocks;

        Vec3 player = client.player.position();
        Vec3 block = centerOf(pos);

        return player.distanceToSqr(block) <= maxDistanceSq;
    }

    /**
     * Builds the display, hides the real block if asked, registers the animation and plays sound
     * and particles. A null client level here would fail at the display creation.
     */
    private static void startAnimation(
            Minecraft client,
            BlockPos pos,
            BlockState state,
            Vec3 playerEye,
            boolean useBarrier,
            boolean useNoCollisionHide
    ) {
        BlockAnimation old = animations.remove(pos);

        // The old animation's real block is restored before its display is destroyed, so replacing
        // an animation never leaves a barrier or structure void in the world.
        if (old != null) {
            if (!old.realBlockRestored && (old.usesBarrier || old.usesNoCollisionHide)) {
                restoreRealBlock(client, old);
            }

            RenderBackendBridge.destroyDisplay(old.display);
        }

        EntityType<?> blockDisplayType = getVanillaEntityTypeById("minecraft:block_display");
        Display.BlockDisplay display =
                (Display.BlockDisplay) RenderBackendBridge.createDisplay(blockDisplayType, client.level);

        display.setId(nextFakeEntityId--);
        display.setUUID(UUID.randomUUID());
        display.setNoGravity(true);
        // The display may show a substituted state from GeckoBridgeSupport, while the animation
        // itself keeps the original state, which tickAnimations compares against the world.
        BlockState displayState = (BlockState) GeckoBridgeSupport.displayState(state);
        RenderBackendBridge.updateDisplayState(display, displayState);
        display.setPos(pos.getX(), pos.getY(), pos.getZ());
        NonOccludingLightingPolicy.apply(client, display, pos);

        // Direction is the unit vector from the player's eye to the block center;
        // placementDistance keeps the length before normalizing.
        Vec3 blockCenter = centerOf(pos);
        Vec3 fromPlayerToBlock = blockCenter.subtract(playerEye);
        double placementDistance = fromPlayerToBlock.length();

        Vec3 direction = fromPlayerToBlock;

        // A vector with squared length at or below 0.0001, i.e. eye within 0.01 blocks of the
        // center, becomes zero instead of being normalized.
        if (direction.lengthSqr() > 0.0001D) {
            direction = direction.normalize();
        } else {
            direction = Vec3.ZERO;
        }

        // Hiding happens before the display is added to the level.
        if (useBarrier) {
            hideRealBlockWithBarrier(client, pos);
        } else if (useNoCollisionHide) {
            hideRealBlockWithoutCollision(client, pos);
        }

        client.level.addEntity(display);

        BlockAnimation animation = new BlockAnimation(
                pos,
                state,
                display,
                null,
                direction,
                useBarrier,
                useNoCollisionHide,
                placementDistance
        );
        // The animation is registered with PlacementController and the hot cache before it enters
        // the map that tickAnimations walks.
        PlacementController.onCreated(animation);
        PlacementHotCache.bind(animation);
        animations.put(pos, animation);

        playPlacementSound(client, pos, state);
        spawnPlacementParticles(client, pos, state, direction);
    }

    /**
     * Spawns placement particles around the block center, pushed back against the placement
     * direction, i.e. toward the player.
     */
    private static void spawnPlacementParticles(
            Minecraft client,
            BlockPos pos,
            BlockState state,
            Vec3 direction
    ) {
        if (!FreshBlocksConfig.INSTANCE.placementParticlesEnabled
                || FreshBlocksConfig.INSTANCE.placementParticleDensity <= 0
                || client == null
                || client.level == null
                || pos == null
                || state == null
                || state.isAir()
        ) {
            return;
        }

        try {
            // Count is clamped to 0..24, e.g. density 40 spawns 24 particles and density 5 spawns
            // 5.
            int count = Math.max(0, Math.min(24, FreshBlocksConfig.INSTANCE.placementParticleDensity));
            double spread = FreshBlocksConfig.INSTANCE.placementParticleSpread;
            double speed = FreshBlocksConfig.INSTANCE.placementParticleSpeed;
            // A null mode counts as "mixed"; any mode other than "smoke" or "mixed" spawns only
            // block particles.
            String mode = FreshBlocksConfig.INSTANCE.placementParticleMode == null
                    ? "mixed"
                    : FreshBlocksConfig.INSTANCE.placementParticleMode.toLowerCase();

            Vec3 push = direction == null ? Vec3.ZERO : direction;
            if (push.lengthSqr() > 0.0001D) {
                push = push.normalize();
            } else {
                push = Vec3.ZERO;
            }

            for (int i = 0; i < count; i++) {
                // Each axis is jittered by up to half the spread either way around the center.
                double x = pos.getX() + 0.5D + (Math.random() - 0.5D) * spread;
                double y = pos.getY() + 0.5D + (Math.random() - 0.5D) * spread;
                double z = pos.getZ() + 0.5D + (Math.random() - 0.5D) * spread;

                // Horizontal velocity is random plus 30% of speed against the push direction;
                // vertical velocity is always upward, at least 0.006.
                double vx = (Math.random() - 0.5D) * speed - push.x * speed * 0.30D;
                double vy = Math.random() * speed * 0.85D + 0.006D;
                double vz = (Math.random() - 0.5D) * speed - push.z * speed * 0.30D;

                // In "mixed" mode each particle has a 32% chance of being smoke; smoke velocities
                // are scaled down to 35% horizontally and 65% vertically.
                boolean smokeParticle = mode.equals("smoke") || (mode.equals("mixed") && Math.random() < 0.32D);
                if (smokeParticle) {
                    client.level.addParticle(ParticleTypes.SMOKE, x, y, z, vx * 0.35D, vy * 0.65D, vz * 0.35D);
                } else {
                    client.level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, state), x, y, z, vx, vy, vz);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Advances each placement animation against the current world state, re-hides the real block
     * when it comes back, and finishes animations in two phases.
     */
    private static void tickAnimations(Minecraft client) {
        Iterator<Map.Entry<BlockPos, BlockAnimation>> iterator = animations.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<BlockPos, BlockAnimation> entry = iterator.next();
            BlockAnimation animation = entry.getValue();
            // Reads through PlacementHotCache rather than the level directly.
            BlockState actual = PlacementHotCache.getBlockState(client.level, animation.pos);

            // If the block has gone to air, there is nothing to restore, so the display is
            // destroyed and the entry dropped at once.
            if (actual.isAir()) {
                RenderBackendBridge.destroyDisplay(animation.display);
                iterator.remove();
                continue;
            }

            if (!animation.realBlockRestored) {
                if (animation.usesBarrier) {
                    // Re-hides only when the world shows the animated state itself and not the
                    // hiding block, i.e. the real block has reappeared.
                    if (!isInvisibleCollision(actual) && actual.equals(animation.state)) {
                        hideRealBlockWithBarrier(client, animation.pos);
                    }
                } else if (animation.usesNoCollisionHide) {
                    if (!isInvisibleNoCollision(actual) && actual.equals(animation.state)) {
                        hideRealBlockWithoutCollision(client, animation.pos);
                    }
                }
            }

            RuntimeOptimizer.updateIfNeeded(animation);

            // The entry also ends when something else removed its display.
            boolean shouldFinish = HandoffScheduler.shouldFinalize(animation);

            if (shouldFinish || RenderBackendBridge.isDisplayRemoved(animation.display)) {
                // First phase: a hidden block is restored and marked, but the entry stays. On a
                // later tick that again meets the finish condition, the else branch destroys the
                // display and removes the entry, so display and real block overlap for at least
                // one tick.
                if (!animation.realBlockRestored && (animation.usesBarrier || animation.usesNoCollisionHide)) {
                    restoreRealBlock(client, animation);
                    animation.realBlockRestored = true;
                } else {
                    RenderBackendBridge.destroyDisplay(animation.display);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * These wrappers forward to PlacementController, which carries out the block writes.
     */
    private static void hideRealBlockWithBarrier(Minecraft minecraft, BlockPos pos) {
        PlacementController.hideBarrier(minecraft, pos);
    }

    private static void hideRealBlockWithoutCollision(Minecraft minecraft, BlockPos pos) {
        PlacementController.hideNoCollision(minecraft, pos);
    }

    private static void restoreRealBlock(Minecraft minecraft, BlockAnimation animation) {
        PlacementController.restore(minecraft, animation);
    }

    /**
     * With the fun switch and armor stand pop on, an armor stand added near the player is hidden
     * and an item display of it pops in over the configured duration, lifted at the start and, with
     * directional pop, moved in along the player's facing.
     */
    public static void onClientEntityAdded(Entity entity) {
        Minecraft client = Minecraft.getInstance();
        // Any failed condition leaves the stand rendering normally with no pop.
        if (entity == null
                || !FreshBlocksConfig.INSTANCE.enabled
                || !FreshBlocksFunConfig.INSTANCE.enabled
                || !FreshBlocksFunConfig.INSTANCE.armorStandPlacementEnabled
                || client.level == null
                || client.player == null
                || entity.getType() != getVanillaEntityTypeById("minecraft:armor_stand")
                || itemDisplayPlacementAnimations.containsKey(entity.getUUID())
                || !isWithinAnimationDistance(client, entity.blockPosition())) {
            return;
        }

        try {
            FreshBlocksFunConfig fun = FreshBlocksFunConfig.INSTANCE;
            // With directional pop off the strength is zero, so the start offset only lifts
            // vertically.
            double strength = fun.directionalEntityPlacementAnimationEnabled ? fun.entityPlacementDirectionStrength : 0.0D;
            float yaw = getPlayerYawRadians(client);
            // Starts back toward the player along its facing, so it comes in the way it was placed.
            Vec3 startOffset = new Vec3(-Math.sin(yaw) * strength, fun.armorStandPlacementUpLift, -Math.cos(yaw) * strength);

            Display.ItemDisplay display = new Display.ItemDisplay(getVanillaEntityTypeById("minecraft:item_display"), client.level);
            display.setId(nextFakeEntityId--);
            display.setUUID(UUID.randomUUID());
            display.setNoGravity(true);
            display.setItemStack(entity.getPickResult());
            // View range is the configured render distance in blocks, at least 16.
            display.setViewRange(Math.max(16.0F, FreshBlocksConfig.INSTANCE.renderDistanceChunks * 16.0F));

            // The hide deadline runs 1000 ms past the pop duration, e.g. 400 ms duration hides the
            // stand for 1400 ms; shouldCancelEntityRender drops the entry after that.
            markEntityRenderHidden(entity, System.currentTimeMillis() + fun.entityPlacementDurationMs + 1000L);
            ItemDisplayPlacementAnimation animation = new ItemDisplayPlacementAnimation(entity, display, startOffset, fun.entityPlacementDurationMs);
            client.level.addEntity(display);
            itemDisplayPlacementAnimations.put(entity.getUUID(), animation);
        } catch (Throwable ignored) {
            unmarkEntityRenderHidden(entity);
        }
    }

    /**
     * Finished pops are finished and removed; the rest are updated.
     */
    private static void tickItemDisplayPlacementAnimations() {
        Iterator<ItemDisplayPlacementAnimation> iterator = itemDisplayPlacementAnimations.values().iterator();
        while (iterator.hasNext()) {
            ItemDisplayPlacementAnimation animation = iterator.next();
            if (animation.isFinished()) {
                animation.finish();
                iterator.remove();
            } else {
                animation.update();
            }
        }
    }

    /**
     * Returns the negated yaw in radians. With it, the offset on the start-offset line is
     * (sin(yRot), -cos(yRot)) times strength; e.g. yRot 0 gives (0, lift, -strength), one step
     * back from the player's facing.
     */
    private static float getPlayerYawRadians(Minecraft client) {
        try {
            if (client == null || client.player == null) return 0.0F;
            return (float) Math.toRadians(-client.player.getYRot());
        } catch (Throwable ignored) {
            return 0.0F;
        }
    }

    /**
     * Handles a block-breaking progress update: it keeps at most one shake target, and per mode
     * either drives a display shake or spawns breaking particles.
     */
    public static void onDestroyBlockProgress(ClientLevel level, BlockPos pos, int progress) {
        Minecraft client = Minecraft.getInstance();
        if (!FreshBlocksConfig.INSTANCE.enabled
                || !FreshBlocksConfig.INSTANCE.breakShakeEnabled
                || client.player == null
                || level == null
                || pos == null
        ) {
            return;
        }

        BlockPos immutablePos = pos.immutable();

        // Only stages 0..9 are taken as progress; any other value, e.g. -1, ends the shake at this
        // position.
        if (progress < 0 || progress > 9) {
            clearBreakShakeFor(immutablePos);
            return;
        }

        String breakMode = FreshBlocksConfig.INSTANCE.breakAnimationMode;
        if (breakMode == null || breakMode.equals("off")) {
            clearBreakShakeFor(immutablePos);
            return;
        }

        // Only one block can be shaken at a time. Starting a new target removes all other shake animations.
        clearOtherBreakShakeAnimations(immutablePos);
        activeBreakShakePos = immutablePos;

        BlockState state = level.getBlockState(pos);
        if (state == null || state.isAir() || BlockAnimationResolver.shouldSkipMod(state)) {
            clearBreakShakeFor(immutablePos);
            return;
        }

        if (!isWithinAnimationDistance(client, immutablePos)) {
            clearBreakShakeFor(immutablePos);
            return;
        }

        Integer lastStage = lastBreakStages.get(immutablePos);
        long now = System.currentTimeMillis();
        long lastImpulse = lastBreakImpulseTimes.getOrDefault(immutablePos, 0L);

        // Display mode ignores a repeat of the same stage within 280 ms. E.g. stage 3 at 0 ms and
        // again at 200 ms is skipped, while stage 4 at 200 ms refreshes the shake.
        if ("experimental_display".equals(breakMode)) {
            if (lastStage != null && lastStage == progress && now - lastImpulse < 280L) {
                return;
            }

            lastBreakStages.put(immutablePos, progress);
            lastBreakImpulseTimes.put(immutablePos, now);
            startOrRefreshInteraction(client, immutablePos, state, InteractionAnimationType.BREAK_SHAKE);
            return;
        }

        // Other modes throttle the same stage to one particle burst per 120 ms; the impulse time
        // is still recorded.
        if (lastStage != null && lastStage == progress && now - lastImpulse < 120L) {
            return;
        }

        lastBreakStages.put(immutablePos, progress);
        lastBreakImpulseTimes.put(immutablePos, now);
        spawnBreakingParticles(client, immutablePos, state, progress);
    }

    /**
     * Picks the face toward the player's eye by the largest component of the block-to-eye vector;
     * ties go to x, then y. E.g. offset (0.2, 1.5, -0.4) picks the top face.
     */
    private static void spawnBreakingParticles(Minecraft client, BlockPos pos, BlockState state, int progress) {
        if (client == null
                || client.level == null
                || client.player == null
                || state == null
                || state.isAir()
        ) {
            return;
        }

        try {
            Vec3 center = centerOf(pos);
            Vec3 eye = client.player.getEyePosition();
            Vec3 fromBlockToEye = eye.subtract(center);

            double nx = 0.0D;
            double ny = 0.0D;
            double nz = 0.0D;

            double ax = Math.abs(fromBlockToEye.x);
            double ay = Math.abs(fromBlockToEye.y);
            double az = Math.abs(fromBlockToEye.z);

            if (ax >= ay && ax >= az) {
                nx = fromBlockToEye.x >= 0.0D ? 1.0D : -1.0D;
            } else if (ay >= ax && ay >= az) {
                ny = fromBlockToEye.y >= 0.0D ? 1.0D : -1.0D;
            } else {
                nz = fromBlockToEye.z >= 0.0D ? 1.0D : -1.0D;
            }

            // Count rises with progress: 4 at stages 0-1, up to 8 at stages 8-9, since progress/2
            // never exceeds 4.
            int count = 4 + Math.min(5, progress / 2);
            BlockParticleOption particle = new BlockParticleOption(ParticleTypes.BLOCK, state);

            for (int i = 0; i < count; i++) {
                double spreadA = (Math.random() - 0.5D) * 0.72D;
                double spreadB = (Math.random() - 0.5D) * 0.72D;

                // 0.515 from the center puts particles just outside the chosen face, then they
                // spread up to 0.36 either way across the two other axes.
                double x = center.x + nx * 0.515D;
                double y = center.y + ny * 0.515D;
                double z = center.z + nz * 0.515D;

                if (nx != 0.0D) {
                    y += spreadA;
                    z += spreadB;
                } else if (ny != 0.0D) {
                    x += spreadA;
                    z += spreadB;
                } else {
                    x += spreadA;
                    y += spreadB;
                }

                // Velocity points outward along the face normal, with a small random sideways part
                // and an upward lift of at least 0.018.
                double speed = 0.035D + Math.random() * 0.045D;
                double vx = nx * speed + (Math.random() - 0.5D) * 0.03D;
                double vy = ny * speed + 0.018D + Math.random() * 0.035D;
                double vz = nz * speed + (Math.random() - 0.5D) * 0.03D;

                client.level.addParticle(particle, x, y, z, vx, vy, vz);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Checks each interaction in order: stale or foreign break shake, block gone to air, jukebox
     * no longer playing, out of range. Otherwise it refreshes the state, relights the display and
     * then updates it or removes it.
     */
    private static void tickInteractionAnimations(Minecraft client) {
        Iterator<Map.Entry<BlockPos, InteractionBlockAnimation>> iterator = interactionAnimations.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<BlockPos, InteractionBlockAnimation> entry = iterator.next();
            InteractionBlockAnimation animation = entry.getValue();

            // The break shake is removed before the world is read, and its stage, impulse and
            // active-target bookkeeping are cleared with it.
            if (animation.type == InteractionAnimationType.BREAK_SHAKE && shouldRemoveBreakShake(animation.pos)) {
                RenderBackendBridge.destroyDisplay(animation.display);
                lastBreakStages.remove(animation.pos);
                lastBreakImpulseTimes.remove(animation.pos);
                if (animation.pos.equals(activeBreakShakePos)) {
                    activeBreakShakePos = null;
                }
                iterator.remove();
                continue;
            }

            BlockState actual = client.level.getBlockState(animation.pos);

            if (actual == null || actual.isAir()) {
                RenderBackendBridge.destroyDisplay(animation.display);
                if (animation.type == InteractionAnimationType.BREAK_SHAKE) {
                    lastBreakStages.remove(animation.pos);
                    lastBreakImpulseTimes.remove(animation.pos);
                    if (animation.pos.equals(activeBreakShakePos)) {
                        activeBreakShakePos = null;
                    }
                }
                iterator.remove();
                continue;
            }

            if (animation.type == InteractionAnimationType.JUKEBOX_PULSE && !isPlayingJukebox(actual)) {
                RenderBackendBridge.destroyDisplay(animation.display);
                iterator.remove();
                continue;
            }

            if (!isWithinAnimationDistance(client, animation.pos)) {
                RenderBackendBridge.destroyDisplay(animation.display);
                iterator.remove();
                continue;
            }

            // The live state is applied each tick, so a block that changes shape mid-animation is
            // shown as it now is.
            animation.refresh(actual);
            applyAdaptiveDisplayLighting(client, animation.display, animation.pos);

            if (animation.isFinished() || animation.isStale() || RenderBackendBridge.isDisplayRemoved(animation.display)) {
                RenderBackendBridge.destroyDisplay(animation.display);
                if (animation.type == InteractionAnimationType.BREAK_SHAKE) {
                    lastBreakStages.remove(animation.pos);
                    lastBreakImpulseTimes.remove(animation.pos);
                    if (animation.pos.equals(activeBreakShakePos)) {
                        activeBreakShakePos = null;
                    }
                }
                iterator.remove();
            } else {
                animation.update();
            }
        }
    }

    /**
     * A pulse starts only when a note block changes to a different note block state, e.g. a change
     * in one of its properties.
     */
    private static boolean shouldPulseNoteBlock(BlockState oldState, BlockState newState) {
        if (!FreshBlocksFunConfig.INSTANCE.enabled
                || !FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled
                || oldState == null
                || newState == null
                || oldState.equals(newState)
        ) {
            return false;
        }

        try {
            return oldState.is(Blocks.NOTE_BLOCK) && newState.is(Blocks.NOTE_BLOCK);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Starts a note block pulse on the tick the use key goes down while aiming at a note block;
     * holding the key does not repeat it.
     */
    private static void detectNoteBlockUse(Minecraft client) {
        if (!FreshBlocksFunConfig.INSTANCE.enabled
                || !FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled
                || client == null
                || client.level == null
                || client.player == null
                || client.options == null
                || client.options.keyUse == null
        ) {
            wasUseKeyDown = false;
            return;
        }

        boolean useDown;
        try {
            useDown = client.options.keyUse.isDown();
        } catch (Throwable ignored) {
            wasUseKeyDown = false;
            return;
        }

        if (!useDown) {
            wasUseKeyDown = false;
            return;
        }

        if (wasUseKeyDown) {
            return;
        }

        // Marked down before the hit checks, so a press aimed elsewhere is not retried while the
        // key stays held.
        wasUseKeyDown = true;

        try {
            if (client.hitResult == null || client.hitResult.getType() != HitResult.Type.BLOCK) {
                return;
            }

            BlockHitResult blockHit = (BlockHitResult) client.hitResult;
            BlockPos pos = blockHit.getBlockPos();
            BlockState state = client.level.getBlockState(pos);

            if (state == null || !state.is(Blocks.NOTE_BLOCK)) {
                return;
            }

            long now = System.currentTimeMillis();
            BlockPos immutablePos = pos.immutable();

            // Per-position cooldown: the same block within noteBlockClickCooldownMs is skipped,
            // while a different block pulses at once.
            if (lastNoteBlockClickPulsePos != null
                    && lastNoteBlockClickPulsePos.equals(immutablePos)
                    && now - lastNoteBlockClickPulseTime < FreshBlocksFunConfig.INSTANCE.noteBlockClickCooldownMs
            ) {
                return;
            }

            lastNoteBlockClickPulsePos = immutablePos;
            lastNoteBlockClickPulseTime = now;

            if (isWithinAnimationDistance(client, immutablePos)) {
                startOrRefreshInteraction(client, immutablePos, state, InteractionAnimationType.NOTE_BLOCK_PULSE);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * While a screen whose class name contains "anvil" is open, the nearest anvil pulses on the
     * first tick and again after each anvilPressCooldownMs. E.g. a 600 ms cooldown gives a press
     * when the screen opens and then one about every 600 ms.
     */
    private static void detectAnvilWork(Minecraft client) {
        if (!FreshBlocksConfig.INSTANCE.anvilPressEnabled
                || client == null
                || client.level == null
                || client.player == null
        ) {
            wasAnvilScreenOpen = false;
            return;
        }

        boolean anvilScreenOpen = false;
        try {
            Screen currentScreen = getCurrentScreen(client);
            anvilScreenOpen = currentScreen != null && currentScreen.getClass().getName().toLowerCase().contains("anvil");
        } catch (Throwable ignored) {
            anvilScreenOpen = false;
        }

        if (!anvilScreenOpen) {
            wasAnvilScreenOpen = false;
            return;
        }

        long now = System.currentTimeMillis();
        // The cooldown applies only while the screen stays open; reopening presses at once because
        // the flag was reset.
        if (wasAnvilScreenOpen && now - lastAnvilPressTime < FreshBlocksConfig.INSTANCE.anvilPressCooldownMs) {
            return;
        }

        // Scans blocks around the player each tick while the screen is open.
        BlockPos anvilPos = findNearestAnvil(client, 6);
        if (anvilPos == null) {
            wasAnvilScreenOpen = true;
            return;
        }

        BlockState state = client.level.getBlockState(anvilPos);
        if (state == null || !isAnvilState(state) || !isWithinAnimationDistance(client, anvilPos)) {
            return;
        }

        lastAnvilPressTime = now;
        wasAnvilScreenOpen = true;
        startOrRefreshInteraction(client, anvilPos.immutable(), state, InteractionAnimationType.ANVIL_PRESS);
    }

    /**
     * Searches a box of plus or minus radius horizontally and plus or minus 3 vertically around
     * the player's block. Radius 6 reads 13 x 7 x 13 = 1183 states. On equal distance the first
     * one found wins because the comparison is strict.
     */
    private static @Nullable BlockPos findNearestAnvil(Minecraft client, int radius) {
        BlockPos center = client.player.blockPosition();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;

        for (int x = -radius; x <= radius; x++) {
            for (int y = -3; y <= 3; y++) {
                for (int z = -radius; z <= radius; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    BlockState state = client.level.getBlockState(pos);
                    if (!isAnvilState(state)) {
                        continue;
                    }

                    double distance = center.distSqr(pos);
                    if (distance < bestDistance) {
                        bestDistance = distance;
                        best = pos.immutable();
                    }
                }
            }
        }

        return best;
    }

    private static boolean isAnvilState(@Nullable BlockState state) {
        try {
            return state != null && (state.is(Blocks.ANVIL) || state.is(Blocks.CHIPPED_ANVIL) || state.is(Blocks.DAMAGED_ANVIL));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * A landing is the tick the player goes from airborne to on ground after falling faster than
     * 0.18 per tick. E.g. -0.3 triggers, while a small step down at -0.08 does not.
     */
    private static void detectSlimeLanding(Minecraft client) {
        if (!FreshBlocksConfig.INSTANCE.slimeBounceEnabled || client.player == null || client.level == null) {
            return;
        }

        boolean onGround = client.player.onGround();
        double velocityY = client.player.getDeltaMovement().y;

        if (!wasPlayerOnGround && onGround && previousPlayerVelocityY < -0.18D) {
            // The block 0.08 below the feet is the one landed on.
            BlockPos below = BlockPos.containing(
                    client.player.getX(),
                    client.player.getY() - 0.08D,
                    client.player.getZ()
            );

            BlockState state = client.level.getBlockState(below);
            if (state != null && state.is(Blocks.SLIME_BLOCK)) {
                startOrRefreshInteraction(client, below.immutable(), state, InteractionAnimationType.SLIME_BOUNCE);
            }
        }

        // Updated every tick, including non-landing ticks, so the next tick compares against this
        // one.
        wasPlayerOnGround = onGround;
        previousPlayerVelocityY = velocityY;
    }

    /**
     * Ends a jukebox pulse once the jukebox state no longer reports a record.
     */
    private static boolean isPlayingJukebox(BlockState state) {
        try {
            return state != null
                    && state.is(Blocks.JUKEBOX)
                    && state.hasProperty(JukeboxBlock.HAS_RECORD)
                    && Boolean.TRUE.equals(state.getValue(JukeboxBlock.HAS_RECORD));
        } catch (Throwable ignored) {
            return false;
        }
    }


    /**
     * True for any block extending AbstractFurnaceBlock whose LIT property is true.
     */
    private static boolean isLitFurnaceLike(@Nullable BlockState state) {
        try {
            return state != null
                    && state.getBlock() instanceof AbstractFurnaceBlock
                    && state.hasProperty(AbstractFurnaceBlock.LIT)
                    && Boolean.TRUE.equals(state.getValue(AbstractFurnaceBlock.LIT));
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Spawns smoke just in front of the facing side, 0.525 from the center and 0.76 up, jittered
     * along the face. Without a FACING property it uses north.
     */
    private static void spawnFurnaceSmoke(Minecraft client, BlockPos pos, BlockState state) {
        try {
            Direction facing = Direction.NORTH;
            if (state.hasProperty(AbstractFurnaceBlock.FACING)) {
                facing = state.getValue(AbstractFurnaceBlock.FACING);
            }

            // Density is clamped to 1..3 attempts, and each attempt spawns only with a 38% chance.
            int density = Math.max(1, Math.min(3, FreshBlocksConfig.INSTANCE.furnaceSmokeDensity));

            for (int i = 0; i < density; i++) {
                if (Math.random() > 0.38D) {
                    continue;
                }

                double sideJitter = (Math.random() - 0.5D) * 0.105D;
                double upJitter = Math.random() * 0.045D;

                double forward = 0.525D;

                double x = pos.getX() + 0.5D + facing.getStepX() * forward;
                double y = pos.getY() + 0.76D + upJitter;
                double z = pos.getZ() + 0.5D + facing.getStepZ() * forward;

                if (facing.getAxis() == Direction.Axis.X) {
                    z += sideJitter;
                } else {
                    x += sideJitter;
                }

                double vx = facing.getStepX() * 0.004D + (Math.random() - 0.5D) * 0.006D;
                double vy = 0.014D + Math.random() * 0.010D;
                double vz = facing.getStepZ() * 0.004D + (Math.random() - 0.5D) * 0.006D;

                // About 20% are campfire smoke with slowed velocity; the rest are normal smoke.
                if (Math.random() < 0.20D) {
                    client.level.addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, x, y, z, vx * 0.55D, vy * 0.75D, vz * 0.55D);
                } else {
                    client.level.addParticle(ParticleTypes.SMOKE, x, y, z, vx, vy, vz);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Refreshes the existing interaction if the type matches, otherwise replaces it with a new
     * display showing the given state directly.
     */
    private static void startOrRefreshInteraction(Minecraft client, BlockPos pos, BlockState state, InteractionAnimationType type) {
        InteractionBlockAnimation active = interactionAnimations.get(pos);

        if (active != null && active.type == type) {
            active.refresh(state);
            return;
        }

        if (active != null) {
            RenderBackendBridge.destroyDisplay(active.display);
        }

        EntityType<?> blockDisplayType = getVanillaEntityTypeById("minecraft:block_display");
        Display.BlockDisplay display =
                (Display.BlockDisplay) RenderBackendBridge.createDisplay(blockDisplayType, client.level);

        display.setId(nextFakeEntityId--);
        display.setUUID(UUID.randomUUID());
        display.setNoGravity(true);
        RenderBackendBridge.updateDisplayState(display, state);
        display.setPos(pos.getX(), pos.getY(), pos.getZ());
        display.setViewRange(Math.max(16.0F, FreshBlocksConfig.INSTANCE.renderDistanceChunks * 16.0F));
        InteractionLightingPolicy.apply(client, display, pos);

        client.level.addEntity(display);
        interactionAnimations.put(pos, new InteractionBlockAnimation(pos, state, display, type));
    }

    /**
     * The display is removed only when the type matches, but break-shake bookkeeping is cleared
     * for the position either way.
     */
    private static void removeInteraction(@Nullable BlockPos pos, InteractionAnimationType type) {
        if (pos == null) {
            return;
        }

        InteractionBlockAnimation active = interactionAnimations.get(pos);

        if (active != null && active.type == type) {
            RenderBackendBridge.destroyDisplay(active.display);
            interactionAnimations.remove(pos);
        }

        if (type == InteractionAnimationType.BREAK_SHAKE) {
            lastBreakStages.remove(pos);
            lastBreakImpulseTimes.remove(pos);
            if (pos.equals(activeBreakShakePos)) {
                activeBreakShakePos = null;
            }
        }
    }

    private static void clearBreakShakeFor(BlockPos pos) {
        removeInteraction(pos, InteractionAnimationType.BREAK_SHAKE);
    }

    /**
     * Leaves interactions of other types and the kept position alone; the caller sets
     * activeBreakShakePos right after.
     */
    private static void clearOtherBreakShakeAnimations(BlockPos keepPos) {
        Iterator<Map.Entry<BlockPos, InteractionBlockAnimation>> iterator = interactionAnimations.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<BlockPos, InteractionBlockAnimation> entry = iterator.next();
            InteractionBlockAnimation animation = entry.getValue();
            if (animation.type != InteractionAnimationType.BREAK_SHAKE || entry.getKey().equals(keepPos)) {
                continue;
            }

            RenderBackendBridge.destroyDisplay(animation.display);
            lastBreakStages.remove(entry.getKey());
            lastBreakImpulseTimes.remove(entry.getKey());
            iterator.remove();
        }
    }

    /**
     * Removal applies for a null position, for a position other than the active target, or with no
     * impulse in the last 900 ms. E.g. an impulse at 1000 checked at 1950 is removed. With no
     * active target only the timeout applies.
     */
    private static boolean shouldRemoveBreakShake(BlockPos pos) {
        if (pos == null) {
            return true;
        }

        if (activeBreakShakePos != null && !pos.equals(activeBreakShakePos)) {
            return true;
        }

        Long lastImpulse = lastBreakImpulseTimes.get(pos);
        return lastImpulse == null || System.currentTimeMillis() - lastImpulse > BREAK_SHAKE_STALE_TARGET_TIMEOUT_MS;
    }


    /**
     * Sets the display's brightness to the light sampled at the block and clears its shadow; any
     * failure is swallowed.
     */
    private static void applyAdaptiveDisplayLighting(Minecraft client, Display display, BlockPos pos) {
        try {
            if (client == null || client.level == null || display == null || pos == null) {
                return;
            }

            Brightness brightness = sampleEnvironmentBrightness(client.level, pos);
            ((DisplayAccessor) display).freshBlocksAnimation$setBrightnessOverride(brightness);
            display.setShadowRadius(0.0F);
            display.setShadowStrength(0.0F);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Both light channels are clamped to 0..15; a failed read counts as 0.
     */
    private static Brightness sampleEnvironmentBrightness(ClientLevel level, BlockPos pos) {
        int block = clampLight(safeBrightness(level, LightLayer.BLOCK, pos));
        int sky = clampLight(safeBrightness(level, LightLayer.SKY, pos));
        return new Brightness(block, sky);
    }

    private static int safeBrightness(ClientLevel level, LightLayer layer, BlockPos pos) {
        try {
            return level.getBrightness(layer, pos);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static int clampLight(int value) {
        if (value < 0) {
            return 0;
        }
        if (value > 15) {
            return 15;
        }
        return value;
    }

    /**
     * Volume is averaged with 1 and pitch scaled to 80%, e.g. volume 0.8 plays at 0.9. The sound
     * is played locally without distance delay.
     */
    private static void playPlacementSound(Minecraft client, BlockPos pos, BlockState state) {
        try {
            SoundType soundType = state.getSoundType();

            client.level.playLocalSound(
                    pos.getX() + 0.5D,
                    pos.getY() + 0.5D,
                    pos.getZ() + 0.5D,
                    soundType.getPlaceSound(),
                    SoundSource.BLOCKS,
                    (soundType.getVolume() + 1.0F) / 2.0F,
                    soundType.getPitch() * 0.8F,
                    false
            );
        } catch (Throwable ignored) {
        }
    }

    private static boolean isInvisibleCollision(BlockState state) {
        return isBlockId(state, "minecraft:barrier");
    }

    private static boolean isInvisibleNoCollision(BlockState state) {
        return isBlockId(state, "minecraft:structure_void");
    }

    /**
     * Linear scan of the block registry comparing string keys, returning the default state.
     * Returns null if no block matches or the scan throws.
     */
    private static @Nullable BlockState getVanillaBlockStateById(String id) {
        if (id == null) {
            return null;
        }

        try {
            for (Block block : BuiltInRegistries.BLOCK) {
                String blockId = BuiltInRegistries.BLOCK.getKey(block).toString();
                if (id.equals(blockId)) {
                    return block.defaultBlockState();
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Compares the block's registry key as a string, so any state of that block matches.
     */
    private static boolean isBlockId(BlockState state, String expectedId) {
        if (state == null || expectedId == null) {
            return false;
        }

        try {
            String id = BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
            return expectedId.equals(id);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Vec3 centerOf(BlockPos pos) {
        return new Vec3(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
    }

    /**
     * An id without a colon is read as the minecraft namespace, e.g. "block_display" becomes
     * minecraft:block_display. Returns null on failure.
     */
    private static EntityType<?> getVanillaEntityTypeById(String id) {
        if (id == null) {
            return null;
        }

        try {
            String namespace = "minecraft";
            String path = id;

            int colon = id.indexOf(':');
            if (colon >= 0) {
                namespace = id.substring(0, colon);
                path = id.substring(colon + 1);
            }

            return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.fromNamespaceAndPath(namespace, path));
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries a public getScreen method by reflection, then the declared "screen" field; a null or
     * non-Screen result from the method falls through to the field.
     */
    private static @Nullable Screen getCurrentScreen(Minecraft client) {
        if (client == null) {
            return null;
        }

        try {
            Method getScreen = Minecraft.class.getMethod("getScreen");
            Object result = getScreen.invoke(client);
            if (result instanceof Screen) {
                return (Screen) result;
            }
        } catch (Throwable ignored) {
        }

        try {
            Field screenField = Minecraft.class.getDeclaredField("screen");
            screenField.setAccessible(true);
            Object result = screenField.get(client);
            return result instanceof Screen ? (Screen) result : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Restores any hidden real block before destroying its display, so no barrier or structure
     * void is left behind; restoring needs a present level.
     */
    private static void clearAnimations(Minecraft client) {
        for (BlockAnimation animation : animations.values()) {
            if (client != null && client.level != null && !animation.realBlockRestored) {
                if (animation.usesBarrier || animation.usesNoCollisionHide) {
                    restoreRealBlock(client, animation);
                    animation.realBlockRestored = true;
                }
            }

            RenderBackendBridge.destroyDisplay(animation.display);
        }

        animations.clear();

        for (InteractionBlockAnimation animation : interactionAnimations.values()) {
            RenderBackendBridge.destroyDisplay(animation.display);
        }
        interactionAnimations.clear();

        for (ItemDisplayPlacementAnimation animation : itemDisplayPlacementAnimations.values()) {
            animation.finish();
        }
        itemDisplayPlacementAnimations.clear();

        // Detector and throttle state is reset so a re-enable starts with no edges, cooldowns or
        // break targets carried over.
        wasPlayerOnGround = false;
        previousPlayerVelocityY = 0.0D;
        lastJukeboxScanTime = 0L;
        lastFurnaceSmokeScanTime = 0L;
        wasUseKeyDown = false;
        lastNoteBlockClickPulseTime = 0L;
        lastNoteBlockClickPulsePos = null;
        lastAnvilPressTime = 0L;
        wasAnvilScreenOpen = false;
        lastBreakStages.clear();
        lastBreakImpulseTimes.clear();
        activeBreakShakePos = null;
        PlacementController.clear();
        PlacementHotCache.clear();
    }

    /**
     * Returns the live map itself, so a change made by a caller affects the runtime directly.
     */
    public static Map<BlockPos, BlockAnimation> getAnimations() {
        return animations;
    }

    /**
     * Per-frame hooks get the same live map that the tick methods modify.
     */
    public static void fba$frameUpdate(Minecraft minecraft) {
        AnimationVisualFrame.update(animations);
    }

    public static void fba$renderFrame(Display.BlockDisplay display) {
        CachedAnimationDisplayFrameHook.update(animations, display);
    }
}
