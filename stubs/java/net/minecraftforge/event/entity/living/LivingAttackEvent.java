// Stand-in for Forge 47 (not the real Forge): posted first when a living entity is attacked.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public class LivingAttackEvent extends LivingEvent {
    private final DamageSource source;

    public LivingAttackEvent(LivingEntity entity, DamageSource source, float amount) {
        // The amount is dropped here, where Forge keeps it and returns it from getAmount().
        super(entity);
        this.source = source;
    }

    public DamageSource getSource() { return source; }
}
