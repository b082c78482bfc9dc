/*
 * Holds optional extra-effect settings in a separate JSON file and uses the same load, validate
 * and save cycle as the main config. A missing file is written with defaults. A readable one is
 * parsed, clamped and written back. Any read or parse error replaces it with defaults. There is no
 * migration: validate just stamps the current version.
 */
package com.torrato.freshblocksanimation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Optional fun-mode configuration for FreshBlocks Animation, stored separately
 * from {@link FreshBlocksConfig}.
 */
public class FreshBlocksFunConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved once at class load, separately from the main config file.
     */
    private static final Path CONFIG_PATH = FreshBlocksPaths.funConfigFile();

    /** Internal version marker. */
    public int funConfigVersion = 6;

    /** Optional gameplay interactions. Disabled by default. */
    public boolean enabled = false;

    /** Note block pulse settings. */
    public boolean noteBlockPulseEnabled = false;
    /**
     * Clamped to 120–3000 ms.
     */
    public long noteBlockPulseDurationMs = 650;
    /**
     * Clamped to 50–1000 ms.
     */
    public long noteBlockClickCooldownMs = 140;

    /** Armor stand placement pop. Disabled by default. */
    public boolean armorStandPlacementEnabled = false;
    public boolean directionalEntityPlacementAnimationEnabled = false;
    /**
     * Clamped to 120–1200 ms.
     */
    public long entityPlacementDurationMs = 420;
    /**
     * Clamped to 0.0–1.2.
     */
    public double entityPlacementDirectionStrength = 0.6;
    /**
     * Clamped to 0.0–0.5.
     */
    public double armorStandPlacementUpLift = 0.2;

    /**
     * Load assigns a new object here, so references taken earlier go stale.
     */
    public static FreshBlocksFunConfig INSTANCE = new FreshBlocksFunConfig();

    /** Loads fun config from disk, creating it if needed. */
    public static void load() {
        try {
            // A missing file is written from defaults without parsing.
            if (!Files.exists(CONFIG_PATH)) {
                save();
                return;
            }

            String json = Files.readString(CONFIG_PATH);
            // Keys missing from the JSON keep their field defaults because Gson uses the no-arg
            // constructor.
            INSTANCE = GSON.fromJson(json, FreshBlocksFunConfig.class);

            // Empty input parses to null and falls back to defaults.
            if (INSTANCE == null) {
                INSTANCE = new FreshBlocksFunConfig();
            }

            INSTANCE.validate();
            save();
        } catch (Exception e) {
            // Any failure discards the file's contents, and the save below overwrites it with
            // defaults.
            INSTANCE = new FreshBlocksFunConfig();
            save();
        }
    }

    /** Saves the active fun config instance to disk. */
    public static void save() {
        INSTANCE.validate();
        try {
            Path parent = CONFIG_PATH.getParent();
            if (!Files.exists(parent)) {
                Files.createDirectories(parent);
            }
            // Write errors are ignored, so changes then last only for this session.
            Files.writeString(CONFIG_PATH, GSON.toJson(INSTANCE));
        } catch (IOException e) {
            // Write failures are ignored.
        }
    }

    public void validate() {
        // Set unconditionally, so any other saved value is replaced with 6 on the next write.
        funConfigVersion = 6;
        if (noteBlockPulseDurationMs < 120) noteBlockPulseDurationMs = 120;
        if (noteBlockPulseDurationMs > 3000) noteBlockPulseDurationMs = 3000;
        if (noteBlockClickCooldownMs < 50) noteBlockClickCooldownMs = 50;
        if (noteBlockClickCooldownMs > 1000) noteBlockClickCooldownMs = 1000;
        if (entityPlacementDurationMs < 120) entityPlacementDurationMs = 120;
        if (entityPlacementDurationMs > 1200) entityPlacementDurationMs = 1200;
        if (entityPlacementDirectionStrength < 0.0) entityPlacementDirectionStrength = 0.0;
        if (entityPlacementDirectionStrength > 1.2) entityPlacementDirectionStrength = 1.2;
        if (armorStandPlacementUpLift < 0.0) armorStandPlacementUpLift = 0.0;
        if (armorStandPlacementUpLift > 0.5) armorStandPlacementUpLift = 0.5;
    }
}
