/*
 * Builds the 20-pixel-high config button that switches the renderer backend; each press cycles and
 * saves the choice, then asks the screen to refresh.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class RendererBackendUi {
    private RendererBackendUi() {
    }

    public static Button createButton(FreshBlocksConfigScreen screen, int x, int y, int width) {
        // The label is read once at build time, and this handler sets no new message itself.
        Button.OnPress onPress = button -> {
            RendererBackendManager.cycle();
            screen.fba$refresh();
        };
        return Button.builder(Component.literal(RendererBackendManager.buttonLabel()), onPress)
                .bounds(x, y, width, 20)
                .build();
    }
}
