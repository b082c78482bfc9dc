package com.torrato.freshblocksanimation;

import java.nio.file.Files;
import java.nio.file.Path;

/** Where the mod keeps its files: config/fresh-blocks-animation under the game directory. */
public final class FreshBlocksPaths {
    private FreshBlocksPaths() {
    }

    public static Path modDir() {
        return Path.of("config", "fresh-blocks-animation");
    }

    public static Path configFile() {
        return modDir().resolve("fresh-blocks-animation.json");
    }

    public static Path funConfigFile() {
        return modDir().resolve("fresh-blocks-animation-fun.json");
    }

    /** Creates the folder and hands it to the desktop's opener. Failures are ignored. */
    public static void openFolder(Path dir) {
        try {
            Files.createDirectories(dir);
            AnimationExternalAction.openUri(dir.toAbsolutePath().toString());
        } catch (Throwable ignored) {
        }
    }
}
