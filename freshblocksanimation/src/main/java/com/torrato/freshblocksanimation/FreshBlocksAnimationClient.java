package com.torrato.freshblocksanimation;

import com.torrato.freshblocksanimation.animation.json.AnimationCatalog;
import com.torrato.freshblocksanimation.animation.json.AnimationHotReload;
import com.torrato.freshblocksanimation.animation.json.ModularAnimationRegistry;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class FreshBlocksAnimationClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // Client Initialization
        FreshBlocksConfig.load();
        // Both configs load before the subsystems below, so those initializers see values from
        // disk rather than defaults.
        FreshBlocksFunConfig.load();

        // Set up the renderer backend, frame timing and JSON animations, then validate
        // the current selection before hot reload starts.
        RendererBackendManager.initialize();
        AnimationFrameSettings.initialize();
        // Reads (or first writes) variation.json at start, beside the other settings files.
        AnimationVariationSettings.getPercent();
        AnimationFrameDriver.initialize();
        ModularAnimationRegistry.initialize();
        // Runs after the registry initializes, so the selection is checked against the registered
        // animations, and before hot reload can change them.
        AnimationCatalog.ensureSelectionValid();
        AnimationHotReload.initialize();

        // Advance animation tracking once per client tick.
        ClientTickEvents.END_CLIENT_TICK.register(BlockAnimationTracker::tick);
    }
}
