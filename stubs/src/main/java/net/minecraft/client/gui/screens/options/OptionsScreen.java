// Stand-in for Minecraft's OptionsScreen: the options screen with its buttons (the sub-screens they open are left out).
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private static final String[] BUTTONS = {"FOV: 70", "Online...", "Skin Customization...", "Music & Sounds...",
            "Video Settings...", "Controls...", "Language...", "Chat Settings...", "Resource Packs...",
            "Accessibility Settings...", "Telemetry Data...", "Credits & Attribution..."};

    private final Screen lastScreen;

    /**
     * The options argument is ignored here.
     */
    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.literal("Options"));
        this.lastScreen = lastScreen;
    }

    @Override
    protected void init() {
        for (int i = 0; i < BUTTONS.length; i++) {
            int x = i % 2 == 0 ? width / 2 - 155 : width / 2 + 5;
            // These buttons do nothing when pressed, unlike Minecraft's, which open their
            // sub-screens; there FOV is a slider, not a button.
            addRenderableWidget(Button.builder(Component.literal(BUTTONS[i]), button -> {
            }).bounds(x, height / 6 - 12 + i / 2 * 24, 150, 20).build());
        }
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> onClose())
                .bounds(width / 2 - 100, height - 27, 200, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.centeredText(font, title, width / 2, 15, 0xFFFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(lastScreen);
    }
}
