/*
 * Declares the mod's mob effect register and the single "flee" entry it holds.
 */
package com.jaltarex.seabornadaptation.effect;

import com.jaltarex.seabornadaptation.SeabornAdaptation;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMobEffects {
    /**
     * The register still has to be attached to the mod event bus.
     */
    public static final DeferredRegister<MobEffect> EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, SeabornAdaptation.MOD_ID);

    /**
     * The supplier runs only when the register fires, so no FleeMobEffect exists before
     * registration.
     */
    public static final RegistryObject<MobEffect> FLEE = EFFECTS.register("flee", FleeMobEffect::new);

    /**
     * Only static members, so the class is never instantiated.
     */
    private ModMobEffects() {}
}
