/*
 * Copies a bundled markdown guide for custom animations from the jar into the mod's directory when
 * the client starts, but only when that file is not already there, so a user's edited copy is
 * kept. It stops early when the directory path is null. It logs to stderr when the resource is
 * absent. Any other failure is caught and printed, so client start never aborts over it.
 */
package com.torrato.freshblocksanimation;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.ClientModInitializer;

public final class FbaDocumentationInitializer implements ClientModInitializer {
    private static final String RESOURCE = "/assets/fresh-blocks-animation/docs/README_CUSTOM_ANIMATIONS.md";
    private static final String TARGET = "README_CUSTOM_ANIMATIONS.md";

    @Override
    public void onInitializeClient() {
        try {
            Path modDir = FreshBlocksPaths.modDir();
            if (modDir == null) {
                return;
            }
            Files.createDirectories(modDir);
            Path readme = modDir.resolve(TARGET);
            // Deleting the file makes it get copied again on the next launch.
            if (Files.exists(readme)) {
                return;
            }

            try (InputStream in = FbaDocumentationInitializer.class.getResourceAsStream(RESOURCE)) {
                if (in == null) {
                    System.err.println("[FBA 1.3.0] Custom animation README resource is missing.");
                    return;
                }
                // With no copy options this throws if the file appeared after the exists check;
                // the outer catch reports it.
                Files.copy(in, readme);
                System.out.println("[FBA 1.3.0] Created config/fresh-blocks-animation/README_CUSTOM_ANIMATIONS.md");
            }
        } catch (Throwable exception) {
            System.err.println("[FBA 1.3.0] Could not create custom animation README: " + exception.getMessage());
        }
    }
}
