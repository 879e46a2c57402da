/*
 * Declares the per-entity adaptation capability. The AdaptationData type is registered when the
 * mod bus fires its capability event, and get looks that capability up on any living entity
 * through the shared ADAPTATION handle.
 */
package com.jaltarex.seabornadaptation.capability;

import com.jaltarex.seabornadaptation.SeabornAdaptation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SeabornAdaptation.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class AdaptationCapability {
    public static final ResourceLocation ID = new ResourceLocation(SeabornAdaptation.MOD_ID, "adaptation");
    /**
     * The anonymous token subclass lets Forge recover the generic type, so this field resolves to
     * the capability registered for AdaptationData.
     */
    public static final Capability<AdaptationData> ADAPTATION =
            CapabilityManager.get(new CapabilityToken<>() {});
    private AdaptationCapability() {}
    @SubscribeEvent public static void registerCapabilities(RegisterCapabilitiesEvent event) { event.register(AdaptationData.class); }
    /**
     * The result is empty for entities with no provider for this capability, so callers must
     * handle the absent case.
     */
    public static LazyOptional<AdaptationData> get(LivingEntity entity) { return entity.getCapability(ADAPTATION); }
}
