// Stand-in for Minecraft 1.20.1 (not the real game): whether a player has an advancement.
package net.minecraft.advancements;

public class AdvancementProgress {
    private final boolean done;

    public AdvancementProgress(boolean done) {
        this.done = done;
    }

    /** isDone */
    public boolean m_8193_() {
        return done;
    }
}
