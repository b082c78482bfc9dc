/*
 * Checks that FreshBlocksConfig.load and FreshBlocksFunConfig.load read their JSON files under
 * FreshBlocksPaths, raise an old configVersion or funConfigVersion to the current one, clamp or
 * normalise bad values, fall back to defaults on unparsable text, and write the result back to
 * disk. Each test writes raw JSON, calls load, then inspects the static INSTANCE and often the
 * rewritten file. Every test uses the same two file paths, so each depends on load replacing
 * INSTANCE from the file it has just written.
 */
package com.torrato.freshblocksanimation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** Load, migration and clamping of both config files, as a client start reads them. */
class ConfigLoadTest {
    /**
     * Creates the parent directories first, so the write also works before the config directory
     * exists.
     */
    private static String write(Path file, String json) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
        return json;
    }

    @Test
    void oldMainConfigIsMigratedStepByStep() throws Exception {
        // A version-2 file whose shake duration and scan radius are both out of range, so several
        // migration steps each have a value to change in one load.
        write(FreshBlocksPaths.configFile(), "{\"configVersion\": 2, \"breakShakeDurationMs\": 500, \"furnaceSmokeScanRadius\": 12}");
        FreshBlocksConfig.load();
        FreshBlocksConfig config = FreshBlocksConfig.INSTANCE;
        assertEquals(9, config.configVersion);
        // Step 3 sets 160, step 4 overrides it with 95; step 8 caps the radius at 8.
        assertEquals(95, config.breakShakeDurationMs);
        assertEquals(8, config.furnaceSmokeScanRadius);
        assertTrue(config.anvilPressEnabled);
        assertTrue(config.placementParticlesEnabled);
        // The raised version must also reach the file, not only the in-memory instance.
        assertTrue(Files.readString(FreshBlocksPaths.configFile()).contains("\"configVersion\": 9"));
    }

    @Test
    void badValuesAreClampedAndWrittenBack() throws Exception {
        // durationMs 99999 should clamp down to 2000 and renderDistanceChunks 0 up to 1; the
        // upper-case SHAKE break mode is not kept and falls back to particles, while SMOKE is only
        // lower-cased to smoke.
        write(FreshBlocksPaths.configFile(), "{\"configVersion\": 9, \"durationMs\": 99999, \"renderDistanceChunks\": 0,"
                + " \"breakAnimationMode\": \"SHAKE\", \"placementParticleMode\": \"SMOKE\", \"animationMode\": \"brick_lay\"}");
        FreshBlocksConfig.load();
        FreshBlocksConfig config = FreshBlocksConfig.INSTANCE;
        assertEquals(2000, config.durationMs);
        assertEquals(1, config.renderDistanceChunks);
        assertEquals("particles", config.breakAnimationMode);
        assertEquals("smoke", config.placementParticleMode);
        // Internal auto modes are stored as auto.
        assertEquals("auto", config.animationMode);
        // The clamped value is also written back, so the file shows 2000 rather than 99999.
        assertTrue(Files.readString(FreshBlocksPaths.configFile()).contains("\"durationMs\": 2000"));
    }

    @Test
    void customAnimationIdSurvivesValidation() throws Exception {
        // An id in a namespace other than fba keeps its namespace and its case.
        write(FreshBlocksPaths.configFile(), "{\"configVersion\": 9, \"animationMode\": \"mypack:Wave\"}");
        FreshBlocksConfig.load();
        assertEquals("mypack:Wave", FreshBlocksConfig.INSTANCE.animationMode);
        // Surrounding spaces and the fba namespace are stripped and the rest is lower-cased, so "
        // FBA:Grow_Up " is stored as grow_up.
        write(FreshBlocksPaths.configFile(), "{\"configVersion\": 9, \"animationMode\": \" FBA:Grow_Up \"}");
        FreshBlocksConfig.load();
        assertEquals("grow_up", FreshBlocksConfig.INSTANCE.animationMode);
    }

    @Test
    void unreadableFilesAreReplacedByDefaults() throws Exception {
        // Broken JSON makes load fall back to the defaults, 300 ms and scale mode, and rewrite the
        // file with them.
        write(FreshBlocksPaths.configFile(), "{ not json");
        FreshBlocksConfig.load();
        assertEquals(300, FreshBlocksConfig.INSTANCE.durationMs);
        assertEquals("scale", FreshBlocksConfig.INSTANCE.animationMode);
        assertTrue(Files.readString(FreshBlocksPaths.configFile()).contains("\"durationMs\": 300"));

        // A JSON array that is also cut short; the fun config falls back to disabled and is saved
        // at version 6.
        write(FreshBlocksPaths.funConfigFile(), "[1, 2");
        FreshBlocksFunConfig.load();
        assertFalse(FreshBlocksFunConfig.INSTANCE.enabled);
        assertTrue(Files.readString(FreshBlocksPaths.funConfigFile()).contains("\"funConfigVersion\": 6"));
    }

    @Test
    void funConfigClampsItsSliders() throws Exception {
        // Starting from version 1, every slider is out of range: 5 ms rises to the 120 minimum,
        // 5000 ms falls to the 1200 maximum, strength -1 rises to 0.0 and up-lift 3 falls to 0.5.
        write(FreshBlocksPaths.funConfigFile(), "{\"funConfigVersion\": 1, \"noteBlockPulseDurationMs\": 5,"
                + " \"entityPlacementDurationMs\": 5000, \"entityPlacementDirectionStrength\": -1, \"armorStandPlacementUpLift\": 3}");
        FreshBlocksFunConfig.load();
        FreshBlocksFunConfig fun = FreshBlocksFunConfig.INSTANCE;
        assertEquals(6, fun.funConfigVersion);
        assertEquals(120, fun.noteBlockPulseDurationMs);
        assertEquals(1200, fun.entityPlacementDurationMs);
        assertEquals(0.0, fun.entityPlacementDirectionStrength);
        assertEquals(0.5, fun.armorStandPlacementUpLift);
    }
}
