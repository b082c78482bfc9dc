/*
 * Runs scripted sessions in a launched client with a 100 ms duration and a two-chunk range. It
 * checks the printed display, block and collision lines for two-part blocks, banners, chests,
 * hand-off of placements, the collision of hidden blocks, and the light, tint and seed a display
 * takes from the world. run writes the config and starts the client. displays slices the lines
 * that follow the n-th "displays: N" header. display picks one of those lines by substring.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;

/** Two-part blocks, banners, chests, hand-off, collision and the world-aware look, each tried in the client. */
class CompositeAndHandoffJobsTest {
    /**
     * Each test writes the same main config into its own fresh game directory before running its
     * script.
     */
    private static String run(String name, String script) throws Exception {
        Path game = ClientRun.newGameDir(name);
        Files.createDirectories(ClientRun.configDir(game));
        Files.writeString(ClientRun.configDir(game).resolve("fresh-blocks-animation.json"),
                "{\"configVersion\": 9, \"durationMs\": 100, \"renderDistanceChunks\": 2}");
        return ClientRun.run(game, script);
    }

    /** The display lines of the n-th {@code displays} command (0-based). */
    private static List<String> displays(String output, int n) {
        List<String> lines = output.lines().toList();
        int start = -1;
        // seen++ == n matches the n-th header, counting from zero, and the loop stops there.
        for (int i = 0, seen = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith("displays: ") && seen++ == n) {
                start = i;
                break;
            }
        }
        // If fewer headers were printed, start stays -1 and lines.get throws, which fails the
        // test. Otherwise the header holds the count: "displays: 3" takes the next three lines.
        int count = Integer.parseInt(lines.get(start).substring("displays: ".length()));
        return lines.subList(start + 1, start + 1 + count);
    }

    private static String display(List<String> displays, String part) {
        // A missing display fails with the whole list in the message instead of a bare
        // NoSuchElementException.
        return displays.stream().filter(line -> line.contains(part)).findFirst().orElseThrow(() -> new AssertionError("no display with " + part + " in " + displays));
    }

    @Test
    void bothHalvesOfDoorsBedsAndTallPlantsAnimateTogetherAndLoneHalvesDoNot() throws Exception {
        // Three full pairs (door, bed and sunflower) are set, plus three lone halves: a
        // south-facing lower door, a west-facing bed head and an upper lilac half.
        String out = run("two-part", String.join("\n",
                "set 0 64 -3 minecraft:oak_door[half=lower]", "set 0 65 -3 minecraft:oak_door[half=upper]",
                "set 2 64 -3 minecraft:red_bed[part=foot,facing=north]", "set 2 64 -4 minecraft:red_bed[part=head,facing=north]",
                "set 4 64 -3 minecraft:sunflower[half=lower]", "set 4 65 -3 minecraft:sunflower[half=upper]",
                "set 6 64 -3 minecraft:oak_door[half=lower,facing=south]", "set 8 64 -3 minecraft:red_bed[part=head,facing=west]",
                "set 10 65 -3 minecraft:lilac[half=upper]",
                "tick", "displays", "tick", "displays", "tick 10", "displays"));
        // No display exists after the first tick. On the second tick all six halves of the three
        // pairs have started together.
        assertTrue(displays(out, 0).isEmpty(), out);
        List<String> started = displays(out, 1);
        // Exactly six, so none of the lone halves started.
        assertEquals(6, started.size(), out);
        for (String half : List.of("oak_door[facing=north,half=lower", "oak_door[facing=north,half=upper", "part=foot", "part=head",
                "sunflower[half=lower]", "sunflower[half=upper]")) {
            assertTrue(display(started, half).contains("removed=false"), half);
        }
        // Ten ticks later there are still six, so no lone half starts late either.
        assertEquals(6, displays(out, 2).size(), out);
    }

    @Test
    void plainBannerAnimatesAfterItsWaitAndPatternedBannerNever() throws Exception {
        // A plain standing banner is set, and a wall banner that the banner command gives three
        // patterns.
        String out = run("banners", String.join("\n",
                "set 0 64 -3 minecraft:white_banner", "set 2 64 -3 minecraft:white_wall_banner", "banner 2 64 -3 3",
                "tick", "displays", "tick", "displays", "tick 12", "displays"));
        // The script echoes the patterns applied, which confirms the wall banner is patterned.
        assertTrue(out.contains("banner 2 64 -3 patterns [minecraft:stripe_bottom, minecraft:cross, minecraft:border]"), out);
        assertTrue(displays(out, 0).isEmpty(), out);
        // The plain banner shows up only in the second snapshot, at its block corner.
        assertTrue(display(displays(out, 1), "white_banner").contains("pos=0.000,64.000,-3.000"), out);
        // Twelve ticks on, still only one display is listed, so the patterned banner never added
        // one.
        assertEquals(1, displays(out, 2).size(), out);
    }

    @Test
    void chestStateChangeAnimates() throws Exception {
        // Placed out of animation range, so only the later state change can animate.
        String out = run("chest", String.join("\n",
                "set 100 64 0 minecraft:chest", "displays", "player 100 64 3",
                "set 100 64 0 minecraft:chest[type=left]", "displays", "block 100 64 0"));
        assertTrue(displays(out, 0).isEmpty(), out);
        // Moving the player within three blocks and then changing the chest to type=left starts an
        // animation for it.
        assertTrue(display(displays(out, 1), "chest[facing=north,type=left").contains("removed=false"), out);
        // While that animation runs, the position holds structure_void in place of the chest.
        assertTrue(out.contains("block 100 64 0 minecraft:structure_void"), out);
    }

    @Test
    void attackHandsOffAndASetBlockOrAirTakesOver() throws Exception {
        // Four stones are placed. The first is attacked, the second is replaced by bricks, the
        // third is set to air, and the fourth is left alone.
        String out = run("handoff", String.join("\n",
                "set 0 64 -3 minecraft:stone", "set 1 64 -3 minecraft:stone", "set 2 64 -3 minecraft:stone", "set 3 64 -3 minecraft:stone",
                "attack 0 64 -3", "set 1 64 -3 minecraft:bricks", "set 2 64 -3 minecraft:air", "displays",
                "block 0 64 -3", "block 1 64 -3", "block 3 64 -3"));
        assertTrue(out.contains("attack 0 64 -3 face south PASS block minecraft:stone"), out);
        assertTrue(out.contains("placement handed off at BlockPos{x=0, y=64, z=-3} reason=attack-block"), out);
        assertTrue(out.contains("cancelled ownership at BlockPos{x=1, y=64, z=-3} (replaced)"), out);
        assertTrue(out.contains("cancelled ownership at BlockPos{x=2, y=64, z=-3} (air)"), out);
        List<String> shown = displays(out, 0);
        // The three positions that were attacked, replaced or cleared all have their displays
        // removed.
        for (String pos : List.of("0.000", "1.000", "2.000")) {
            assertTrue(display(shown, "pos=" + pos + ",64.000").contains("removed=true"), pos);
        }
        // Only the untouched fourth stone still animates.
        assertTrue(display(shown, "pos=3.000,64.000").contains("removed=false"), out);
        // The bricks set by hand stay and are not overwritten by the stone.
        assertTrue(out.contains("block 1 64 -3 minecraft:bricks"), out);
        // The fourth position still shows a barrier while its animation runs.
        assertTrue(out.contains("block 3 64 -3 minecraft:barrier"), out);
    }

    @Test
    void hiddenBlockCollidesWithItsOwnShape() throws Exception {
        // A fence and a chest are placed, and collision is printed while they are hidden and again
        // after 300 ms, well past the 100 ms duration.
        String out = run("collide", String.join("\n",
                "set 0 64 -3 minecraft:oak_fence", "set 2 64 -3 minecraft:chest", "collide 0 64 -3", "collide 2 64 -3",
                "tick", "wait 300", "tick 3", "collide 0 64 -3", "collide 2 64 -3"));
        List<String> shapes = ClientRun.lines(out, "collide ");
        // While hidden, the position holds structure_void but collides with a post box 0.375 to
        // 0.625 wide and 1 high.
        assertEquals("collide 0 64 -3 minecraft:structure_void shape box[0.375, 0, 0.375 -> 0.625, 1, 0.625]", shapes.get(0));
        assertEquals("collide 2 64 -3 minecraft:structure_void shape box[0.0625, 0, 0.0625 -> 0.9375, 0.875, 0.9375]", shapes.get(1));
        // Once the real fence is back, its box is 1.5 high.
        assertTrue(shapes.get(2).endsWith("west=false] shape box[0.375, 0, 0.375 -> 0.625, 1.5, 0.625]"), out);
        // The chest box, 0.0625 to 0.9375 wide and 0.875 high, is the same before and after.
        assertTrue(shapes.get(3).endsWith("waterlogged=false] shape box[0.0625, 0, 0.0625 -> 0.9375, 0.875, 0.9375]"), out);
    }

    @Test
    void displayTakesWorldTintNeighbourLightAndPositionSeed() throws Exception {
        // Block light 12 is set above the glass and the stone, and a grass block is set with no
        // light change. Later light 14 is set under the glass.
        String out = run("world-look", String.join("\n",
                "light 0 66 -3 12 15", "light 2 66 -3 12 15",
                "set 0 65 -3 minecraft:glass", "set 2 65 -3 minecraft:stone", "set 4 65 -3 minecraft:grass_block",
                "frame", "displays", "light 0 64 -3 14 15", "wait 60", "frame", "displays"));
        List<String> shown = displays(out, 0);
        String glass = display(shown, "block=minecraft:glass");
        String stone = display(shown, "block=minecraft:stone");
        String grass = display(shown, "block=minecraft:grass_block");
        // Both blocks have light 12 above them, yet only the glass display takes it; the stone
        // display shows block light 0.
        assertTrue(glass.contains("light=block:12,sky:15"), glass);
        assertTrue(stone.contains("light=block:0,sky:15"), stone);
        // A light change with no block set nearby reaches the display a tick later.
        String relit = display(displays(out, 1), "block=minecraft:glass");
        // The light 14 was set at y 64, just below the glass at y 65, and it shows in the second
        // snapshot.
        assertTrue(relit.contains("light=block:14,sky:15"), relit);
        // The world's grass colour, not the default 91bd59 a display gets without a world.
        assertTrue(grass.contains("tints=[ff79c05a]"), grass);
        BlockPos grassPos = new BlockPos(4, 65, -3);
        // The block's own position seed, not the one fixed seed every block display draws with.
        assertTrue(grass.endsWith(" seed=" + Blocks.GRASS_BLOCK.defaultBlockState().getSeed(grassPos)), grass);
    }
}
