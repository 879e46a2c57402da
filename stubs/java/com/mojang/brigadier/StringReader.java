// Stand-in for Brigadier (not the real library): a minimal cursor over a string for argument parsing.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    /** Reads up to (not including) the next space or the end. */
    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && peek() != ' ') {
            skip();
        }
        return string.substring(start, cursor);
    }

    public int readInt() throws CommandSyntaxException {
        String text = readUnquotedString();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + text + "'");
        }
    }

    public double readDouble() throws CommandSyntaxException {
        String text = readUnquotedString();
        // Plain decimals only: no "NaN", "Infinity", exponents or type suffixes.
        if (!text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) {
            throw new CommandSyntaxException("Invalid double '" + text + "'");
        }
        return Double.parseDouble(text);
    }
}
