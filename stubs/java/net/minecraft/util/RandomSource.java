// Stand-in for Minecraft 1.20.1 (not the real game): an entity's random numbers.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** nextDouble */
    double m_188500_();

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return random::nextDouble;
    }
}
