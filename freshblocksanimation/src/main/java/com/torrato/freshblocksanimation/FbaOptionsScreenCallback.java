/*
 * After each screen finishes init, adds a button that opens the mod's config screen, but only when
 * that screen is the vanilla options screen.
 */
package com.torrato.freshblocksanimation;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;

public class FbaOptionsScreenCallback implements ScreenEvents.AfterInit {
    @Override
    public void afterInit(Minecraft client, Screen screen, int scaledWidth, int scaledHeight) {
        if (screen instanceof OptionsScreen) {
            // The 180x20 button sits 5 px from the top and right edges: at a scaled width of 854,
            // x is 669 and its right edge is 849.
            Screens.getWidgets(screen).add(
                Button.builder(
                    Component.literal("Fresh Blocks Animation..."),
                    new FbaOptionsButtonPress(screen)
                )
                .bounds(scaledWidth - 185, 5, 180, 20)
                .build()
            );
        }
    }
}
