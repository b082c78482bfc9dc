/*
 * Opens the Advanced Fun tab with out-of-range fun values, reads the clamped labels from the first
 * widgets dump, then moves three sliders and checks the later labels and the fun file. hardMode
 * true makes the screen open in Advanced, where these sliders appear.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The Advanced Fun tab's Armor Stand Speed, Direction Strength and Up Lift sliders. */
class EntityPlacementSlidersTest {
    @Test
    void slidersShowClampedValuesAndWriteTheirRanges() throws Exception {
        Path game = ClientRun.newGameDir("entity-placement-sliders");
        Path dir = Files.createDirectories(ClientRun.configDir(game));
        Files.writeString(dir.resolve("fresh-blocks-animation.json"), "{\"configVersion\": 9, \"hardMode\": true}");
        // 5000 ms, -2 and 9 exceed their ranges and should show as 1.20s, 0.00 and 0.50.
        Files.writeString(dir.resolve("fresh-blocks-animation-fun.json"),
                "{\"entityPlacementDurationMs\": 5000, \"entityPlacementDirectionStrength\": -2, \"armorStandPlacementUpLift\": 9}");
        String output = ClientRun.run(game, String.join("\n",
                "screen options", "click Fresh Blocks Animation", "click Fun", "widgets", "scroll -20",
                "slide Armor Stand Speed 0.5", "slide Direction Strength 1", "slide Up Lift 0", "widgets"));
        // Later labels are searched from this first clamped label on, so they must come from the
        // slides and not from the load.
        int loaded = output.indexOf("Armor Stand Speed: 1.20s");
        assertTrue(loaded >= 0 && output.indexOf("Direction Strength: 0.00") > 0 && output.indexOf("Up Lift: 0.50") > 0, output);
        // 1 is the top of Direction Strength, 1.20, and 0 is the bottom of Up Lift, 0.00.
        assertTrue(output.indexOf("Armor Stand Speed: 0.66s", loaded) > 0 && output.indexOf("Direction Strength: 1.20", loaded) > 0
                && output.indexOf("Up Lift: 0.00", loaded) > 0, output);
        String fun = Files.readString(dir.resolve("fresh-blocks-animation-fun.json"));
        assertTrue(fun.contains("\"entityPlacementDurationMs\": 660") && fun.contains("\"entityPlacementDirectionStrength\": 1.2")
                && fun.contains("\"armorStandPlacementUpLift\": 0.0"), fun);
    }
}
