/*
 * Button handler that, by an integer action code, opens the animations folder or launches a web
 * address with the desktop's default handler.
 */
package com.torrato.freshblocksanimation;

import java.util.Locale;

import net.minecraft.client.gui.components.Button;

/** Opens the animations folder or the project website in the default browser. */
public final class AnimationExternalAction implements Button.OnPress {
    private static final String DISCORD_URL = "https://mod-site.example";

    /**
     * 0 opens the animations folder under the mod directory, 1 opens the URL constant, and any
     * other value does nothing.
     */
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

    /**
     * Picks the launcher from the lowercased os.name property: rundll32, open, or xdg-open for
     * anything else; a failure to start it is swallowed.
     */
    static void openUri(String uri) {
        try {
            String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
            if (os.contains("win")) {
                new ProcessBuilder("rundll32", "url.dll,FileProtocolHandler", uri).start();
            } else if (os.contains("mac")) {
                new ProcessBuilder("open", uri).start();
            } else {
                new ProcessBuilder("xdg-open", uri).start();
            }
        } catch (Throwable ignored) {
        }
    }
}
