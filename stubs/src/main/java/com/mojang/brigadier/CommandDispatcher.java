// Stand-in for Brigadier's CommandDispatcher: registered literal commands, executed by their word (case-sensitive).
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class CommandDispatcher<S> {
    private final Map<String, Command<S>> commands = new LinkedHashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.getLiteral(), command.getCommand());
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        int space = input.indexOf(' ');
        String word = space < 0 ? input : input.substring(0, space);
        if (!commands.containsKey(word)) {
            throw new CommandSyntaxException("Unknown command", word.length());
        }
        // Any text after the word fails here, unlike Brigadier, which parses it against the word's
        // argument nodes.
        if (space >= 0) {
            throw new CommandSyntaxException("Incorrect argument for command", space + 1);
        }
        Command<S> command = commands.get(word);
        if (command == null) {
            throw new CommandSyntaxException("Unknown command", input.length());
        }
        return command.run(new CommandContext<>(source));
    }
}
