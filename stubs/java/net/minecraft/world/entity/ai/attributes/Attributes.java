// Stand-in for Minecraft 1.20.1 (not the real game): the attributes the mod refers to.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /** MOVEMENT_SPEED (an entity type's own speed is its base) */
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.7);

    private Attributes() {}
}
