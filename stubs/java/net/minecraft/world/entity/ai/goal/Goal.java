// Stand-in for Minecraft 1.20.1 (not the real game): a mob AI goal.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    /** canUse */
    public abstract boolean m_8036_();
    /** canContinueToUse */
    public boolean m_8045_() { return m_8036_(); }
    /** start */
    public void m_8056_() {}
    /** tick */
    public void m_8037_() {}
    /** stop */
    public void m_8041_() {}
    /** requiresUpdateEveryTick */
    public boolean m_183429_() { return false; }
    /** isInterruptable */
    public boolean m_6767_() { return true; }
}
