/*
 * Runs the client on prepared game directories and checks what a user would see when blocks are
 * placed: the files written at start, the blocks shown in place of the real block, sounds,
 * particles and display transforms. game writes the main config and any animation JSON files
 * before the run, and fixed builds an animation whose x offset shows which JSON file was used.
 * Output is read through ClientRun.lines, displays and field. The hot-reload test also passes a
 * step that runs between two script parts.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The jobs of a placed block, each tried through the stand-in client as a user would. */
class StartAndPlacementJobsTest {
    /**
     * Each client entrypoint prints this prefix plus its class name when it runs.
     */
    private static final String ENTRYPOINT = "[standin] entrypoint com.torrato.freshblocksanimation.";

    /** An animation that holds the display at a fixed offset along x, so the chosen JSON shows in its translation. */
    private static String fixed(String id, Object x) {
        // x is written as a JSON string, so a number such as 1 and an expression name such as
        // "distance" both fit.
        return "{\"format\": 1, \"id\": \"" + id + "\", \"transform\": {\"scale\": {\"x\": 1, \"y\": 1, \"z\": 1},"
                + " \"position\": {\"x\": \"" + x + "\", \"y\": 0, \"z\": 0}, \"rotation\": {\"x\": 0, \"y\": 0, \"z\": 0}}}";
    }

    /**
     * animations come in pairs, a file name without ".json" and then its contents, so an odd count
     * would throw.
     */
    private static Path game(String name, String config, String... animations) throws Exception {
        Path game = ClientRun.newGameDir(name);
        Path dir = Files.createDirectories(ClientRun.configDir(game).resolve("animations"));
        // resolveSibling puts the main config in the config folder next to the animations folder.
        Files.writeString(dir.resolveSibling("fresh-blocks-animation.json"), "{\"configVersion\": 9, " + config + "}");
        for (int i = 0; i < animations.length; i += 2) {
            Files.writeString(dir.resolve(animations[i] + ".json"), animations[i + 1]);
        }
        return game;
    }

    /** The display lines of the output, in order. */
    private static List<String> displays(String output) {
        return ClientRun.lines(output, "display id=");
    }

    /** The three (or four) numbers of a field such as translation= or scale= in a display line. */
    private static float[] field(String line, String key) {
        // Skips the space, the key and the "=", and when no space follows, the field runs to the
        // end of the line.
        int start = line.indexOf(" " + key + "=") + key.length() + 2;
        int end = line.indexOf(' ', start);
        String[] parts = line.substring(start, end < 0 ? line.length() : end).split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i]);
        }
        return values;
    }

    private static List<String> jsonNames(Path dir) throws Exception {
        try (Stream<Path> files = Files.list(dir)) {
            // Sorted so the two listings compare equal whatever order the file system returns.
            return files.map(p -> p.getFileName().toString()).filter(n -> n.endsWith(".json")).sorted().toList();
        }
    }

    /**
     * A run with an empty script only starts the client, and the test expects exactly five
     * entrypoints, in this order.
     */
    @Test
    void clientStartWritesTheModFolderAndASecondStartKeepsEditsAndDeletions() throws Exception {
        Path game = ClientRun.newGameDir("client-start");
        String output = ClientRun.run(game, "");
        assertEquals(List.of(ENTRYPOINT + "FreshBlocksAnimationClient ran", ENTRYPOINT + "FbaOptionsEntrypoint ran",
                ENTRYPOINT + "FbaDocumentationInitializer ran", ENTRYPOINT + "PlacementAttackBridge ran",
                ENTRYPOINT + "test.FbaSelfTestEntrypoint ran"), ClientRun.lines(output, "[standin] entrypoint "));
        Path dir = ClientRun.configDir(game);
        for (String file : List.of("fresh-blocks-animation.json", "fresh-blocks-animation-fun.json", "renderer.json",
                "performance.json", "variation.json", "README_CUSTOM_ANIMATIONS.md")) {
            assertTrue(Files.isRegularFile(dir.resolve(file)), file);
        }
        // All 23 bundled animations are copied into the config folder on the first start.
        List<String> bundled = jsonNames(ClientRun.MOD.resolve("assets/fresh-blocks-animation/animations"));
        assertEquals(23, bundled.size());
        assertEquals(bundled, jsonNames(dir.resolve("animations")));

        String edited = fixed("fba:scale", 2);
        Files.writeString(dir.resolve("animations/scale.json"), edited);
        Files.delete(dir.resolve("animations/grow_up.json"));
        Files.delete(dir.resolve("animations/shake.json"));
        // The second start must not rewrite an edited file, restore a deleted one, or refill a
        // settings file that has been cut down.
        Files.writeString(dir.resolve("performance.json"), "{\"animationFps\": 30}");
        ClientRun.run(game, "");
        assertEquals(edited, Files.readString(dir.resolve("animations/scale.json")));
        assertFalse(Files.exists(dir.resolve("animations/grow_up.json")));
        assertFalse(Files.exists(dir.resolve("animations/shake.json")));
        assertTrue(Files.readString(dir.resolve("performance.json")).contains("30"));
    }

    @Test
    void placedBlockAnimatesBehindAPlaceholderAndIsHandedBack() throws Exception {
        // A 300 ms animation is over by the second dump, after 550 ms and two ticks.
        Path game = game("placement", "\"durationMs\": 300, \"placementParticlesEnabled\": true");
        String output = ClientRun.run(game, """
                set 2 64 -3 minecraft:stone
                set 3 64 -3 minecraft:torch
                set 200 64 0 minecraft:stone
                block 2 64 -3
                block 3 64 -3
                block 200 64 0
                displays
                wait 400
                tick
                wait 150
                tick
                displays
                block 2 64 -3
                block 3 64 -3""");
        // While animating, the stone is shown as a barrier and the torch as a structure void; the
        // stone at x=200 is left as it is, and afterwards both real blocks are back.
        assertEquals(List.of("block 2 64 -3 minecraft:barrier", "block 3 64 -3 minecraft:structure_void",
                "block 200 64 0 minecraft:stone", "block 2 64 -3 minecraft:stone", "block 3 64 -3 minecraft:torch"),
                ClientRun.lines(output, "block "));
        // Only the two animated placements play a sound, at the centre of the block: 2.5, 64.5,
        // -2.5 for the block at 2 64 -3.
        assertEquals(2, ClientRun.lines(output, "sound ").size());
        assertTrue(output.contains("sound minecraft:block.stone.place blocks at 2.50 64.50 -2.50"));
        assertTrue(output.contains("particle minecraft:block{minecraft:stone} at 2."));
        // The one beyond the animation distance (8 chunks) has none.
        List<String> displays = displays(output);
        // Two displays in each of two dumps; the first dump's stone display starts scaled below
        // 0.8.
        assertEquals(4, displays.size(), output);
        assertTrue(displays.get(0).contains("block=minecraft:stone pos=2.000,64.000,-3.000"), displays.get(0));
        assertTrue(field(displays.get(0), "scale")[0] < 0.8F, displays.get(0));
        assertTrue(displays.get(0).contains("removed=false"));
        // The second dump shows both displays at full scale and removed.
        for (String done : displays.subList(2, 4)) {
            assertTrue(done.contains("scale=1.000,1.000,1.000") && done.contains("removed=true"), done);
        }

        // With the mod off, placing a block makes no display and no sound, and the real block
        // shows at once.
        String off = ClientRun.run(game("placement-off", "\"enabled\": false"), """
                set 2 64 -3 minecraft:stone
                frame
                displays
                block 2 64 -3""");
        assertTrue(off.contains("displays: 0"));
        assertTrue(off.contains("block 2 64 -3 minecraft:stone"));
        assertTrue(ClientRun.lines(off, "sound ").isEmpty());
    }

    /**
     * Auto mode picks grow_up for the poppy and brick_lay for the bricks, as their x offsets 1 and
     * 2 show.
     */
    @Test
    void configuredAnimationPicksTheJson() throws Exception {
        String place = """
                set 3 64 -3 minecraft:poppy
                set 4 64 -3 minecraft:bricks
                displays""";
        Path game = game("choice", "\"animationMode\": \"auto\"",
                "grow_up", fixed("fba:grow_up", 1), "brick_lay", fixed("fba:brick_lay", 2), "wave", fixed("mypack:wave", "distance"));
        List<String> auto = displays(ClientRun.run(game, place));
        assertEquals(1.0F, field(auto.get(0), "translation")[0]);
        assertEquals(2.0F, field(auto.get(1), "translation")[0]);

        Path config = ClientRun.configDir(game).resolve("fresh-blocks-animation.json");
        // A named mode uses that animation for every block, here the wave with x set to the
        // distance.
        Files.writeString(config, "{\"configVersion\": 9, \"animationMode\": \"mypack:wave\"}");
        // distance: from the eye (0.5 65.62 0.5) to the block's centre (4.5 64.5 -2.5).
        float distance = (float) Math.sqrt(4 * 4 + 1.12 * 1.12 + 3 * 3);
        // The distance is sqrt(16 + 1.2544 + 9) = sqrt(26.2544), about 5.124, for the bricks at 4
        // 64 -3.
        assertEquals(distance, field(displays(ClientRun.run(game, place)).get(1), "translation")[0], 0.002F);

        // Random picks among the visible animations: with only wave left besides the internal ones, it is wave.
        Path animations = ClientRun.configDir(game).resolve("animations");
        // Deletes every animation that is neither wave nor marked internal, so random mode has
        // only wave to choose from.
        for (String name : jsonNames(animations)) {
            if (!name.equals("wave.json") && !Files.readString(animations.resolve(name)).contains("\"internal\": true")) {
                Files.delete(animations.resolve(name));
            }
        }
        Files.writeString(config, "{\"configVersion\": 9, \"animationMode\": \"random\"}");
        assertEquals(distance, field(displays(ClientRun.run(game, place)).get(1), "translation")[0], 0.002F);
    }

    @Test
    void farPlacementIsThrownFromThePlayer() throws Exception {
        // With a 2000 ms animation, the far block at z=-8 is thrown while the one at 1 64 -1 is
        // not.
        Path game = game("throw", "\"durationMs\": 2000, \"throwPlacementEnabled\": true");
        List<String> displays = displays(ClientRun.run(game, """
                set 1 64 -1 minecraft:stone
                set 0 64 -8 minecraft:stone
                displays
                wait 2100
                frame
                displays"""));
        // Near the player (under throwMinDistanceBlocks): the plain scale animation, centred.
        float[] near = field(displays.get(0), "translation");
        assertTrue(field(displays.get(0), "scale")[0] >= 0.6F && near[2] < 0.3F, displays.get(0));
        // Far: small, and pulled back toward the player (south, +z) and up to the eye.
        float[] far = field(displays.get(1), "translation");
        // The far display starts below 0.6 scale and is moved more than 2 blocks toward +z and
        // raised, toward the player.
        assertTrue(field(displays.get(1), "scale")[0] < 0.6F && far[2] > 2.0F && far[1] > 0.3F, displays.get(1));
        // Index 3 is the far block's display in the second dump, after 2100 ms and a frame, back
        // at rest.
        assertTrue(displays.get(3).contains("translation=0.000,0.000,0.000"), displays.get(3));
        assertTrue(displays.get(3).contains("scale=1.000,1.000,1.000"), displays.get(3));
    }

    @Test
    void editedAnimationJsonAppliesToTheNextPlacementWhileRunning() throws Exception {
        // The first placement uses scale.json with x=1.
        Path game = game("hot-reload", "\"durationMs\": 2000", "scale", fixed("fba:scale", 1));
        Path scale = ClientRun.configDir(game).resolve("animations/scale.json");
        // ClientRun runs the first script part, then the given step that rewrites scale.json with
        // x=2, then the second part, whose waits and ticks let the client notice the change.
        String output = ClientRun.run(game, """
                set 2 64 -3 minecraft:stone
                displays
                wait 200""", () -> {
                    try {
                        Files.writeString(scale, fixed("fba:scale", 2));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }, """
                wait 500
                tick
                wait 500
                tick
                set 3 64 -3 minecraft:stone
                displays""");
        assertTrue(output.contains("[FBA] Animation JSON files reloaded"), output);
        List<String> displays = displays(output);
        assertEquals(1.0F, field(displays.get(0), "translation")[0]);
        // Index 2 is the second dump's display for the block at 3 64 -3, placed after the reload.
        assertEquals(2.0F, field(displays.get(2), "translation")[0], displays.get(2));
    }

    @Test
    void framesBetweenTicksAdvanceTheTransformation() throws Exception {
        // One frame after 100 ms must grow the scale of both displays without any tick in between.
        Path game = game("frames", "\"durationMs\": 2000");
        // The second block is within the animation distance but too far to be drawn: only the render-frame driver
        // reaches it; the first is drawn, so the per-display extract hook reaches it too.
        String output = ClientRun.run(game, """
                set 2 64 -3 minecraft:stone
                set 0 64 -100 minecraft:stone
                displays
                wait 100
                frame
                displays
                entities""");
        List<String> displays = displays(output);
        for (int i = 0; i < 2; i++) {
            // Indexes i and i + 2 are the same block's display in the first and second dumps.
            assertTrue(field(displays.get(i + 2), "scale")[0] > field(displays.get(i), "scale")[0], displays.get(i + 2));
        }
        // The entities listing shows which displays were drawn: the near one was and the one at
        // z=-100 was not.
        assertTrue(output.contains("type=minecraft:block_display pos=2.000,64.000,-3.000 rendered=true"));
        assertTrue(output.contains("type=minecraft:block_display pos=0.000,64.000,-100.000 rendered=false"));
        // The client logs this line when the render-frame driver is active.
        assertTrue(output.contains("[FBA 1.3.5.7] O(1) cached render-frame lookup active"));
    }
}
