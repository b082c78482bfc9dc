/*
 * Drives CompositeBlockSupport, PlacementController and BlockAnimationRuntime directly against
 * in-memory level objects. The tests cover partner lookup for beds, doors and double plants,
 * cancelling both door halves when one changes, and the generation that decides which claim on a
 * position may write the real block back. They also cover the state written back after a
 * same-block change during the animation, and that a finished animation can be garbage collected.
 * The animation map and the controller are static, so joinWorld resets them before building a new
 * client, level and player.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.torrato.freshblocksanimation.placement.PlacementController;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import standin.game.BlockStateParser;

/**
 * Partner lookup of two-part blocks, cancelling a changed door, which claim on a position writes the block back, the state it
 * writes, and that an ended animation is let go.
 */
class CompositeAndHandoffRulesTest {
    /**
     * These are rebuilt before each test, so no level content carries over.
     */
    private Minecraft minecraft;
    private ClientLevel level;

    @BeforeEach
    void joinWorld() {
        // Fails at once if any of these static constants is still null, so later failures aren't
        // caused by missing constants.
        if (Blocks.AIR == null || Items.AIR == null || EntityType.PLAYER == null) throw new IllegalStateException();
        // CompositeBlockSupport is ticked once with no client, and the static animation map and
        // controller are emptied, before a new world is built.
        CompositeBlockSupport.tick(null);
        BlockAnimationRuntime.getAnimations().clear();
        PlacementController.clear();
        minecraft = new Minecraft();
        level = new ClientLevel();
        minecraft.level = level;
        minecraft.player = new LocalPlayer(level);
    }

    private BlockState set(int x, int y, int z, String state) {
        BlockState parsed = BlockStateParser.parse(state);
        // Flag value 3 is passed straight to the level's setBlock.
        level.setBlock(new BlockPos(x, y, z), parsed, 3);
        return parsed;
    }

    /** Sets both parts in the level, reports only the first as placed, and ticks twice. */
    private void placeFirstOf(int[] first, String firstState, int[] second, String secondState) {
        BlockState placed = set(first[0], first[1], first[2], firstState);
        set(second[0], second[1], second[2], secondState);
        // Only the first part is reported as placed over air. Any animation of the second part
        // must therefore come from partner lookup, and the two ticks give that lookup its chance
        // to run.
        CompositeBlockSupport.afterBlockSet(level, new BlockPos(first[0], first[1], first[2]), Blocks.AIR.defaultBlockState(), placed);
        CompositeBlockSupport.tick(minecraft);
        CompositeBlockSupport.tick(minecraft);
    }

    private boolean animates(int x, int y, int z) {
        // Animations are keyed by position, so this tells whether the position currently has one.
        return BlockAnimationRuntime.getAnimations().containsKey(new BlockPos(x, y, z));
    }

    @Test
    void partnerOfBedHeadAndFootDoorHalvesAndDoublePlantsStartsToo() {
        // Partners sit opposite each other. A north-facing bed foot at z 0 pairs with the head at
        // z -1, and an east-facing head at x 3 pairs with the foot at x 2. A door's upper half at
        // y 65 pairs with its lower half at y 64, and lower tall grass at y 64 pairs with its
        // upper half at y 65.
        placeFirstOf(new int[] {0, 64, 0}, "minecraft:red_bed[part=foot,facing=north]", new int[] {0, 64, -1}, "minecraft:red_bed[part=head,facing=north]");
        placeFirstOf(new int[] {3, 64, 0}, "minecraft:red_bed[part=head,facing=east]", new int[] {2, 64, 0}, "minecraft:red_bed[part=foot,facing=east]");
        placeFirstOf(new int[] {5, 65, 0}, "minecraft:oak_door[half=upper]", new int[] {5, 64, 0}, "minecraft:oak_door[half=lower]");
        placeFirstOf(new int[] {7, 64, 0}, "minecraft:tall_grass[half=lower]", new int[] {7, 65, 0}, "minecraft:tall_grass[half=upper]");
        assertTrue(animates(0, 64, 0) && animates(0, 64, -1), "bed foot facing north");
        assertTrue(animates(3, 64, 0) && animates(2, 64, 0), "bed head facing east");
        assertTrue(animates(5, 65, 0) && animates(5, 64, 0), "door upper half");
        assertTrue(animates(7, 64, 0) && animates(7, 65, 0), "tall grass lower half");

        // A partner of another block, or none at all, never starts either part, however long it waits.
        placeFirstOf(new int[] {9, 64, 0}, "minecraft:oak_door[half=lower]", new int[] {9, 65, 0}, "minecraft:sunflower[half=upper]");
        // Ten more ticks give the mismatched pair time to start, if it ever would.
        for (int i = 0; i < 10; i++) CompositeBlockSupport.tick(minecraft);
        assertFalse(animates(9, 64, 0) || animates(9, 65, 0));
        // Four pairs give exactly eight animations, with none from the mismatched pair.
        assertEquals(8, BlockAnimationRuntime.getAnimations().size());
    }

    @Test
    void propertyChangeOnPlacedDoorCancelsBothHalves() {
        placeFirstOf(new int[] {0, 64, 0}, "minecraft:oak_door[half=lower]", new int[] {0, 65, 0}, "minecraft:oak_door[half=upper]");
        Display.BlockDisplay upperDisplay = BlockAnimationRuntime.getAnimations().get(new BlockPos(0, 65, 0)).display;
        // The upper half is hidden as structure_void while it animates.
        assertEquals("minecraft:structure_void", level.getBlockState(new BlockPos(0, 65, 0)).toString());

        BlockState open = BlockStateParser.parse("minecraft:oak_door[half=lower,open=true]");
        // Reporting the lower half as opened changes a property of the same block, which cancels
        // both halves.
        CompositeBlockSupport.afterBlockSet(level, new BlockPos(0, 64, 0), BlockStateParser.parse("minecraft:oak_door[half=lower]"), open);
        assertTrue(BlockAnimationRuntime.getAnimations().isEmpty());
        // The upper half's display is discarded along with its entry in the map.
        assertTrue(upperDisplay.isRemoved());
        // Both hidden halves are written back.
        assertEquals(BlockStateParser.parse("minecraft:oak_door[half=upper]"), level.getBlockState(new BlockPos(0, 65, 0)));
        assertEquals(BlockStateParser.parse("minecraft:oak_door[half=lower]"), level.getBlockState(new BlockPos(0, 64, 0)));
    }

    @Test
    void onlyTheNewestClaimOnAPositionWritesTheRealBlockBack() {
        BlockPos pos = new BlockPos(0, 64, 0);
        BlockAnimation older = animation(pos, Blocks.STONE.defaultBlockState());
        BlockAnimation newer = animation(pos, Blocks.BRICKS.defaultBlockState());
        PlacementController.onCreated(older);
        PlacementController.onCreated(newer);
        // Each onCreated on the same position adds a claim, and the second claim holds generation
        // 2.
        assertEquals(2, PlacementController.ownership(newer).generation());
        // A barrier is written at the position, as while the block is hidden.
        PlacementController.hideBarrier(minecraft, pos);

        // The older claim is marked restored, but it cannot write: restore returns false and the
        // barrier stays.
        assertFalse(PlacementController.restore(minecraft, older));
        assertTrue(older.realBlockRestored);
        assertEquals(Blocks.BARRIER, level.getBlockState(pos).getBlock());
        assertTrue(PlacementController.restore(minecraft, newer));
        assertEquals(Blocks.BRICKS, level.getBlockState(pos).getBlock());
        // Once written back, a second restore writes nothing.
        level.setBlock(pos, Blocks.BARRIER.defaultBlockState(), 3);
        assertFalse(PlacementController.restore(minecraft, newer));
        assertEquals(Blocks.BARRIER, level.getBlockState(pos).getBlock());
    }

    @Test
    void aCancelledAnimationRestoredLaterLeavesTheNewerClaimCurrent() {
        BlockPos pos = new BlockPos(0, 64, 0);
        Map<BlockPos, BlockAnimation> animations = BlockAnimationRuntime.getAnimations();
        BlockAnimation cancelled = animation(pos, Blocks.STONE.defaultBlockState());
        animations.put(pos, cancelled);
        PlacementController.onCreated(cancelled);
        // The first claim is cancelled as replaced before the newer claim is made.
        PlacementController.cancelExternal(pos, cancelled, "replaced", animations);
        BlockAnimation newer = animation(pos, Blocks.BRICKS.defaultBlockState());
        animations.put(pos, newer);
        PlacementController.onCreated(newer);
        PlacementController.hideBarrier(minecraft, pos);

        // The cancelled claim no longer owns the barrier, so its late restore writes nothing and
        // leaves the newer claim current.
        assertFalse(PlacementController.isOwnedHiddenState(Blocks.BARRIER.defaultBlockState(), cancelled));
        assertFalse(PlacementController.restore(minecraft, cancelled));
        assertTrue(PlacementController.restore(minecraft, newer));
        assertEquals(Blocks.BRICKS, level.getBlockState(pos).getBlock());
    }

    @Test
    void sameBlockStateChangeDuringTheAnimationIsTheStateWrittenBack() {
        BlockPos pos = new BlockPos(0, 64, 0);
        BlockAnimation animation = animation(pos, BlockStateParser.parse("minecraft:oak_fence"));
        BlockAnimationRuntime.getAnimations().put(pos, animation);
        PlacementController.onCreated(animation);
        PlacementController.hideBarrier(minecraft, pos);

        BlockState connected = BlockStateParser.parse("minecraft:oak_fence[east=true]");
        // A fence connection change arrives while the position still holds the barrier.
        PlacementController.onExternalBlockSet(level, pos, Blocks.BARRIER.defaultBlockState(), connected);
        assertTrue(PlacementController.restore(minecraft, animation));
        // The connected fence is written back, not the plain fence the animation started with.
        assertEquals(connected, level.getBlockState(pos));
    }

    @Test
    void anAnimationThatEndsWithoutAReleaseCallIsCollected() throws InterruptedException {
        // A weak reference shows whether anything still holds the animation after it has ended.
        WeakReference<BlockAnimation> ended = placeDrawAndRunToTheEnd(new BlockPos(0, 64, -3));
        // System.gc is only a request, so it is tried up to 100 times, 10 ms apart.
        for (int i = 0; i < 100 && ended.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(ended.get());
    }

    private WeakReference<BlockAnimation> placeDrawAndRunToTheEnd(BlockPos pos) throws InterruptedException {
        BlockState stone = set(pos.getX(), pos.getY(), pos.getZ(), "minecraft:stone");
        // Stone is reported as placed over air, which starts an animation at that position.
        BlockAnimationRuntime.onClientBlockSet(level, pos, Blocks.AIR.defaultBlockState(), stone);
        BlockAnimation animation = BlockAnimationRuntime.getAnimations().get(pos);
        // One frame is drawn, as the block display renderer's extract hook would.
        BlockAnimationRuntime.fba$renderFrame(animation.display);
        // The runtime is ticked every 20 ms, at most 100 times, until no animation is left.
        for (int i = 0; i < 100 && !BlockAnimationRuntime.getAnimations().isEmpty(); i++) {
            Thread.sleep(20);
            BlockAnimationRuntime.tick(minecraft);
        }
        // The real stone must be back in the level once the animation has ended.
        assertEquals(stone, level.getBlockState(pos));
        // Only the weak reference leaves this method, so no strong reference to the animation
        // stays in the test.
        return new WeakReference<>(animation);
    }

    private BlockAnimation animation(BlockPos pos, BlockState state) {
        Display.BlockDisplay display = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);
        // Builds a BlockAnimation with a fresh display without going through placement, so
        // controller calls can be tried on their own.
        return new BlockAnimation(pos, state, display, null, Vec3.ZERO, true, false, 2.0);
    }
}
