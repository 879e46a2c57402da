// Stand-in for Minecraft 1.20.1 (not the real game): a flat world holding entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    /** The one surface height of the flat world. */
    public static final int SURFACE = 64;

    public abstract Iterable<Entity> entities();

    /** getGameRules */
    public abstract GameRules m_46469_();

    /** getGameTime */
    public abstract long m_46467_();

    /** isClientSide */
    public boolean m_5776_() {
        // Always false here. The game's client worlds return true.
        return false;
    }

    /** getEntitiesOfClass */
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.m_20191_().intersects(box)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** getNearestPlayer: null when none is within the distance (a negative distance means any). */
    public Player m_45930_(Entity from, double maxDistance) {
        Player nearest = null;
        double best = maxDistance < 0 ? Double.MAX_VALUE : maxDistance * maxDistance;
        for (Entity entity : entities()) {
            if (entity instanceof Player player && player.m_6084_() && from.m_20280_(player) <= best) {
                best = from.m_20280_(player);
                nearest = player;
            }
        }
        return nearest;
    }

    /** getHeight */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        // Fixed at SURFACE for every column and heightmap type.
        return SURFACE;
    }
}
