/*
 * Checks the two-hand block pose by feeding ClientRun a script that toggles the Fun tab's Hands
 * button between two rounds of hand output, then changes what the main and off hands hold. The
 * test reads the output for the button labels, reads the saved config file back, and compares the
 * four first-person right-hand lines with the expected pose suffixes.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The Fun tab's Hands button and the two-hand first-person block pose. */
class TwoHandsTest {
    private static final String VANILLA = "translation=0.000,0.000,0.000 scale=1.000,1.000,1.000";
    private static final String TWO_HANDS = "translation=-0.550,0.000,-0.100 scale=1.080,1.080,1.080";

    @Test
    void handsButtonFlipsSavesAndMovesOnlyABlockWithAFreeOffHand() throws Exception {
        Path game = ClientRun.newGameDir("two-hands");
        String output = ClientRun.run(game, String.join("\n",
                "hold minecraft:stone", "frame", "hand",
                "screen options", "click Fresh Blocks Animation", "click Fun", "widgets", "click Hands", "widgets", "screen close",
                "frame", "hand",
                "offhand minecraft:stick", "frame", "hand",
                "offhand air", "hold minecraft:stick", "frame", "hand"));
        int one = output.indexOf("Hands: One");
        // The search for "Hands: Two" starts at the first "Hands: One", so the labels must appear
        // in that order; a Two printed before any One does not pass.
        assertTrue(one >= 0 && output.indexOf("Hands: Two", one) > one, output);
        assertTrue(Files.readString(ClientRun.configDir(game).resolve("fresh-blocks-animation.json"))
                .contains("\"twoHandsEnabled\": true"));
        List<String> hands = ClientRun.lines(output, "hand FIRST_PERSON_RIGHT_HAND");
        // The script has four hand commands, so exactly four matching lines are expected.
        assertEquals(4, hands.size(), output);
        // Setting off; block with a free off hand; occupied off hand; not a block.
        assertTrue(hands.get(0).endsWith(VANILLA), hands.get(0));
        assertTrue(hands.get(1).endsWith(TWO_HANDS), hands.get(1));
        assertTrue(hands.get(2).endsWith(VANILLA), hands.get(2));
        assertTrue(hands.get(3).endsWith(VANILLA), hands.get(3));
    }
}
