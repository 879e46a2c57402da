/*
 * Listens on the mod event bus for config load and reload. Both handlers reapply the config's
 * compatibility fixes, then clear the damage classifier's cache and log a line. Because the fixes
 * run first, nothing is classified between the two steps from values that have not yet been fixed.
 */
package com.jaltarex.seabornadaptation.event;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.logic.DamageClassifier;

import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

@Mod.EventBusSubscriber(modid = SeabornAdaptation.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ConfigEvents {
    private ConfigEvents() {
    }

    @SubscribeEvent
    public static void onConfigLoading(ModConfigEvent.Loading event) {
        AdaptationConfig.applyCompatibilityFixes();
        DamageClassifier.invalidate();
        SeabornAdaptation.LOGGER.info("{} config loaded; version={} mechanism={}", SeabornAdaptation.MOD_ID,
                SeabornAdaptation.VERSION, SeabornAdaptation.MECHANISM);
    }

    @SubscribeEvent
    public static void onConfigReloading(ModConfigEvent.Reloading event) {
        // Reload repeats the load steps, so edits made while the game runs go through the same
        // fix-up and cache reset.
        AdaptationConfig.applyCompatibilityFixes();
        DamageClassifier.invalidate();
        SeabornAdaptation.LOGGER.info("{} config reloaded; classifier cache cleared", SeabornAdaptation.MOD_ID);
    }
}
