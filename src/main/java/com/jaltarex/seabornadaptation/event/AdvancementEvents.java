/*
 * Unlocks adaptation for the world when a player earns the configured unlock advancement, or logs
 * in already holding it, and credits the endspeaker boss kill when its kill advancement is earned.
 * Both unlock paths go through AdaptationUnlockState. The boss credit calls
 * AdaptationEvents.creditBossKill, which itself returns early while the gate is inactive.
 */
package com.jaltarex.seabornadaptation.event;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.logic.AdaptationGate;
import com.jaltarex.seabornadaptation.logic.BossEligibility;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SeabornAdaptation.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdvancementEvents {
    private AdvancementEvents() {
    }

    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        // Only server players carry advancement progress here. Other entities are ignored.
        if (event.getEntity() instanceof ServerPlayer player) {
            handleAdvancement(player, event.getAdvancement().m_138327_());
        }
    }

    /**
     * The earn event fires only at the moment an advancement is earned, so logins check again for
     * players who already hold the unlock advancement.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        ResourceLocation required = AdaptationGate.unlockAdvancementId();
        if (required != null && hasAdvancement(player, required)) {
            ServerLevel level = player.m_284548_();
            AdaptationUnlockState.get(level.m_7654_()).unlock();
        }
    }

    /**
     * The unlock check and the boss credit are independent, so one advancement id can trigger
     * both.
     */
    private static void handleAdvancement(ServerPlayer player, ResourceLocation id) {
        if (id == null) {
            return;
        }
        ServerLevel level = player.m_284548_();
        ResourceLocation required = AdaptationGate.unlockAdvancementId();
        // A null required id means no unlock advancement is set, and this path does nothing.
        if (required != null && required.equals(id)) {
            AdaptationUnlockState.get(level.m_7654_()).unlock();
        }

        // The endspeaker boss kill is credited through its kill advancement.
        if (BossEligibility.ENDSPEAKER_KILL_ADVANCEMENT.equals(id)) {
            // Reading the debug flag can't throw here, so a config that isn't loaded yet only
            // skips the log and the credit still runs.
            if (AdaptationConfigDebug.enabled()) {
                SeabornAdaptation.LOGGER.info("\u5c60\u8c15\u8005 truly defeated by {}: crediting the boss kill.",
                    player.m_7755_().getString());
            }
            AdaptationEvents.creditBossKill(level, BossEligibility.ENDSPEAKER_KEY);
        }
    }

    /**
     * Returns false when the player has no server or the id names no known advancement. Otherwise
     * it reports whether the player's progress for it is complete.
     */
    private static boolean hasAdvancement(ServerPlayer player, ResourceLocation id) {
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return false;
        }
        Advancement advancement = server.m_129889_().m_136041_(id);
        if (advancement == null) {
            return false;
        }
        return player.m_8960_().m_135996_(advancement).m_8193_();
    }

    /**
     * Catches the IllegalStateException thrown when the config is read before it has loaded, and
     * treats it as debug off.
     */
    private static final class AdaptationConfigDebug {
        static boolean enabled() {
            try {
                return AdaptationConfig.debug();
            } catch (IllegalStateException notLoadedYet) {
                return false;
            }
        }
    }
}
