/*
 * Checks the armor stand pop two ways. The first test launches the client through ClientRun with a
 * fun config, spawns a stand and reads the printed entity and display lines before and after the
 * pop. The second builds a client, level and player in memory and calls
 * BlockAnimationRuntime.onClientEntityAdded directly. It shows which switches and entity type must
 * hold before a display is spawned and the stand is hidden, and where that display starts.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;

/** Armor Stand Pop: an item display pops in for a spawned armor stand, which stays hidden until it ends. */
class ArmorStandPopTest {
    @Test
    void spawnedArmorStandPopsInFromThePlayerAndShowsWhenItEnds() throws Exception {
        // newGameDir deletes any earlier run's directory, so no config or world from a previous
        // run leaks in.
        Path game = ClientRun.newGameDir("armor-stand-pop");
        Files.createDirectories(ClientRun.configDir(game));
        // Turns on the master fun switch, the armor stand pop and directional entry. A 300 ms pop,
        // strength 0.8 and a 0.4 lift give the start offset checked below.
        Files.writeString(ClientRun.configDir(game).resolve("fresh-blocks-animation-fun.json"), "{\"enabled\": true,"
                + " \"armorStandPlacementEnabled\": true, \"directionalEntityPlacementAnimationEnabled\": true,"
                + " \"entityPlacementDurationMs\": 300, \"entityPlacementDirectionStrength\": 0.8, \"armorStandPlacementUpLift\": 0.4}");
        // The first snapshot is taken right after the spawn. Waiting 450 ms, past the 300 ms
        // duration, and then ticking lets the pop end before the second snapshot.
        String output = ClientRun.run(game, String.join("\n",
                "spawn minecraft:armor_stand 0.5 64 -3", "frame", "entities", "displays",
                "wait 450", "tick", "frame", "entities", "displays"));
        List<String> stand = ClientRun.lines(output, "entity id=2 type=minecraft:armor_stand");
        List<String> display = ClientRun.lines(output, "display id=");
        // Each snapshot prints one stand line and one display line, so two of each are expected.
        assertEquals(2, stand.size(), output);
        assertEquals(2, display.size(), output);
        // Player faces north from z 0.5: the pop starts 0.8 back toward it, 0.4 up, small.
        assertTrue(stand.get(0).contains("rendered=false"), output);
        // At progress 0 the whole offset applies. From a player at z 0.5 facing north, a stand at
        // z -3 starts 0.8 back toward the player, so -3 + 0.8 = -2.2. It also starts 0.4 up, so 64
        // + 0.4 = 64.4.
        assertTrue(display.get(0).contains("kind=item item=minecraft:armor_stand pos=0.500,64.400,-2.200"), output);
        // The back-out scale at t = 0 is 0.2 + 0.8 * (1 - 2.70158 + 1.70158) = 0.2.
        assertTrue(display.get(0).contains("scale=0.200,0.200,0.200 ") && display.get(0).contains("removed=false"), output);
        // After the pop the stand renders again and its display is reported removed.
        assertTrue(stand.get(1).contains("rendered=true"), output);
        assertTrue(display.get(1).contains("removed=true"), output);
    }

    @Test
    void popNeedsBothSwitchesAnArmorStandAndComesInAlongTheFacing() {
        // A client object graph is built in memory, with fresh configs, instead of launching a
        // process.
        Minecraft client = new Minecraft();
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level);
        client.player.setPos(0.5, 64.0, 0.5);
        client.player.setYRot(270.0F); // east
        FreshBlocksConfig.INSTANCE = new FreshBlocksConfig();
        FreshBlocksFunConfig fun = FreshBlocksFunConfig.INSTANCE = new FreshBlocksFunConfig();
        fun.entityPlacementDirectionStrength = 1.0;
        fun.entityPlacementDurationMs = 1200; // slow, so the few milliseconds this test takes barely move it

        ArmorStand stand = EntityType.ARMOR_STAND.create(client.level);
        stand.setPos(4.5, 64.0, 0.5);
        fun.armorStandPlacementEnabled = true;
        // Each of these three calls leaves out one condition, so none of them may start a pop.
        BlockAnimationRuntime.onClientEntityAdded(stand); // Fun switch off
        fun.enabled = true;
        fun.armorStandPlacementEnabled = false;
        BlockAnimationRuntime.onClientEntityAdded(stand); // Armor Stand Pop off
        fun.armorStandPlacementEnabled = true;
        // An item display is not an armor stand, so it gets no pop.
        BlockAnimationRuntime.onClientEntityAdded(EntityType.ITEM_DISPLAY.create(client.level));
        // No display was added and the stand is not hidden.
        assertTrue(client.level.allEntities().isEmpty());
        assertFalse(BlockAnimationRuntime.shouldCancelEntityRender(stand));

        fun.directionalEntityPlacementAnimationEnabled = true;
        // With directional entry on as well, the same stand now pops: a display is added to the
        // level and the stand's render is cancelled.
        BlockAnimationRuntime.onClientEntityAdded(stand);
        Display.ItemDisplay display = (Display.ItemDisplay) client.level.allEntities().get(0);
        assertTrue(BlockAnimationRuntime.shouldCancelEntityRender(stand));
        // Facing east (+x): it starts one block back toward the player, lifted by the default 0.2.
        assertEquals(3.5, display.getX(), 0.1);
        // The loose tolerances on x and y absorb the small progress made since the pop started. z
        // must match tightly, because facing east gives no z offset.
        assertEquals(64.2, display.getY(), 0.05);
        assertEquals(0.5, display.getZ(), 1e-6);
    }
}
