// Stand-in for Brigadier's CommandSyntaxException: a command error with its place in the input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (this.input == null || this.cursor < 0) {
            return message;
        }
        // Up to ten characters before the error, as a server shows them.
        int from = Math.max(0, this.cursor - 10);
        return message + " at position " + this.cursor + ": " + (from > 0 ? "..." : "")
                + this.input.substring(from, Math.min(this.input.length(), this.cursor)) + "<--[HERE]";
    }
}
