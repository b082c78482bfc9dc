/*
 * Button handler that creates an animation template and opens its folder, then rechecks the
 * catalog selection and refreshes the owning config screen.
 */
package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.animation.json.AnimationCatalog;

import net.minecraft.client.gui.components.Button;

public final class AnimationAddAction implements Button.OnPress {
    private final FreshBlocksConfigScreen owner;

    public AnimationAddAction(FreshBlocksConfigScreen owner) {
        this.owner = owner;
    }

    @Override
    public void onPress(Button button) {
        AnimationCatalog.createTemplateAndOpenFolder();
        // Runs after template creation so the selection is checked against the catalog as it now
        // stands.
        AnimationCatalog.ensureSelectionValid();
        owner.fba$refresh();
    }
}
