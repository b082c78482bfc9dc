/*
 * Button handler that makes its fixed id the active animation. It reloads the modular animation
 * registry, stores the id in the shared config, saves the config, then asks the screen to refresh.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.animation.json.ModularAnimationRegistry;

import net.minecraft.client.gui.components.Button;

public final class AnimationSelectAction implements Button.OnPress {
    private final FreshBlocksConfigScreen screen;
    private final String id;

    public AnimationSelectAction(FreshBlocksConfigScreen screen, String id) {
        this.screen = screen;
        this.id = id;
    }

    @Override
    public void onPress(Button button) {
        ModularAnimationRegistry.reload();
        FreshBlocksConfig.INSTANCE.animationMode = id;
        FreshBlocksConfig.save();
        screen.fba$refresh();
    }
}
