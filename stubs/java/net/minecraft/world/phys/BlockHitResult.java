// Stand-in for Minecraft 1.20.1 (not the real game): a block trace that hit nothing (the flat world has no blocks to hit).
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private BlockHitResult(Vec3 location) {
        super(location);
    }

    public static BlockHitResult miss(Vec3 location) {
        return new BlockHitResult(location);
    }
}
