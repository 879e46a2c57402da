// Stand-in for Minecraft 1.20.1 (not the real game): a goal with its priority and running state.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    /** getGoal */
    public Goal m_26015_() { return goal; }
    public int getPriority() { return priority; }

    void tick() {
        if (running) {
            if (goal.m_8045_()) {
                goal.m_8037_();
            } else {
                running = false;
                goal.m_8041_();
            }
        } else if (goal.m_8036_()) {
            running = true;
            goal.m_8056_();
        }
    }
}
