// Stand-in for Minecraft 1.20.1 (not the real game): who runs a command, with what permission, and where its replies go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final int permissionLevel;
    private final Consumer<Component> output;

    public CommandSourceStack(MinecraftServer server, ServerLevel level, int permissionLevel,
                              Consumer<Component> output) {
        this.server = server;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /** hasPermission */
    public boolean m_6761_(int level) { return permissionLevel >= level; }
    /** getServer */
    public MinecraftServer m_81377_() { return server; }
    /** getLevel */
    public ServerLevel m_81372_() { return level; }

    /** sendSuccess */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        // broadcastToOps is ignored in this stub, whereas in Minecraft a true value also informs
        // other operators.
        output.accept(message.get());
    }

    /** sendFailure: in red. */
    public void m_81352_(Component message) {
        output.accept(message instanceof MutableComponent mutable ? mutable.m_130940_(ChatFormatting.RED) : message);
    }
}
