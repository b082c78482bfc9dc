/*
 * Fabric client entrypoint that registers the self-test command on client initialization.
 */
package com.torrato.freshblocksanimation.test;

import net.fabricmc.api.ClientModInitializer;

public final class FbaSelfTestEntrypoint implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        FbaSelfTestCommand.register();
    }
}
