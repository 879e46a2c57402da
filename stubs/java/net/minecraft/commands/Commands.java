// Stand-in for Minecraft 1.20.1 (not the real game): the server's command dispatcher, with vanilla's /gamerule.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.GameRules;

public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only /gamerule is registered, and its value is one untyped word that the rule's
        // deserialize parses; Minecraft gives each rule a typed argument, such as a boolean or an
        // integer.
        LiteralArgumentBuilder<CommandSourceStack> gamerule = m_82127_("gamerule").requires(source -> source.m_6761_(2));
        ArgumentType<String> word = StringReader::readUnquotedString;
        GameRules.keys().forEach((name, key) -> gamerule.then(m_82127_(name)
                .executes(ctx -> {
                    String value = ctx.getSource().m_81377_().m_129900_().m_46170_(key).serialize();
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + name + " is currently set to: " + value), false);
                    return 1;
                })
                .then(m_82129_("value", word).executes(ctx -> {
                    String value = ctx.getArgument("value", String.class);
                    try {
                        ctx.getSource().m_81377_().m_129900_().m_46170_(key).deserialize(value);
                    } catch (IllegalArgumentException e) {
                        throw new CommandSyntaxException(e.getMessage());
                    }
                    ctx.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + name + " is now set to: " + value), true);
                    return 1;
                }))));
        dispatcher.register(gamerule);
    }

    /** literal */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a command line (a leading slash is dropped); errors go to the source as failures. */
    public int performCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }
}
