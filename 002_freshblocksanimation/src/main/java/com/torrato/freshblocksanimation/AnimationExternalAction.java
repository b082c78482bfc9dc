package com.torrato.freshblocksanimation;

import java.util.Locale;

import net.minecraft.client.gui.components.Button;

/**
 * Action 0 opens the mod's animations folder and action 1 opens the invite link. Any other value
 * does nothing.
 */
public final class AnimationExternalAction implements Button.OnPress {
    private static final String DISCORD_URL = "https://discord.com/invite/example";
    private final int action;

    public AnimationExternalAction(int action) {
        this.action = action;
    }

    @Override
    public void onPress(Button button) {
        if (action == 0) {
            FreshBlocksPaths.openFolder(FreshBlocksPaths.modDir().resolve("animations"));
        } else if (action == 1) {
            openUri(DISCORD_URL);
        }
    }

    private static void openUri(String uri) {
        try {
            String operatingSystem = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            ProcessBuilder processBuilder;
            // The launcher is chosen from os.name. Anything that is neither Windows nor macOS is
            // handed to xdg-open, and a failed launch is dropped without a message.
            if (operatingSystem.contains("win")) {
                processBuilder = new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", uri);
            } else if (operatingSystem.contains("mac")) {
                processBuilder = new ProcessBuilder("open", uri);
            } else {
                processBuilder = new ProcessBuilder("xdg-open", uri);
            }
            processBuilder.start();
        } catch (Throwable ignored) {
        }
    }
}
