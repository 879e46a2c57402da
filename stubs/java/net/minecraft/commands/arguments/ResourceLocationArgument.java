// Stand-in for Minecraft 1.20.1 (not the real game): a namespaced id argument.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {
    /** id */
    public static ResourceLocationArgument m_106984_() {
        return new ResourceLocationArgument();
    }

    @Override
    public ResourceLocation parse(StringReader reader) throws CommandSyntaxException {
        // The game reads ids with its own reader, taking ':' and '/'; this stub reads a plain
        // unquoted word.
        String text = reader.readUnquotedString();
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null) throw new CommandSyntaxException("Invalid ID '" + text + "'");
        return id;
    }

    /** getId */
    public static ResourceLocation m_107011_(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, ResourceLocation.class);
    }
}
