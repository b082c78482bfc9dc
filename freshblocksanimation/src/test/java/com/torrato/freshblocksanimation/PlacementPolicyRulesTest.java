/*
 * Checks the fixed rules a placement animation rests on, with no script run. canAnimatePlacement
 * decides from the old and new states whether a change counts as a placement. LegacyRenderPolicy
 * chooses whether the real block is hidden behind a barrier or behind a structure void.
 * HandoffScheduler.shouldFinalize decides when an animation may finish, depending on whether the
 * real block has been restored.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.torrato.freshblocksanimation.background.HandoffScheduler;
import com.torrato.freshblocksanimation.compat.PlacementEventPolicy;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules a placement rests on: what counts as one, how the real block is hidden, when the display hands off. */
class PlacementPolicyRulesTest {
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState TORCH = Blocks.TORCH.defaultBlockState();

    /**
     * A snow block with the given number of layers.
     */
    private static BlockState snow(int layers) {
        return Blocks.SNOW.defaultBlockState().setValue(SnowLayerBlock.LAYERS, layers);
    }

    @Test
    void placementIntoAirFluidReplaceableOrGrowingSnowOnly() {
        // The first argument is the state before and the second the state after: air, water, short
        // grass and thinner snow may be replaced with animation, but a solid block may not, and
        // water is not animated as a placement.
        assertTrue(PlacementEventPolicy.canAnimatePlacement(Blocks.AIR.defaultBlockState(), STONE));
        assertTrue(PlacementEventPolicy.canAnimatePlacement(Blocks.WATER.defaultBlockState(), STONE));
        assertTrue(PlacementEventPolicy.canAnimatePlacement(Blocks.SHORT_GRASS.defaultBlockState(), STONE));
        assertTrue(PlacementEventPolicy.canAnimatePlacement(snow(1), STONE));
        // Adding a snow layer counts as a placement, but going from 3 layers down to 2 does not.
        assertTrue(PlacementEventPolicy.canAnimatePlacement(snow(1), snow(2)));
        assertFalse(PlacementEventPolicy.canAnimatePlacement(snow(3), snow(2)));
        assertFalse(PlacementEventPolicy.canAnimatePlacement(Blocks.COBBLESTONE.defaultBlockState(), STONE));
        assertFalse(PlacementEventPolicy.canAnimatePlacement(STONE, STONE));
        assertFalse(PlacementEventPolicy.canAnimatePlacement(Blocks.AIR.defaultBlockState(), Blocks.WATER.defaultBlockState()));
    }

    @Test
    void fullCollisionBlocksHideBehindBarrierOthersBehindStructureVoid() {
        ClientLevel level = new ClientLevel();
        BlockPos pos = new BlockPos(0, 64, 0);
        // Stone and glass both have full collision and hide behind a barrier, whether or not light
        // passes through them.
        for (BlockState full : new BlockState[] {STONE, Blocks.GLASS.defaultBlockState()}) {
            assertTrue(LegacyRenderPolicy.useBarrier(full, level, pos), full.toString());
            assertFalse(LegacyRenderPolicy.useNoCollisionHide(full, level, pos), full.toString());
        }
        // A torch, a poppy and one snow layer lack full collision and hide behind a structure
        // void.
        for (BlockState open : new BlockState[] {TORCH, Blocks.POPPY.defaultBlockState(), snow(1)}) {
            assertFalse(LegacyRenderPolicy.useBarrier(open, level, pos), open.toString());
            assertTrue(LegacyRenderPolicy.useNoCollisionHide(open, level, pos), open.toString());
        }
    }

    @Test
    void fullBlocksHandOffAfterADelayCutoutBlocksAtOnce() throws Exception {
        // Sets the shared config's duration, which the animations made below then use.
        FreshBlocksConfig.INSTANCE.durationMs = 1;
        BlockAnimation stone = animation(STONE, true);
        BlockAnimation torch = animation(TORCH, false);
        Thread.sleep(80); // durations never drop below 40 ms
        // The first finishing call restores the real block.
        assertTrue(HandoffScheduler.shouldFinalize(stone));
        assertTrue(HandoffScheduler.shouldFinalize(torch));
        stone.realBlockRestored = true;
        torch.realBlockRestored = true;
        // Once the real block is back, the barrier-hidden stone must wait before finishing, while
        // the torch may finish at once.
        assertFalse(HandoffScheduler.shouldFinalize(stone));
        assertTrue(HandoffScheduler.shouldFinalize(torch));
        Thread.sleep(120);
        // By about 200 ms after the animations began, the stone's wait has passed as well.
        assertTrue(HandoffScheduler.shouldFinalize(stone));
    }

    /**
     * The barrier flag and its negation pick the two ways of hiding the real block, matching the
     * policy checked above.
     */
    private static BlockAnimation animation(BlockState state, boolean barrier) {
        ClientLevel level = new ClientLevel();
        Display.BlockDisplay display = new Display.BlockDisplay(EntityType.BLOCK_DISPLAY, level);
        return new BlockAnimation(new BlockPos(0, 64, 0), state, display, null, Vec3.ZERO, barrier, !barrier, 2.0);
    }
}
