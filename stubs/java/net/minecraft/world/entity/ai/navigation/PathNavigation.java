// Stand-in for Minecraft 1.20.1 (not the real game): moves a mob in a straight line toward its destination.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    private final Mob mob;
    private Vec3 destination;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /** isDone */
    public boolean m_26571_() {
        return destination == null;
    }

    /** moveTo */
    public boolean m_26519_(double x, double y, double z, double speed) {
        // Always succeeds here. The game returns false when no path is found.
        destination = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public Vec3 getDestination() {
        return destination;
    }

    /** One step: the mob's movement speed times the speed modifier, in blocks. */
    public void tick() {
        if (destination == null) return;
        Vec3 position = mob.m_20182_();
        double distance = position.m_82554_(destination);
        double step = mob.getAttributeValue(Attributes.f_22279_) * speedModifier;
        if (distance <= step || distance < 0.5) {
            mob.setPos(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            destination = null;
            return;
        }
        double factor = step / distance;
        mob.setPos(position.f_82479_ + (destination.f_82479_ - position.f_82479_) * factor,
                position.f_82480_ + (destination.f_82480_ - position.f_82480_) * factor,
                position.f_82481_ + (destination.f_82481_ - position.f_82481_) * factor);
    }
}
