// Stand-in for Minecraft 1.20.1 (not the real game): an entity argument, given as a UUID or a player's name.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class EntityArgument implements ArgumentType<String> {
    /** entity */
    public static EntityArgument m_91449_() {
        return new EntityArgument();
    }

    @Override
    public String parse(StringReader reader) {
        // Reads one unquoted word; the game's entity argument parses target selectors such as @p,
        // which this stub does not.
        return reader.readUnquotedString();
    }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        String text = ctx.getArgument(name, String.class);
        for (ServerLevel level : ctx.getSource().m_81377_().m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity.m_20148_().toString().equals(text) || entity.m_6302_().equals(text)) return entity;
            }
        }
        throw new CommandSyntaxException("No entity was found");
    }
}
