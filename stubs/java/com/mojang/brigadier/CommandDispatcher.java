// Stand-in for Brigadier (not the real library): holds the command tree and executes input against it.
package com.mojang.brigadier;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class CommandDispatcher<S> {
    /** One tree node; {@code type} is null for literals. */
    private static final class Node<S> {
        final String name;
        final ArgumentType<?> type;
        final Predicate<S> requirement;
        final List<Node<S>> children = new ArrayList<>();
        Command<S> command;

        Node(String name, ArgumentType<?> type, Predicate<S> requirement) {
            this.name = name;
            this.type = type;
            this.requirement = requirement;
        }
    }

    private final Node<S> root = new Node<>("", null, source -> true);

    public CommandDispatcher() {
    }

    public void register(LiteralArgumentBuilder<S> command) {
        merge(root, command);
    }

    /** Adds the builder under parent, reusing an existing child of the same name and kind. */
    private void merge(Node<S> parent, ArgumentBuilder<S, ?> builder) {
        ArgumentType<?> type = builder instanceof RequiredArgumentBuilder<?, ?> required ? required.getType() : null;
        Node<S> node = null;
        for (Node<S> child : parent.children) {
            // Here a literal and an argument with the same name stay separate nodes, whereas
            // Brigadier keys children by name alone.
            if (child.name.equals(builder.getName()) && (child.type == null) == (type == null)) {
                node = child;
            }
        }
        if (node == null) {
            node = new Node<>(builder.getName(), type, builder.getRequirement());
            parent.children.add(node);
        }
        if (builder.getCommand() != null) {
            node.command = builder.getCommand();
        }
        for (ArgumentBuilder<S, ?> child : builder.getArguments()) {
            merge(node, child);
        }
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String trimmed = input.trim();
        // Input is split on runs of spaces, so there are none of Brigadier's quoted or greedy
        // string arguments.
        String[] tokens = trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
        if (tokens.length == 0) {
            throw new CommandSyntaxException("Unknown command: " + input);
        }
        Map<String, Object> arguments = new HashMap<>();
        Node<S> current = root;
        for (int i = 0; i < tokens.length; i++) {
            Node<S> next = match(current, tokens[i], source, arguments);
            if (next == null) {
                throw new CommandSyntaxException(i == 0 ? "Unknown command: " + input
                        : "Unknown or incomplete command at '" + tokens[i] + "'");
            }
            current = next;
        }
        if (current.command == null) {
            throw new CommandSyntaxException("Incomplete command");
        }
        // Runs only the final node's command; Brigadier's redirects, forks and result consumers
        // are absent.
        return current.command.run(new CommandContext<>(source, arguments));
    }

    /** Finds the child accepting the token (literals first), storing a parsed argument value. */
    private Node<S> match(Node<S> node, String token, S source, Map<String, Object> arguments)
            throws CommandSyntaxException {
        for (Node<S> child : node.children) {
            if (child.type == null && child.name.equals(token) && child.requirement.test(source)) {
                return child;
            }
        }
        CommandSyntaxException error = null;
        for (Node<S> child : node.children) {
            if (child.type == null || !child.requirement.test(source)) {
                continue;
            }
            try {
                arguments.put(child.name, child.type.parse(new StringReader(token)));
                return child;
            } catch (CommandSyntaxException e) {
                error = e;
            }
        }
        if (error != null) {
            throw error;
        }
        return null;
    }
}
