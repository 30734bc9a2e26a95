// Stand-in for Brigadier's StringReader: a cursor over one line of command text.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Brigadier's StringReader also reads ints, longs, booleans and quoted strings and offers expect;
 * this stub reads only words, the rest of the line, floats and doubles.
 */
public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public StringReader(StringReader other) {
        this.string = other.string;
        this.cursor = other.cursor;
    }

    public String getString() {
        return this.string;
    }

    public int getCursor() {
        return this.cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public String getRemaining() {
        return this.string.substring(this.cursor);
    }

    public boolean canRead(int length) {
        return this.cursor + length <= this.string.length();
    }

    public boolean canRead() {
        return this.canRead(1);
    }

    public char peek() {
        return this.string.charAt(this.cursor);
    }

    public char read() {
        return this.string.charAt(this.cursor++);
    }

    public void skip() {
        this.cursor++;
    }

    public void skipWhitespace() {
        while (this.canRead() && Character.isWhitespace(this.peek())) {
            this.skip();
        }
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z'
                || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = this.cursor;
        while (this.canRead() && isAllowedInUnquotedString(this.peek())) {
            this.skip();
        }
        return this.string.substring(start, this.cursor);
    }

    public float readFloat() throws CommandSyntaxException {
        return (float) this.readNumber("float");
    }

    public double readDouble() throws CommandSyntaxException {
        return this.readNumber("double");
    }

    private double readNumber(String kind) throws CommandSyntaxException {
        int start = this.cursor;
        while (this.canRead() && (Character.isDigit(this.peek()) || this.peek() == '.' || this.peek() == '-')) {
            this.skip();
        }
        String number = this.string.substring(start, this.cursor);
        if (number.isEmpty()) {
            throw new CommandSyntaxException("Expected " + kind, this.string, start);
        }
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException exception) {
            this.cursor = start;
            throw new CommandSyntaxException("Invalid " + kind + " '" + number + "'", this.string, start);
        }
    }
}
