// Stand-in for Brigadier (not the real library): the error thrown for bad or unknown command input.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
