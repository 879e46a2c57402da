// Stand-in for Minecraft 1.20.1 (not the real game): health, Forge's damage flow, effects with their attribute modifiers, held items.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Attribute, Map<String, AttributeModifier>> modifiers = new HashMap<>();
    private final Map<InteractionHand, ItemStack> hands = new HashMap<>();
    private final RandomSource random = RandomSource.create(m_20148_().getLeastSignificantBits());
    private LivingEntity lastHurtByMob;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = type.maxHealth();
    }

    /** getHealth */
    public float m_21223_() { return health; }
    /** getMaxHealth */
    public float m_21233_() { return m_6095_().maxHealth(); }

    public void setHealth(float value) {
        health = Math.max(0F, Math.min(m_21233_(), value));
    }

    /** heal */
    public void m_5634_(float amount) {
        // Posts no LivingHealEvent, unlike Forge, whose heal lets listeners change or cancel the
        // amount first.
        if (health > 0F) setHealth(health + amount);
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0F;
    }

    /** getRandom */
    public RandomSource m_217043_() { return random; }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    /** getMainHandItem */
    public ItemStack m_21205_() { return m_21120_(InteractionHand.MAIN_HAND); }
    /** getOffhandItem */
    public ItemStack m_21206_() { return m_21120_(InteractionHand.OFF_HAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }

    /** setLastHurtByMob */
    public void m_6703_(LivingEntity mob) { lastHurtByMob = mob; }

    /** addEffect: replaces an effect of the same kind; its attribute modifiers apply while it lasts. */
    public boolean m_7292_(MobEffectInstance instance) {
        // Always replaces an existing effect and returns true, unlike the game, which merges into
        // the old one and returns false when nothing changes.
        MobEffectInstance old = effects.put(instance.getEffect(), instance);
        if (old != null) removeModifiers(old.getEffect());
        instance.getEffect().getAttributeModifiers().forEach((attribute, modifier) ->
                modifiers.computeIfAbsent(attribute, ignored -> new HashMap<>()).put(modifier.id(), modifier));
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        if (effects.remove(effect) == null) return false;
        removeModifiers(effect);
        return true;
    }

    private void removeModifiers(MobEffect effect) {
        effect.getAttributeModifiers().forEach((attribute, modifier) -> {
            Map<String, AttributeModifier> active = modifiers.get(attribute);
            if (active != null) active.remove(modifier.id());
        });
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    /** The attribute's value: its base times each total multiplier (the one operation the mod uses). */
    public double getAttributeValue(Attribute attribute) {
        double value = attribute == net.minecraft.world.entity.ai.attributes.Attributes.f_22279_
                ? m_6095_().movementSpeed() : attribute.defaultValue();
        for (AttributeModifier modifier : modifiers.getOrDefault(attribute, Map.of()).values()) value *= 1.0 + modifier.amount();
        return value;
    }

    /**
     * Damage in Forge's order: attack, hurt (amount may change), damage, health falls, and at zero
     * the death event, then the entity is removed.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (!m_6084_()) return false;
        // Canceling the attack event has no effect here, while Forge makes hurt return false;
        // armor, absorption and the hurt cooldown are also skipped.
        MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount));
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        MinecraftForge.EVENT_BUS.post(hurt);
        if (hurt.getAmount() <= 0F) return false;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, hurt.getAmount());
        MinecraftForge.EVENT_BUS.post(damage);
        if (damage.getAmount() <= 0F) return false;
        setHealth(health - damage.getAmount());
        if (source.m_7639_() instanceof LivingEntity attacker) m_6703_(attacker);
        if (health <= 0F) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            // Removed at once, where the game keeps a dying entity for its death animation.
            remove();
        }
        return true;
    }

    @Override
    public void tick() {
        super.tick();
        MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this));
        if (isRemoved()) return;
        for (MobEffectInstance instance : effects.values().toArray(new MobEffectInstance[0])) {
            if (!instance.tick()) m_21195_(instance.getEffect());
        }
        aiStep();
    }

    protected void aiStep() {
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = super.save();
        tag.m_128350_("Health", health);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // Not clamped to max health, unlike the game, which loads it through setHealth.
        health = tag.m_128457_("Health");
    }
}
