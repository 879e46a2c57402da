// Stand-in for Minecraft 1.20.1 (not the real game): the kinds of surface height.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    public enum Types { MOTION_BLOCKING_NO_LEAVES }

    private Heightmap() {}
}
