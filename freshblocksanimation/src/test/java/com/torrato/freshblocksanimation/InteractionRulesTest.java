/*
 * Drives BlockAnimationRuntime directly, without a script, on an in-memory client level that
 * records every particle added to it. joinWorld builds a fresh client, level and player with new
 * config objects and clears the runtime before each test. The tests then set config fields, place
 * blocks and call the runtime's progress hook or tick, and read the block displays back from the
 * level's entities. They cover break-stage throttling, one shake at a time, the note block click
 * cooldown and the slime fall threshold.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** The rules behind the interaction effects, driven through the runtime's tick and level hooks. */
class InteractionRulesTest {
    /**
     * A and B are two blocks apart in the same row, so they are two different targets for the
     * break and note tests.
     */
    private static final BlockPos A = new BlockPos(0, 65, -3);
    private static final BlockPos B = new BlockPos(2, 65, -3);

    /**
     * Filled by the overridden addParticle; JUnit makes a new test instance for each test, so each
     * test starts with an empty list.
     */
    private final List<ParticleOptions> particles = new ArrayList<>();
    private Minecraft client;
    private ClientLevel level;

    @BeforeEach
    void joinWorld() {
        // Blocks first: they register their items.
        assertNotNull(Blocks.AIR);
        assertNotNull(Items.AIR);
        // The player entity type must be set up before a LocalPlayer is made.
        assertNotNull(EntityType.PLAYER);
        client = new Minecraft();
        level = new ClientLevel() {
            @Override
            public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
                particles.add(particle);
            }
        };
        client.level = level;
        client.player = new LocalPlayer(level);
        // The player stands on the block below y=64 at the origin, directly above the slime block
        // placed in the slime test.
        client.player.setPos(0.5, 64.0, 0.5);
        client.player.setOnGround(true);
        // Both config singletons are replaced so that flags set by one test do not reach the next.
        FreshBlocksConfig.INSTANCE = new FreshBlocksConfig();
        FreshBlocksFunConfig.INSTANCE = new FreshBlocksFunConfig();
        // A tick with the mod off clears what an earlier test left in the runtime.
        FreshBlocksConfig.INSTANCE.enabled = false;
        BlockAnimationRuntime.tick(client);
        FreshBlocksConfig.INSTANCE.enabled = true;
    }

    private List<Display.BlockDisplay> displays() {
        // Displays that have been removed are still returned here, which is why tests check
        // isRemoved instead of the count alone.
        return level.allEntities().stream().filter(Display.BlockDisplay.class::isInstance).map(Display.BlockDisplay.class::cast).toList();
    }

    private void tick() {
        BlockAnimationRuntime.tick(client);
    }

    /**
     * Stage 3 makes particles, the same stage again adds none, and stage 4 adds more.
     */
    @Test
    void aRepeatedBreakStageIsThrottledAChangedOneIsNot() {
        FreshBlocksConfig.INSTANCE.breakShakeEnabled = true;
        level.setBlock(A, Blocks.STONE.defaultBlockState(), 3);
        BlockAnimationRuntime.onDestroyBlockProgress(level, A, 3);
        int first = particles.size();
        assertTrue(first > 0);
        BlockAnimationRuntime.onDestroyBlockProgress(level, A, 3);
        assertEquals(first, particles.size());
        BlockAnimationRuntime.onDestroyBlockProgress(level, A, 4);
        assertTrue(particles.size() > first);
    }

    /**
     * A's shake is removed as soon as B starts, and B's display sits at B's lower corner.
     */
    @Test
    void onlyOneBlockShakesAtATime() {
        FreshBlocksConfig.INSTANCE.breakShakeEnabled = true;
        FreshBlocksConfig.INSTANCE.breakAnimationMode = "experimental_display";
        level.setBlock(A, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(B, Blocks.STONE.defaultBlockState(), 3);
        BlockAnimationRuntime.onDestroyBlockProgress(level, A, 3);
        BlockAnimationRuntime.onDestroyBlockProgress(level, B, 3);
        tick();
        List<Display.BlockDisplay> displays = displays();
        assertEquals(2, displays.size());
        assertTrue(displays.get(0).isRemoved());
        assertFalse(displays.get(1).isRemoved());
        assertEquals(Vec3.atLowerCornerOf(B), displays.get(1).position());
    }

    /**
     * Aims at the block's south face and holds the use key for one tick, then releases it for one
     * tick, which gives one press and release.
     */
    private void press(BlockPos pos) {
        client.hitResult = new BlockHitResult(pos, Direction.SOUTH);
        client.options.keyUse.setDown(true);
        tick();
        client.options.keyUse.setDown(false);
        tick();
    }

    /**
     * The 1000 ms cooldown outlasts the 120 ms pulse, so only the cooldown can block the second
     * press on A.
     */
    @Test
    void noteBlockClickCooldownHoldsOnlyForTheSameBlock() throws InterruptedException {
        FreshBlocksFunConfig.INSTANCE.enabled = true;
        FreshBlocksFunConfig.INSTANCE.noteBlockPulseEnabled = true;
        FreshBlocksFunConfig.INSTANCE.noteBlockPulseDurationMs = 120;
        FreshBlocksFunConfig.INSTANCE.noteBlockClickCooldownMs = 1000;
        level.setBlock(A, Blocks.NOTE_BLOCK.defaultBlockState(), 3);
        level.setBlock(B, Blocks.NOTE_BLOCK.defaultBlockState(), 3);
        press(A);
        Thread.sleep(200);
        tick();
        assertTrue(displays().get(0).isRemoved());
        // The pulse is over, the cooldown is not: A again gives nothing, B pulses at once, then A does.
        press(A);
        assertEquals(1, displays().size());
        press(B);
        press(A);
        // BlockPos.containing maps each display's corner position back to the block it shows,
        // giving the order of the pulses.
        assertEquals(List.of(A, B, A), displays().stream().map(d -> BlockPos.containing(d.getX(), d.getY(), d.getZ())).toList());
    }

    /**
     * One tick in the air with the given downward speed, then one tick on the ground at rest, so
     * the runtime sees a landing after that fall speed.
     */
    private void land(double fallSpeed) {
        LocalPlayer player = client.player;
        player.setOnGround(false);
        player.setDeltaMovement(new Vec3(0.0, fallSpeed, 0.0));
        tick();
        player.setOnGround(true);
        player.setDeltaMovement(Vec3.ZERO);
        tick();
    }

    @Test
    void slimeBouncesOnlyAfterAFallFasterThanPoint18() {
        FreshBlocksConfig.INSTANCE.slimeBounceEnabled = true;
        level.setBlock(new BlockPos(0, 63, 0), Blocks.SLIME_BLOCK.defaultBlockState(), 3);
        // A speed of 0.18 gives no bounce and 0.19 gives one, so the threshold lies between them.
        land(-0.18);
        assertTrue(displays().isEmpty());
        land(-0.19);
        assertEquals(1, displays().size());
        // The squash display copies the slime block's default state.
        assertEquals(Blocks.SLIME_BLOCK.defaultBlockState(), displays().get(0).getBlockState());
    }
}
