// Stand-in for Minecraft 1.20.1 (not the real game): a status effect and the attribute modifiers it applies.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    /**
     * Category and color are dropped, unlike Minecraft.
     */
    protected MobEffect(MobEffectCategory category, int color) {
    }

    /** addAttributeModifier */
    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(uuid, amount, operation));
        return this;
    }

    public Map<Attribute, AttributeModifier> getAttributeModifiers() {
        return modifiers;
    }
}
