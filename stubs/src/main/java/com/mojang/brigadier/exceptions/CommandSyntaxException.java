// Stand-in for Brigadier's CommandSyntaxException: a command line the dispatcher could not parse, with the cursor where it failed.
package com.mojang.brigadier.exceptions;

public final class CommandSyntaxException extends Exception {
    private final int cursor;

    public CommandSyntaxException(String message, int cursor) {
        super(message);
        this.cursor = cursor;
    }

    public int getCursor() {
        return cursor;
    }
}
