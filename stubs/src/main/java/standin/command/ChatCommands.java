// Stand-in for the chat screen's command path: the client command dispatcher and the console's `chat /COMMAND`.
package standin.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

public final class ChatCommands {
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource();
    private static CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();

    private ChatCommands() {
    }

    /** Builds a new dispatcher and lets every mod register its client commands into it. */
    public static void registerAll() {
        dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher);
    }

    /** Runs {@code /COMMAND} through the dispatcher; feedback and errors print as chat lines. */
    public static void run(String line) {
        if (!line.startsWith("/")) {
            System.out.println("chat: only commands are sent here, e.g. chat /fba_test");
            return;
        }
        String input = line.substring(1);
        try {
            dispatcher.execute(input, SOURCE);
        } catch (CommandSyntaxException e) {
            System.out.println("[chat] " + e.getMessage());
            System.out.println("[chat] " + input.substring(0, e.getCursor()) + "<--[HERE]");
        } catch (RuntimeException e) {
            System.out.println("[chat] An unexpected error occurred trying to execute that command: " + e);
        }
    }
}
