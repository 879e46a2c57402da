// Stand-in for Minecraft 1.20.1 (not the real game): the entity trace along a segment.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * getEntityHitResult: the nearest entity in the box, other than the shooter and passing the
     * filter, whose box the segment from start to end crosses closer than the squared distance; else null.
     */
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter,
                                           double maxDistanceSqr) {
        EntityHitResult nearest = null;
        double best = maxDistanceSqr;
        for (Entity candidate : shooter.m_9236_().m_6443_(Entity.class, box,
                other -> other != shooter && filter.test(other))) {
            double along = candidate.m_20191_().clip(start, end);
            if (along >= 0 && along * along < best) {
                best = along * along;
                nearest = new EntityHitResult(candidate);
            }
        }
        return nearest;
    }
}
