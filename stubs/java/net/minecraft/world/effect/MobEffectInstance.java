// Stand-in for Minecraft 1.20.1 (not the real game): an effect on an entity, counting down.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;

    /**
     * Amplifier and the flags are dropped, unlike Minecraft.
     */
    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
    }

    public MobEffect getEffect() { return effect; }

    /** Counts one tick down; false once the effect has run out. */
    public boolean tick() {
        return --duration > 0;
    }
}
