/*
 * Button action that opens the config screen, handing over the screen the button was on as its
 * parent.
 */
package com.torrato.freshblocksanimation;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

public class FbaOptionsButtonPress implements Button.OnPress {
    private final Screen parent;

    public FbaOptionsButtonPress(Screen parent) {
        this.parent = parent;
    }

    @Override
    public void onPress(Button button) {
        Minecraft.getInstance().setScreen(new FreshBlocksConfigScreen(parent));
    }
}
