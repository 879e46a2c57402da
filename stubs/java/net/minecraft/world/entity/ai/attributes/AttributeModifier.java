// Stand-in for Minecraft 1.20.1 (not the real game): a change to an attribute, keyed by a UUID string.
package net.minecraft.world.entity.ai.attributes;

public record AttributeModifier(String id, double amount, Operation operation) {
    /**
     * Only MULTIPLY_TOTAL exists here. The game also has addition and base multiplication.
     */
    public enum Operation { MULTIPLY_TOTAL }
}
