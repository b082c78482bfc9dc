/*
 * Holds the main client settings as public fields and stores them as pretty-printed JSON through
 * Gson. One static INSTANCE is shared by everything that reads it. Load replaces INSTANCE with the
 * parsed file, or with defaults when the file is missing or unreadable, and then writes it back.
 * Both load and save call validate first. Validate raises configVersion through the migration
 * steps in order, clamps the numeric settings to fixed ranges, and normalizes the string modes. As
 * a result the file on disk always ends up migrated and clamped.
 */
package com.torrato.freshblocksanimation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Client configuration for FreshBlocks Animation.
 */
public class FreshBlocksConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once when the class loads; load and save both use this path.
     */
    private static final Path CONFIG_PATH = FreshBlocksPaths.configFile();

    /**
     * Whether the placement animation is enabled.
     */
    public boolean enabled = true;

    /**
     * Duration of the animation in milliseconds.
     * Range: 50ms to 2000ms.
     */
    public long durationMs = 300;

    /**
     * Render distance in chunks for animation tracking.
     * Range: 1 to 32 chunks.
     */
    public int renderDistanceChunks = 8;

    /**
     * Selected animation mode.
     */
    public String animationMode = "scale";

    /**
     * Internal config schema version. Used to migrate defaults.
     */
    public int configVersion = 9;

    /**
     * Thrown block placement settings.
     */
    public boolean throwPlacementEnabled = false;
    /**
     * Clamped to 1.0–6.0 by validate.
     */
    public double throwMinDistanceBlocks = 4.5;
    /**
     * Clamped to 0.5–2.0.
     */
    public double throwSpeedMultiplier = 1.0;

    /**
     * Break animation settings.
     */
    public boolean breakShakeEnabled = false;
    /**
     * Lowercased, then only "off", "particles" or "experimental_display" are kept; null, blank or
     * anything else becomes "particles".
     */
    public String breakAnimationMode = "particles";
    /**
     * Clamped to 60–800 ms.
     */
    public long breakShakeDurationMs = 95;
    /**
     * Clamped to 0–0.12.
     */
    public float breakShakeStrength = 0.030F;

    /**
     * Optional block-specific effects.
     */
    public boolean slimeBounceEnabled = false;
    /**
     * Clamped to 120–1000 ms.
     */
    public long slimeBounceDurationMs = 260;
    public boolean jukeboxPulseEnabled = false;
    /**
     * Clamped to 2–24.
     */
    public int jukeboxScanRadius = 10;
    public boolean furnaceSmokeEnabled = false;
    /**
     * Clamped to 2–16.
     */
    public int furnaceSmokeScanRadius = 8;
    /**
     * Clamped to 1–3.
     */
    public int furnaceSmokeDensity = 1;
    public boolean anvilPressEnabled = false;
    /**
     * Clamped to 80–600 ms.
     */
    public long anvilPressDurationMs = 180;
    /**
     * Clamped to 250–3000 ms.
     */
    public long anvilPressCooldownMs = 850;
    public boolean placementParticlesEnabled = false;
    /**
     * Only "block", "smoke" or "mixed" survive validate; anything else becomes "mixed".
     */
    public String placementParticleMode = "mixed";
    /**
     * Clamped to 0–24, so zero is allowed here, unlike the furnace smoke density.
     */
    public int placementParticleDensity = 4;
    /**
     * Clamped to 0.05–1.25.
     */
    public double placementParticleSpread = 0.42;
    /**
     * Clamped to 0.0–0.12.
     */
    public double placementParticleSpeed = 0.018;

    /**
     * Load assigns a new object here, so a reference taken before load keeps the old values.
     */
    public static FreshBlocksConfig INSTANCE = new FreshBlocksConfig();

    /**
     * Has no initializer, so it starts false, and validate never touches it.
     */
    public boolean hardMode;

    /**
     * Two-hand block pose in first person. No default, like hardMode.
     */
    public boolean twoHandsEnabled;

    /**
     * Loads configuration from disk, or creates default config if not found.
     */
    public static void load() {
        try {
            // A missing file is created from the current defaults without any parse.
            if (!Files.exists(CONFIG_PATH)) {
                save();
                return;
            }

            String json = Files.readString(CONFIG_PATH);
            // Gson builds the object through the no-arg constructor, so keys missing from the JSON
            // keep their field defaults; a file with no configVersion key therefore arrives as
            // version 9 and skips every migration.
            INSTANCE = GSON.fromJson(json, FreshBlocksConfig.class);

            // Gson returns null for empty input, and that case falls back to defaults here.
            if (INSTANCE == null) {
                INSTANCE = new FreshBlocksConfig();
            }

            INSTANCE.validate();
            // Writing back right away persists the migrated and clamped values and drops any keys
            // that match no field.
            save();
        } catch (Exception e) {
            // Any read or parse error discards the whole file; the save below overwrites it with
            // defaults.
            INSTANCE = new FreshBlocksConfig();
            save();
        }
    }

    /**
     * Saves current configuration to disk.
     */
    public static void save() {
        try {
            // Validating before every write keeps out-of-range values off disk, and it corrects
            // INSTANCE in memory as a side effect.
            INSTANCE.validate();
            if (!Files.exists(CONFIG_PATH.getParent())) {
                Files.createDirectories(CONFIG_PATH.getParent());
            }
            // Write errors are swallowed, so the settings then live only in memory for that
            // session.
            Files.writeString(CONFIG_PATH, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            // Silently fail
        }
    }

    /**
     * Validates configuration values.
     */
    public void validate() {
        // Migrate older saved configs step by step to the current schema version.
        if (configVersion < 2) {
            // Each step runs only for configs saved below its version and ends by raising
            // configVersion, so the steps chain. For example, a version-2 file gets
            // breakShakeDurationMs 160 at step 3 and then 95 at step 4. Migrated configs have
            // these features switched on, while fresh defaults leave them off.
            throwPlacementEnabled = true;
            throwMinDistanceBlocks = 4.5;
            throwSpeedMultiplier = 1.0;
            configVersion = 2;
        }
        if (configVersion < 3) {
            breakShakeEnabled = true;
            breakShakeDurationMs = 160;
            breakShakeStrength = 0.030F;
            slimeBounceEnabled = true;
            slimeBounceDurationMs = 260;
            jukeboxPulseEnabled = true;
            jukeboxScanRadius = 10;
            configVersion = 3;
        }
        if (configVersion < 4) {
            breakShakeDurationMs = 95;
            configVersion = 4;
        }
        if (configVersion < 5) {
            breakAnimationMode = "particles";
            configVersion = 5;
        }
        if (configVersion < 6) {
            // Step 6 changes no field; it only advances the version.
            configVersion = 6;
        }
        if (configVersion < 7) {
            furnaceSmokeEnabled = true;
            furnaceSmokeScanRadius = 8;
            furnaceSmokeDensity = 1;
            configVersion = 7;
        }
        if (configVersion < 8) {
            // Caps larger saved radii at 8 and keeps smaller ones: 12 becomes 8, 5 stays 5.
            furnaceSmokeScanRadius = Math.min(furnaceSmokeScanRadius, 8);
            furnaceSmokeDensity = 1;
            anvilPressEnabled = true;
            anvilPressDurationMs = 180;
            anvilPressCooldownMs = 850;
            configVersion = 8;
        }
        if (configVersion < 9) {
            placementParticlesEnabled = true;
            placementParticleMode = "mixed";
            placementParticleDensity = 4;
            placementParticleSpread = 0.42;
            placementParticleSpeed = 0.018;
            configVersion = 9;
        }

        // Durations outside 50–2000 ms snap to the nearest bound, e.g. 10 becomes 50.
        if (durationMs < 50) {
            durationMs = 50;
        }
        if (durationMs > 2000) {
            durationMs = 2000;
        }

        if (renderDistanceChunks < 1) {
            renderDistanceChunks = 1;
        }
        if (renderDistanceChunks > 32) {
            renderDistanceChunks = 32;
        }

        if (throwMinDistanceBlocks < 1.0) throwMinDistanceBlocks = 1.0;
        if (throwMinDistanceBlocks > 6.0) throwMinDistanceBlocks = 6.0;
        if (throwSpeedMultiplier < 0.5) throwSpeedMultiplier = 0.5;
        if (throwSpeedMultiplier > 2.0) throwSpeedMultiplier = 2.0;

        if (breakAnimationMode == null || breakAnimationMode.isBlank()) {
            breakAnimationMode = "particles";
        }
        // Lowercasing before the allowed-value check keeps "PARTICLES" as "particles" instead of
        // resetting it.
        breakAnimationMode = breakAnimationMode.toLowerCase();
        if (!breakAnimationMode.equals("off")
            && !breakAnimationMode.equals("particles")
            && !breakAnimationMode.equals("experimental_display")) {
            breakAnimationMode = "particles";
        }

        if (breakShakeDurationMs < 60) breakShakeDurationMs = 60;
        if (breakShakeDurationMs > 800) breakShakeDurationMs = 800;
        if (breakShakeStrength < 0.0F) breakShakeStrength = 0.0F;
        if (breakShakeStrength > 0.12F) breakShakeStrength = 0.12F;

        if (slimeBounceDurationMs < 120) slimeBounceDurationMs = 120;
        if (slimeBounceDurationMs > 1000) slimeBounceDurationMs = 1000;
        if (jukeboxScanRadius < 2) jukeboxScanRadius = 2;
        if (jukeboxScanRadius > 24) jukeboxScanRadius = 24;
        if (furnaceSmokeScanRadius < 2) furnaceSmokeScanRadius = 2;
        if (furnaceSmokeScanRadius > 16) furnaceSmokeScanRadius = 16;
        if (furnaceSmokeDensity < 1) furnaceSmokeDensity = 1;
        if (furnaceSmokeDensity > 3) furnaceSmokeDensity = 3;
        if (anvilPressDurationMs < 80) anvilPressDurationMs = 80;
        if (anvilPressDurationMs > 600) anvilPressDurationMs = 600;
        if (anvilPressCooldownMs < 250) anvilPressCooldownMs = 250;
        if (anvilPressCooldownMs > 3000) anvilPressCooldownMs = 3000;

        // The raw string is captured before AnimationMode.fromId resolves it, and restore is
        // called on this object after animationMode has been rewritten.
        String selectedMode = animationMode;
        AnimationSelectionCompat.capture(selectedMode);
        AnimationMode resolvedMode = AnimationMode.fromId(selectedMode);
        // An internal auto mode is stored as "auto"; any other string is replaced by the id that
        // fromId resolves for it.
        if (resolvedMode.isInternalAutoMode()) {
            animationMode = "auto";
            AnimationSelectionCompat.restore(this);
        } else {
            animationMode = resolvedMode.id;
            AnimationSelectionCompat.restore(this);
        }
        if (placementParticleMode == null || placementParticleMode.isBlank()) {
            placementParticleMode = "mixed";
        }
        placementParticleMode = placementParticleMode.toLowerCase();
        if (!placementParticleMode.equals("block")
            && !placementParticleMode.equals("smoke")
            && !placementParticleMode.equals("mixed")) {
            placementParticleMode = "mixed";
        }
        if (placementParticleDensity < 0) placementParticleDensity = 0;
        if (placementParticleDensity > 24) placementParticleDensity = 24;
        if (placementParticleSpread < 0.05) placementParticleSpread = 0.05;
        if (placementParticleSpread > 1.25) placementParticleSpread = 1.25;
        if (placementParticleSpeed < 0.0) placementParticleSpeed = 0.0;
        if (placementParticleSpeed > 0.12) placementParticleSpeed = 0.12;
    }
}
