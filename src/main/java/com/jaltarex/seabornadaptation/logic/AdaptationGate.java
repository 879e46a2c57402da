package com.jaltarex.seabornadaptation.logic;

import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.world.AdaptationGameRules;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Whether adaptation is active for a level. Two world gates, both required:
 *   1. The adaptation-enabled game rule.
 *   2. Optional: when the game rule requires it, the configured unlock advancement
 *      must be unlocked. When unlockAdvancement is blank or invalid, the advancement
 *      gate is skipped.
 *
 * <p>The unlocked state is read from {@link AdaptationUnlockState}; the configured id is
 * cached and re-parsed whenever the config value changes (see {@link #unlockAdvancementId()}).
 */
public final class AdaptationGate {

    private static volatile String cachedRaw = "\u0000"; // sentinel so the first call parses
    private static volatile ResourceLocation cachedId;

    private AdaptationGate() {}

    /** True iff adaptation is currently active for this level. */
    public static boolean isActive(Level level) {
        if (level == null) return false;
        // Only server levels can be active; client levels are always inactive.
        if (!(level instanceof ServerLevel serverLevel)) return false;
        if (!AdaptationGameRules.isEnabled(level)) return false;

        if (!AdaptationGameRules.requiresAdvancement(level)) return true;
        ResourceLocation required = unlockAdvancementId();
        if (required == null) return true; // no gate configured
        return AdaptationUnlockState.cachedUnlocked(serverLevel.m_7654_());
    }
    /** The configured required-advancement id, or null when blank/invalid. */
    public static ResourceLocation unlockAdvancementId() {
        String raw;
        try {
            raw = AdaptationConfig.UNLOCK_ADVANCEMENT.get();
        } catch (IllegalStateException notLoadedYet) {
            // Config not loaded yet: fall back to the default advancement id.
            raw = BossEligibility.UNLOCK_ADVANCEMENT.toString();
        }
        if (raw != null && raw.equals(cachedRaw)) return cachedId;
        ResourceLocation parsed = parseId(raw);
        cachedId = parsed;
        cachedRaw = raw;
        return parsed;
    }

    /** Parses advancement ids; defaults bare ids to minecraft: namespace. */
    public static ResourceLocation parseId(String raw) {
        if (raw == null || raw.isBlank()) return null;
        String text = raw.trim();
        if (!text.contains(":")) text = "minecraft:" + text;
        return ResourceLocation.m_135820_(text);
    }
}
