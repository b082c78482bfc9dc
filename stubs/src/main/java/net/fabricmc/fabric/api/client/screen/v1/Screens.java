// Stand-in for Fabric API's Screens: reaches a screen's widget list from outside the screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    /** The screen's live widget list: adding to it adds a widget. */
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return screen.children();
    }
}
