// Stand-in for Minecraft 1.20.1 (not the real game): an enchantment.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
