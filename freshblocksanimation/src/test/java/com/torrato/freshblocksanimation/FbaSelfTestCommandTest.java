/*
 * Places a stone block, draws one frame, then sends the self-test command in lower and upper case
 * and an unknown command through chat. Each accepted run must print both live checks as PASS, no
 * SKIP line, a RESULT line with zero FAIL and SKIP counts, and a chat summary; the unknown command
 * must get the Unknown command reply.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** /fba_test and /FBA_TEST in chat while a placed block still animates, and an unregistered command. */
class FbaSelfTestCommandTest {
    @Test
    void selfTestPassesWithLiveChecksWhileABlockAnimates() throws Exception {
        Path dir = ClientRun.newGameDir("self-test");
        Path config = ClientRun.configDir(dir).resolve("fresh-blocks-animation.json");
        Files.createDirectories(config.getParent());
        // The 4000 ms duration keeps the block animating while the commands run, so the live
        // checks are not skipped.
        Files.writeString(config, "{\"configVersion\": 9, \"durationMs\": 4000}");
        String out = ClientRun.run(dir, "set 0 64 -3 minecraft:stone\nframe 1\nchat /fba_test\nchat /FBA_TEST\nchat /fba_nope");
        assertEquals(2, ClientRun.lines(out, "[FBA TEST] PASS | live engine evaluates active animation").size(), out);
        assertEquals(2, ClientRun.lines(out, "[FBA TEST] PASS | live handoff timing returns boolean").size(), out);
        assertTrue(ClientRun.lines(out, "[FBA TEST] SKIP").isEmpty(), out);
        List<String> results = ClientRun.lines(out, "[FBA TEST] RESULT ");
        assertEquals(2, results.size(), out);
        results.forEach(line -> assertTrue(line.startsWith("[FBA TEST] RESULT PASS") && line.contains("FAIL=0 SKIP=0"), line));
        assertEquals(2, ClientRun.lines(out, "[chat] FBA_TEST: PASS (").size(), out);
        assertTrue(out.contains("[chat] Unknown command"), out);
    }
}
