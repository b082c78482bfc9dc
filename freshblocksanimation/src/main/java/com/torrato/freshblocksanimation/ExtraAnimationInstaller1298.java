/*
 * Copies the bundled spring.json preset into the given directory on first run and records that
 * with a marker file; any failure is printed to stderr and not thrown.
 */
package com.torrato.freshblocksanimation;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Installs the default Spring JSON once. If the user deletes it later, the installer marker
 * prevents the preset from being silently recreated on every launch.
 */
public final class ExtraAnimationInstaller1298 {
    private ExtraAnimationInstaller1298() {}

    public static void install(final Path directory) {
        try {
            Files.createDirectories(directory);
            final Path marker = directory.resolve(".spring-installed-1.2.9.8");
            // The marker is checked before anything else, so once it exists the directory is left
            // untouched.
            if (Files.exists(marker)) {
                return;
            }

            final Path target = directory.resolve("spring.json");
            // An existing spring.json is never overwritten. CREATE_NEW also makes the write fail
            // rather than replace a file that appears in between.
            if (!Files.exists(target)) {
                try (InputStream stream = ExtraAnimationInstaller1298.class
                        .getClassLoader()
                        .getResourceAsStream("assets/fresh-blocks-animation/animations/spring.json")) {
                    // A missing bundled resource writes nothing here, yet the marker below is
                    // still written, so the copy is not attempted again.
                    if (stream != null) {
                        Files.writeString(target, new String(stream.readAllBytes(), StandardCharsets.UTF_8),
                                StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
                    }
                }
            }

            // Written whether the preset was copied, was already present or was missing; CREATE
            // with TRUNCATE_EXISTING replaces any old marker content.
            Files.writeString(marker,
                    "FBA 1.2.9.8 Spring preset installed once. Delete spring.json if you do not want it; it will not be restored.\n",
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING);
        } catch (final Throwable throwable) {
            System.err.println("[FBA 1.2.9.8] Could not install Spring animation: " + throwable.getMessage());
        }
    }
}
