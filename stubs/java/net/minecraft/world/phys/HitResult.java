// Stand-in for Minecraft 1.20.1 (not the real game): what a look ray hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, ENTITY }

    /** getType */
    public abstract Type m_6662_();
}
