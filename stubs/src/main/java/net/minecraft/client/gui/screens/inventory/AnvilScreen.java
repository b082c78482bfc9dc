// Stand-in for Minecraft's AnvilScreen: the anvil's repair screen (here only its title; no slots).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class AnvilScreen extends Screen {
    public AnvilScreen() {
        super(Component.literal("Repair & Name"));
    }
}
