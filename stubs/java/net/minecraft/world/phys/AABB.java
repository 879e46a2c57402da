// Stand-in for Minecraft 1.20.1 (not the real game): an axis-aligned box.
package net.minecraft.world.phys;

public class AABB {
    public final double minX, minY, minZ, maxX, maxY, maxZ;

    public AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    /** inflate */
    public AABB m_82400_(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    /** expandTowards */
    public AABB m_82369_(Vec3 delta) {
        return new AABB(Math.min(minX, minX + delta.f_82479_), Math.min(minY, minY + delta.f_82480_),
                Math.min(minZ, minZ + delta.f_82481_), Math.max(maxX, maxX + delta.f_82479_),
                Math.max(maxY, maxY + delta.f_82480_), Math.max(maxZ, maxZ + delta.f_82481_));
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** Distance along the ray from start toward end at which it enters this box, or -1 when it misses. */
    public double clip(Vec3 start, Vec3 end) {
        // Returns a distance, not the game's Optional hit point, and a start inside the box gives
        // 0.
        double enter = 0.0, exit = 1.0;
        double[] from = {start.f_82479_, start.f_82480_, start.f_82481_};
        double[] delta = {end.f_82479_ - from[0], end.f_82480_ - from[1], end.f_82481_ - from[2]};
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1e-12) {
                if (from[axis] < min[axis] || from[axis] > max[axis]) return -1;
                continue;
            }
            double t1 = (min[axis] - from[axis]) / delta[axis];
            double t2 = (max[axis] - from[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(t1, t2));
            exit = Math.min(exit, Math.max(t1, t2));
            if (enter > exit) return -1;
        }
        return enter * start.m_82554_(end);
    }
}
