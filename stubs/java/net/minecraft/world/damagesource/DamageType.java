// Stand-in for Minecraft 1.20.1 (not the real game): a kind of damage, registered per server.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
