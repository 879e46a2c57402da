// Stand-in for Minecraft 1.20.1 (not the real game): one number tag (byte, int, long, float or double).
package net.minecraft.nbt;

/**
 * Vanilla has one class per number type.
 */
public record NumericTag(byte getId, Number value) implements Tag {
}
