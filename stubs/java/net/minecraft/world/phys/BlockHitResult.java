// Stand-in for Minecraft 1.20.1 (not the real game): a look ray that hit no entity (the flat world has no blocks to hit).
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    public static BlockHitResult miss() {
        return new BlockHitResult();
    }

    @Override
    public Type m_6662_() {
        return Type.MISS;
    }
}
