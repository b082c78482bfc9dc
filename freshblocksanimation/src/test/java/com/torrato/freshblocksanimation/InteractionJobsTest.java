/*
 * Checks each interaction effect end to end by running the client through ClientRun with a small
 * script and a written config, then reading the printed particle and display lines. run writes the
 * main config and, if given, the fun config, runs the script and fails on any error line. dumps
 * groups the display lines under each "displays" command, and field reads the decimal numbers of
 * one key from such a line. Every script places its blocks with the player moved away (AWAY), then
 * moves back (BACK) before it triggers the effect.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Each interaction effect as a user brings it about in the client. Blocks are set while the player stands far away,
 * so no placement animation runs, as for blocks that were there before.
 */
class InteractionJobsTest {
    /**
     * The player at x=500 is hundreds of blocks from every test block, which all lie within a few
     * blocks of the origin.
     */
    private static final String AWAY = "player 500 64 0\n";
    /**
     * The player stands at the centre of the origin block, which the furnace test's radius and the
     * particle-side check depend on.
     */
    private static final String BACK = "player 0.5 64 0.5\n";
    /**
     * Matches only numbers written with a decimal point, with an optional minus, so
     * "scale=1.000,0.950,1.000" yields three values and a bare integer yields none.
     */
    private static final Pattern NUMBERS = Pattern.compile("-?\\d+\\.\\d+");

    /**
     * main is a comma-joined list of JSON fields added after configVersion, and fun, if not null,
     * becomes the whole body of the fun config.
     */
    private static String run(String name, String main, String fun, String script) throws Exception {
        Path game = ClientRun.newGameDir(name);
        Files.createDirectories(ClientRun.configDir(game));
        // For example, main "\"breakShakeEnabled\": true" writes {"configVersion": 9,
        // "breakShakeEnabled": true}, and an empty main writes only the version.
        Files.writeString(ClientRun.configDir(game).resolve("fresh-blocks-animation.json"), "{\"configVersion\": 9"
                + (main.isEmpty() ? "" : ", " + main) + "}");
        if (fun != null) {
            Files.writeString(ClientRun.configDir(game).resolve("fresh-blocks-animation-fun.json"), "{" + fun + "}");
        }
        String output = ClientRun.run(game, script);
        // The full output is the failure message, so a run that logged an error shows its whole
        // log.
        assertTrue(ClientRun.lines(output, "error").isEmpty(), output);
        return output;
    }

    /** The display lines printed by each {@code displays} command, in order. */
    private static List<List<String>> dumps(String output) {
        // A "displays" command that lists nothing still adds an empty group, so one command with
        // no displays gives a list holding one empty list.
        List<List<String>> dumps = new ArrayList<>();
        for (String line : output.lines().toList()) {
            if (line.startsWith("displays: ")) {
                dumps.add(new ArrayList<>());
            } else if (line.startsWith("display id=")) {
                // Display lines are added to the latest group, so a display line printed before
                // any "displays: " header would throw here.
                dumps.get(dumps.size() - 1).add(line);
            }
        }
        return dumps;
    }

    /** The numbers after {@code key=} in a display line (e.g. scale=1.000,0.950,1.000). */
    private static double[] field(String line, String key) {
        // Skips the space, the key and the "=" (key length plus two), then cuts at the next space,
        // so " scale=1.000,0.950,1.000 removed=false" leaves "1.000,0.950,1.000".
        String value = line.substring(line.indexOf(" " + key + "=") + key.length() + 2).split(" ")[0];
        Matcher m = NUMBERS.matcher(value);
        List<Double> numbers = new ArrayList<>();
        while (m.find()) {
            numbers.add(Double.parseDouble(m.group()));
        }
        return numbers.stream().mapToDouble(Double::doubleValue).toArray();
    }

    /**
     * The base script shows stage 3 of breaking on stone at 0 65 -3 and dumps the displays once;
     * the same script runs in particle mode, display mode and off mode.
     */
    @Test
    void breakShakeGivesParticlesOrAShakingDisplayOrNothing() throws Exception {
        String script = AWAY + "set 0 65 -3 minecraft:stone\n" + BACK + "progress 0 65 -3 3\ntick\ndisplays\n";
        // Particles: on the south face (z = -2), the one toward the player.
        List<String> particles = ClientRun.lines(run("break-particles", "\"breakShakeEnabled\": true", null, script), "particle ");
        assertTrue(particles.size() >= 4, particles::toString);
        particles.forEach(p -> assertTrue(p.startsWith("particle minecraft:block{minecraft:stone} at ") && p.contains(" -1.98 speed"), p));

        // The longer script dumps at 0 s, at 1 s after stage 3 (0.5 s after stage 5), 1 s later
        // again, and last after stage 3 followed by stage -1.
        String output = run("break-display", "\"breakShakeEnabled\": true, \"breakAnimationMode\": \"experimental_display\"", null,
                script + "wait 500\nprogress 0 65 -3 5\nwait 500\ntick\ndisplays\nwait 1000\ntick\ndisplays\n"
                        + "progress 0 65 -3 3\nprogress 0 65 -3 -1\ndisplays\n");
        // In display mode the shake makes no particles at all.
        assertTrue(ClientRun.lines(output, "particle ").isEmpty(), output);
        List<List<String>> dumps = dumps(output);
        String shaking = dumps.get(0).get(0);
        assertTrue(shaking.contains("block=minecraft:stone pos=0.000,65.000,-3.000") && shaking.contains("removed=false"), shaking);
        // Offset sideways by the strength (0.03), on a circle.
        double[] t = field(shaking, "translation");
        // x and z both vary while their combined length stays near 0.03, within 0.002.
        assertEquals(0.03, Math.hypot(t[0], t[2]), 0.002, shaking);
        // Still there 1 s after the first stage (0.5 s after the last), gone 1 s after the last.
        assertTrue(dumps.get(1).get(0).contains("removed=false"), dumps.get(1)::toString);
        assertTrue(dumps.get(2).get(0).contains("removed=true"), dumps.get(2)::toString);
        // A new stage shakes again; stage -1 removes it at once.
        assertEquals(2, dumps.get(3).size());
        assertTrue(dumps.get(3).get(1).contains("removed=true"), dumps.get(3)::toString);

        // With the mode off, the single "displays" command lists nothing, and no particles are
        // printed.
        output = run("break-off", "\"breakShakeEnabled\": true, \"breakAnimationMode\": \"off\"", null, script);
        assertTrue(ClientRun.lines(output, "particle ").isEmpty(), output);
        assertEquals(List.of(List.of()), dumps(output));
    }

    /**
     * A 120 ms pulse is over after each 200 ms wait, so every dump tells how many pulses have
     * started so far.
     */
    @Test
    void noteBlockPulsesOncePerPressAndOnNoteChange() throws Exception {
        // The note pulse settings live in the fun config, which must itself be enabled.
        String output = run("note", "", "\"enabled\": true, \"noteBlockPulseEnabled\": true, \"noteBlockPulseDurationMs\": 120",
                AWAY + "set 0 65 -3 minecraft:note_block\n" + BACK + "look 0 65 -3\n"
                        // Held for three ticks, the pulse ending meanwhile: one pulse.
                        + "use 3\ntick\ndisplays\nwait 200\ntick 3\ndisplays\n"
                        // Let go, pressed again: a second pulse.
                        + "use\ntick\nwait 200\ntick\ndisplays\n"
                        // The note changes (a server update): a third.
                        + "set 0 65 -3 minecraft:note_block[note=5]\ndisplays\n");
        List<List<String>> dumps = dumps(output);
        String pulse = dumps.get(0).get(0);
        // The display copies the full block state, with its default note and powered properties
        // printed.
        assertTrue(pulse.contains("block=minecraft:note_block[note=0,powered=false] pos=0.000,65.000,-3.000"), pulse);
        // Removed displays stay listed, so the counts 1, 1, 2, 3 mean one pulse for the three held
        // ticks, a second for the new press and a third for the note change.
        assertEquals(List.of(1, 1, 2, 3), dumps.stream().map(List::size).toList(), output);
        assertTrue(dumps.get(1).get(0).contains("removed=true"), dumps.get(1)::toString);
        // The note change starts a live pulse showing the new state note=5.
        assertTrue(dumps.get(3).get(2).contains("block=minecraft:note_block[note=5,powered=false]")
                && dumps.get(3).get(2).contains("removed=false"), dumps.get(3)::toString);
    }

    /**
     * Opening an anvil screen presses the anvil placed three blocks away; 750 ms later the 700 ms
     * cooldown is over and a second press starts.
     */
    @Test
    void anvilScreenPressesTheNearbyAnvilAgainAfterTheCooldown() throws Exception {
        String output = run("anvil", "\"anvilPressEnabled\": true, \"anvilPressDurationMs\": 600, \"anvilPressCooldownMs\": 700", null,
                AWAY + "set 3 64 -3 minecraft:anvil\n" + BACK + "screen anvil\ntick\nwait 50\ntick\ndisplays\nwait 700\ntick\ndisplays\n");
        // After 50 ms exactly one press has started, well inside its 600 ms duration.
        List<List<String>> dumps = dumps(output);
        assertEquals(1, dumps.get(0).size(), output);
        String press = dumps.get(0).get(0);
        assertTrue(press.contains("block=minecraft:anvil[facing=north] pos=3.000,64.000,-3.000"), press);
        // Pressed down: lower and wider.
        double[] scale = field(press, "scale");
        assertTrue(scale[1] < 1.0 && scale[0] > 1.0, press);
        assertEquals(2, dumps.get(1).size(), output);
        // The second press is the second display, and it is still running.
        assertTrue(dumps.get(1).get(1).contains("removed=false"), dumps.get(1)::toString);
    }

    /**
     * The slime block lies under the player's feet at y=63, and the 1000 ms bounce is still
     * running 100 ms after the landing.
     */
    @Test
    void slimeBlockSquashesWhenThePlayerLandsOnIt() throws Exception {
        String output = run("slime", "\"slimeBounceEnabled\": true, \"slimeBounceDurationMs\": 1000", null,
                AWAY + "set 0 63 0 minecraft:slime_block\n" + BACK + "fall -0.5\ntick 2\nwait 100\ntick\ndisplays\n");
        // ClientRun reports the landing that the fall command causes.
        assertTrue(output.contains("player landed"), output);
        String bounce = dumps(output).get(0).get(0);
        assertTrue(bounce.contains("block=minecraft:slime_block pos=0.000,63.000,0.000") && bounce.contains("removed=false"), bounce);
        double[] scale = field(bounce, "scale");
        // A squash is flattened in y and widened in x.
        assertTrue(scale[1] < 1.0 && scale[0] > 1.0, bounce);
    }

    /**
     * Event 1010 at the jukebox starts the beat and event 1011 there ends it; a frame runs before
     * the first dump.
     */
    @Test
    void jukeboxBeatsWhilePlayingInTheLightAroundIt() throws Exception {
        String output = run("jukebox", "\"jukeboxPulseEnabled\": true", null,
                AWAY + "set 2 64 -2 minecraft:jukebox[has_record=true]\n" + BACK + "light 2 65 -2 12 10\n"
                        + "event 1010 2 64 -2\ntick\nwait 600\ntick\nframe\ndisplays\nevent 1011 2 64 -2\ndisplays\n");
        List<List<String>> dumps = dumps(output);
        String beat = dumps.get(0).get(0);
        // Still beating after more than one 500 ms beat, lit by the block light above it.
        assertTrue(beat.contains("block=minecraft:jukebox[has_record=true] pos=2.000,64.000,-2.000") && beat.contains("removed=false"), beat);
        // The light values are taken from the block above the jukebox, where the script sets block
        // light 12.
        assertTrue(beat.contains("light=block:12,sky:15"), beat);
        // Right after event 1011 the beat display is removed.
        assertTrue(dumps.get(1).get(0).contains("removed=true"), dumps.get(1)::toString);
    }

    @Test
    void litFurnacesInRangeSmokeInFrontOfTheirFace() throws Exception {
        // Three lit furnaces within radius 4 (front faces north, east, south), an unlit one, and a lit one outside.
        double[][] fronts = {{3.5, 64, -3.025}, {-1.975, 64, -2.5}, {0.5, 64, 4.025}};
        // Density 3 with four ticks 550 ms apart gives repeated smoke spawns from the three lit
        // furnaces within 4 blocks.
        String output = run("furnace", "\"furnaceSmokeEnabled\": true, \"furnaceSmokeScanRadius\": 4, \"furnaceSmokeDensity\": 3", null,
                AWAY + "set 3 64 -3 minecraft:furnace[lit=true,facing=north]\nset -3 64 -3 minecraft:furnace[lit=true,facing=east]\n"
                        + "set 0 64 3 minecraft:furnace[lit=true,facing=south]\nset 3 64 3 minecraft:furnace[lit=false,facing=north]\n"
                        + "set 7 64 0 minecraft:furnace[lit=true,facing=west]\n" + BACK
                        + "tick\nwait 550\ntick\nwait 550\ntick\nwait 550\ntick\n");
        List<String> smoke = ClientRun.lines(output, "particle ");
        assertFalse(smoke.isEmpty(), output);
        for (String line : smoke) {
            // Either of the two smoke particle types is accepted.
            assertTrue(line.startsWith("particle minecraft:smoke at ") || line.startsWith("particle minecraft:campfire_cosy_smoke at "), line);
            String[] words = line.split(" ");
            // In "particle <type> at x y z ...", the coordinates are words three to five.
            double[] at = {Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5])};
            boolean inFront = false;
            for (double[] front : fronts) {
                // A particle must lie within 0.065 blocks sideways of one of the three front
                // points and 0.75 to 0.81 above its base, which rules out the unlit furnace and
                // the one at x=7.
                inFront |= Math.hypot(at[0] - front[0], at[2] - front[2]) < 0.065 && at[1] >= front[1] + 0.75 && at[1] <= front[1] + 0.81;
            }
            assertTrue(inFront, line);
        }
    }
}
