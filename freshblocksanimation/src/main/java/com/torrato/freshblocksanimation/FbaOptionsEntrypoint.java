/*
 * On client start, registers a callback that runs after each screen finishes init.
 */
package com.torrato.freshblocksanimation;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

public class FbaOptionsEntrypoint implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ScreenEvents.AFTER_INIT.register(new FbaOptionsScreenCallback());
    }
}
