/*
 * Bootstraps the mod when Forge constructs it. It attaches the item and mob-effect registries to
 * the mod event bus, registers the common config spec and the world game rules, and then logs one
 * startup line. That line names the mod, its mechanism label and the master-switch rule.
 */
package com.jaltarex.seabornadaptation;

import com.mojang.logging.LogUtils;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.effect.ModMobEffects;
import com.jaltarex.seabornadaptation.item.ModItems;
import com.jaltarex.seabornadaptation.world.AdaptationGameRules;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(SeabornAdaptation.MOD_ID)
public final class SeabornAdaptation {
    public static final String MOD_ID = "seaborn_adaptation";
    public static final String VERSION = "0.13.0";
    public static final String MECHANISM = "species-pool-upload-trickle-0.13";
    public static final int DATA_VERSION = 4;
    public static final Logger LOGGER = LogUtils.getLogger();

    public SeabornAdaptation() {
        // Registry and config events fire on the mod event bus, so both registries must be
        // attached here during construction, before registration runs.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModItems.ITEMS.register(bus);
        ModMobEffects.EFFECTS.register(bus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, AdaptationConfig.SPEC);
        AdaptationGameRules.register();
        LOGGER.info("{} version={} mechanism={} initialized; adaptation master switch is '{}'.",
                MOD_ID, VERSION, MECHANISM, AdaptationGameRules.ENABLED_RULE_NAME);
    }
}
