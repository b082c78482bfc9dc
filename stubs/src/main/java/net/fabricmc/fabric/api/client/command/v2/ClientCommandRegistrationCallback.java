// Stand-in for Fabric API's ClientCommandRegistrationCallback: fired with the client command dispatcher when a world is joined.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;

@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = new Event<>(listeners -> dispatcher -> {
        for (ClientCommandRegistrationCallback listener : listeners) {
            listener.register(dispatcher);
        }
    });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher);
}
