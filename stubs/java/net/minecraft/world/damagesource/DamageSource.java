// Stand-in for Minecraft 1.20.1 (not the real game): one instance of damage, with its type and entities.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** typeHolder */
    public Holder<DamageType> m_269150_() { return type; }
    /** getEntity: the causing entity */
    public Entity m_7639_() { return causingEntity; }
    /** getDirectEntity, e.g. the arrow */
    public Entity m_7640_() { return directEntity; }
}
