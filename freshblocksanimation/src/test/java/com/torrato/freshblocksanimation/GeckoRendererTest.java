/*
 * Runs the client with and without ClientRun.GECKOLIB, presses the Renderer button and reads
 * renderer.json to see which backend is kept. It then compares a placed block's first-frame
 * rotation under each backend, loads gecko layer settings from animation files through
 * GeckoLayerConfig, and checks the bounds of GeckoAnimationBackend.applyProfile directly. gameDir
 * seeds renderer.json only when a backend is given; saved and labels read back the file and the
 * button's label lines.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The renderer button with and without the GeckoLib stand-in, the Gecko motion layers, and their rules. */
class GeckoRendererTest {
    /**
     * Widgets are dumped before and after the click, so labels sees the button both before and
     * after the press.
     */
    private static final String PRESS_RENDERER = "screen options\nclick Fresh Blocks Animation\nwidgets\nclick Renderer\nwidgets";

    private static Path gameDir(String name, String backend) throws Exception {
        Path dir = ClientRun.newGameDir(name);
        Files.createDirectories(ClientRun.configDir(dir));
        if (backend != null) Files.writeString(ClientRun.configDir(dir).resolve("renderer.json"), "{\"backend\": \"" + backend + "\"}");
        return dir;
    }

    private static String saved(Path dir) throws Exception {
        return Files.readString(ClientRun.configDir(dir).resolve("renderer.json"));
    }

    /** The renderer button's label lines in output order. */
    private static List<String> labels(String output) {
        // Any output line with the label text counts, from widget dumps and click reports alike.
        return output.lines().filter(line -> line.contains("Renderer: ")).toList();
    }

    @Test
    void withoutGeckoLibTheButtonStaysLegacy() throws Exception {
        // A stale saved choice: pressing must overwrite it with legacy.
        Path dir = gameDir("gecko-missing", "geckolib");
        String out = ClientRun.run(dir, PRESS_RENDERER);
        assertTrue(out.contains("GeckoLib present=false"), out);
        List<String> labels = labels(out);
        assertFalse(labels.isEmpty(), out);
        // The last label is the one shown after the press.
        assertTrue(labels.get(labels.size() - 1).contains("Renderer: Legacy (GeckoLib missing)"), out);
        assertTrue(saved(dir).contains("\"legacy\""), saved(dir));
    }

    @Test
    void withGeckoLibTheButtonSwitchesAndTheChoiceIsKept() throws Exception {
        Path dir = gameDir("gecko-switch", null);
        // With no saved file, the first press switches from Legacy to GeckoLib Motion and saves
        // geckolib.
        String first = ClientRun.run(dir, PRESS_RENDERER, ClientRun.GECKOLIB);
        assertTrue(first.contains("GeckoLib present=true; integration=true"), first);
        assertTrue(first.contains("[FBA Gecko] GeckoLib 5 motion API ready"), first);
        List<String> labels = labels(first);
        assertTrue(labels.get(labels.size() - 1).contains("Renderer: GeckoLib Motion"), first);
        assertTrue(saved(dir).contains("\"geckolib\""), saved(dir));

        // The second run loads geckolib as effective, opens on GeckoLib Motion, and its press
        // switches back to Legacy and saves that.
        String second = ClientRun.run(dir, PRESS_RENDERER, ClientRun.GECKOLIB);
        assertTrue(second.contains("requested=geckolib; effective=geckolib"), second);
        labels = labels(second);
        assertTrue(labels.get(0).contains("Renderer: GeckoLib Motion"), second);
        String last = labels.get(labels.size() - 1);
        assertTrue(last.contains("Renderer: Legacy") && !last.contains("Renderer: GeckoLib Motion"), second);
        assertTrue(saved(dir).contains("\"legacy\""), saved(dir));
    }

    /** The left rotation of the placed block's display in its first frame. */
    private static String placedRotation(String backend) throws Exception {
        // The backend name keeps each run's game directory apart.
        Path dir = gameDir("gecko-shake-" + backend, backend);
        // A long animation, so the first frame is well inside the shake.
        Files.writeString(ClientRun.configDir(dir).resolve("fresh-blocks-animation.json"),
                "{\"configVersion\": 9, \"durationMs\": 4000, \"animationMode\": \"shake\"}");
        String out = ClientRun.run(dir, "set 0 64 -3 minecraft:stone\nframe 1\ndisplays", ClientRun.GECKOLIB);
        List<String> displays = ClientRun.lines(out, "display ");
        // Exactly one display is expected: the placed stone.
        assertEquals(1, displays.size(), out);
        // With GeckoLib Motion the layers' fades run on GeckoLib's easing transformers.
        assertEquals(backend.equals("geckolib"), out.contains("[FBA Gecko motion] GeckoLib easing profiles ready"), out);
        // Keeps only the left_rotation field, a quaternion printed as x,y,z,w.
        return displays.get(0).replaceAll(".*left_rotation=(\\S+).*", "$1");
    }

    @Test
    void geckoMotionAddsTheShakeLayerToAPlacement() throws Exception {
        // The shake JSON itself never rotates; its impact_shake layer tilts the block about X and Z.
        assertEquals("0.000,0.000,0.000,1.000", placedRotation("legacy"));
        String[] gecko = placedRotation("geckolib").split(",");
        // A tilt about X or Z shows as a nonzero x or z component; their magnitudes together must
        // exceed 0.0015.
        assertTrue(Math.abs(Float.parseFloat(gecko[0])) + Math.abs(Float.parseFloat(gecko[2])) > 0.0015, String.join(",", gecko));
    }

    @Test
    void layerFilesAreClampedAndNeedAPreset() throws Exception {
        // The files go into the mod's shared animations folder, so the finally block deletes them
        // and reloads, and later tests see the folder without them.
        Path animations = FreshBlocksPaths.modDir().resolve("animations");
        Files.createDirectories(animations);
        Files.writeString(animations.resolve("zz_loud.json"),
                "{\"id\": \"test:loud\", \"gecko\": {\"preset\": \" Spring \", \"strength\": 5, \"frequency\": 0}}");
        Files.writeString(animations.resolve("zz_quiet.json"),
                "{\"id\": \"quiet\", \"gecko\": {\"preset\": \"twist\", \"strength\": -2, \"frequency\": 9.5}}");
        // Without a preset no layer is kept, and get returns null.
        Files.writeString(animations.resolve("zz_bare.json"), "{\"id\": \"bare\", \"gecko\": {\"strength\": 2.0}}");
        try {
            GeckoLayerConfig.reload();
            assertEquals(new GeckoLayerConfig.Layer("spring", 3.0f, 0.2f), GeckoLayerConfig.get("LOUD"));
            assertEquals(new GeckoLayerConfig.Layer("twist", 0.0f, 3.0f), GeckoLayerConfig.get("fba:quiet"));
            assertNull(GeckoLayerConfig.get("bare"));
        } finally {
            for (String name : List.of("zz_loud.json", "zz_quiet.json", "zz_bare.json")) Files.deleteIfExists(animations.resolve(name));
            GeckoLayerConfig.reload();
        }
    }

    @Test
    void profileCurvesRunFromZeroToOne() {
        // Each easing code from 0 to 3 clamps progress, so -0.5 gives exactly 0 and 1.5 exactly 1.
        for (int easing = 0; easing <= 3; easing++) {
            assertEquals(0.0f, GeckoAnimationBackend.applyProfile(easing, -0.5f, 0.5f), 1e-6f, "easing " + easing);
            assertEquals(1.0f, GeckoAnimationBackend.applyProfile(easing, 1.5f, 0.5f), 1e-6f, "easing " + easing);
        }
        // Ease-out back overshoots in the middle, capped at 1.12; unknown codes keep the fallback.
        assertTrue(GeckoAnimationBackend.applyProfile(1, 0.5f, 0.5f) > 1.0f);
        // Code 9 is not a known easing, so the third argument, 0.25, comes back unchanged.
        assertEquals(0.25f, GeckoAnimationBackend.applyProfile(9, 0.7f, 0.25f));
    }
}
