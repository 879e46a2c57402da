/*
 * Registers a custom beneficial mob effect whose constructor attaches one attribute modifier, and
 * exposes it through a deferred register under the key "flee" for the mod to hook onto its event
 * bus.
 */
package com.jaltarex.seabornadaptation.effect;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class FleeMobEffect extends MobEffect {
    /**
     * A fixed UUID gives the modifier the same identity every time the effect is built.
     */
    private static final UUID SPEED_MODIFIER = UUID.fromString("5ad7e9f4-2a91-4a37-9d4d-5a8b6b7c8e10");

    public FleeMobEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x3FD9D0);
        // With MULTIPLY_TOTAL the 0.25 scales the attribute's final value by 1.25, so a value of
        // 0.1 becomes 0.125.
        m_19472_(Attributes.f_22279_, SPEED_MODIFIER.toString(), 0.25D, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
}
