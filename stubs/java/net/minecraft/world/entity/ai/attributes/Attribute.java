// Stand-in for Minecraft 1.20.1 (not the real game): a living entity's attribute.
package net.minecraft.world.entity.ai.attributes;

/**
 * No range clamp, unlike the game's ranged attributes.
 */
public record Attribute(String name, double defaultValue) {
}
