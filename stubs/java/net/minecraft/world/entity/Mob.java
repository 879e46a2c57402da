// Stand-in for Minecraft 1.20.1 (not the real game): a mob with a target, goal selectors and navigation.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    /** targetSelector */
    public final GoalSelector f_21346_ = new GoalSelector();
    private final PathNavigation navigation = new PathNavigation(this);
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** getTarget */
    public LivingEntity m_5448_() { return target; }
    /** setTarget */
    public void m_6710_(LivingEntity newTarget) { target = newTarget; }
    /** getNavigation */
    public PathNavigation m_21573_() { return navigation; }

    @Override
    protected void aiStep() {
        f_21346_.tick();
        goalSelector.tick();
        navigation.tick();
    }
}
