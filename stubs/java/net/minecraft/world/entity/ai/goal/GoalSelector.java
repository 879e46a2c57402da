// Stand-in for Minecraft 1.20.1 (not the real game): runs a mob's goals each tick, lowest priority number first.
package net.minecraft.world.entity.ai.goal;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    /** getAvailableGoals */
    public Set<WrappedGoal> m_148105_() {
        return availableGoals;
    }

    /** addGoal */
    public void m_25352_(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void tick() {
        // Goals never lock each other out here, unlike the game's control flags.
        availableGoals.stream().sorted(Comparator.comparingInt(WrappedGoal::getPriority)).toList()
                .forEach(WrappedGoal::tick);
    }
}
