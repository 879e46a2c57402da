/*
 * Declares the MOBS-category game rules for adaptation and flee behaviour, and offers static
 * readers over them. Integer readers clamp raw values into fixed ranges, and percentage rules are
 * divided by 100 into 0..1 fractions. Boolean readers return the stored value unchanged. Each key
 * is created in a static initializer, so the rules exist once the class is initialized. Calling
 * register is enough to trigger that initialization before any rule is read.
 */
package com.jaltarex.seabornadaptation.world;

import com.jaltarex.seabornadaptation.logic.AdaptationMath;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/**
 * Mob-category GameRules for Seaborn Adaptation.
 *
 * Each rule is registered through its static key and read at runtime via the
 * clamping helpers below.
 */
public final class AdaptationGameRules {

    /**
     * These strings are the names passed to m_46189_ when the keys below are created.
     */
    public static final String ENABLED_RULE_NAME = "seabornAdaptationEnabled";
    public static final String TIME_RULE_NAME = "seabornAdaptationTimeTicks";
    public static final String OUT_OF_COMBAT_RULE_NAME = "seabornAdaptationRequiresOutOfCombat";
    public static final String REQUIRES_ADVANCEMENT_RULE_NAME = "seabornAdaptationRequiresAdvancement";
    public static final String FLEE_CHANCE_RULE_NAME = "seabornAdaptationFleeChance";
    public static final String FLEE_DURATION_RULE_NAME = "seabornAdaptationFleeDurationTicks";
    public static final String FLEE_HEALTH_RULE_NAME = "seabornAdaptationFleeHealth";
    public static final String PHYSICAL_REDUCTION_RULE_NAME = "seabornAdaptationPhysicalReduction";
    public static final String MAGIC_REDUCTION_RULE_NAME = "seabornAdaptationMagicReduction";
    public static final String MAX_LAYERS_RULE_NAME = "seabornAdaptationMaxLayers";
    public static final String CALM_TICKS_RULE_NAME = "seabornAdaptationCalmTicks";

    public static final GameRules.Key<GameRules.BooleanValue> REQUIRES_ADVANCEMENT = GameRules.m_46189_(
            REQUIRES_ADVANCEMENT_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.BooleanValue.m_46250_(true));

    public static final GameRules.Key<GameRules.BooleanValue> ADAPTATION_ENABLED = GameRules.m_46189_(
            ENABLED_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.BooleanValue.m_46250_(true));

    /**
     * Default 2000; adaptationTimeTicks lifts negative values to 0.
     */
    public static final GameRules.Key<GameRules.IntegerValue> ADAPTATION_TIME_TICKS = GameRules.m_46189_(
            TIME_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.IntegerValue.m_46312_(2000));

    public static final GameRules.Key<GameRules.BooleanValue> REQUIRES_OUT_OF_COMBAT = GameRules.m_46189_(
            OUT_OF_COMBAT_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.BooleanValue.m_46250_(true));

    /**
     * Stored as a whole percent: the default 10 reads back as 0.1 through fleeChance.
     */
    public static final GameRules.Key<GameRules.IntegerValue> FLEE_CHANCE = GameRules.m_46189_(
            FLEE_CHANCE_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.IntegerValue.m_46312_(10));

    /**
     * Default 1200 ticks; fleeDurationTicks keeps reads within 20..2400.
     */
    public static final GameRules.Key<GameRules.IntegerValue> FLEE_DURATION = GameRules.m_46189_(
            FLEE_DURATION_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.IntegerValue.m_46312_(1200));

    /**
     * An absolute health value, not a percent. The default 10 means fleeing is considered only
     * below 10 health, and 0 disables the check in FleeHelper.
     */
    public static final GameRules.Key<GameRules.IntegerValue> FLEE_HEALTH = GameRules.m_46189_(
            FLEE_HEALTH_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.IntegerValue.m_46312_(10));

    /**
     * Both reduction rules are whole percents; the default 33 reads back as 0.33.
     */
    public static final GameRules.Key<GameRules.IntegerValue> PHYSICAL_REDUCTION = GameRules.m_46189_(
            PHYSICAL_REDUCTION_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.IntegerValue.m_46312_(33));

    public static final GameRules.Key<GameRules.IntegerValue> MAGIC_REDUCTION = GameRules.m_46189_(
            MAGIC_REDUCTION_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.IntegerValue.m_46312_(33));

    /**
     * Default comes from AdaptationUnlockState.DEFAULT_MAX_LAYERS, and maxLayers clamps reads to
     * 1..AdaptationMath.MAX_LEVEL.
     */
    public static final GameRules.Key<GameRules.IntegerValue> MAX_LAYERS = GameRules.m_46189_(
            MAX_LAYERS_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.IntegerValue.m_46312_(AdaptationUnlockState.DEFAULT_MAX_LAYERS));

    /**
     * Default 400 ticks; calmTicks clamps reads to 0..72000.
     */
    public static final GameRules.Key<GameRules.IntegerValue> CALM_TICKS = GameRules.m_46189_(
            CALM_TICKS_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.IntegerValue.m_46312_(400));

    public static final String LEGACY_GRANT_RULE_NAME = "seabornAdaptationLegacyGrant";
    public static final GameRules.Key<GameRules.BooleanValue> LEGACY_GRANT = GameRules.m_46189_(
            LEGACY_GRANT_RULE_NAME,
            GameRules.Category.MOBS,
            GameRules.BooleanValue.m_46250_(true));

    private AdaptationGameRules() { }

    public static void register() {
        // Static key initialization is the registration point.
    }

    /**
     * Reads the rules of the given level rather than the server-wide set used by the
     * MinecraftServer overload.
     */
    public static boolean isEnabled(Level level) {
        return level.m_46469_().m_46207_(ADAPTATION_ENABLED);
    }

    /**
     * Server-side counterpart of {@link #isEnabled(Level)}, reading the
     * server's game rules instead of a particular {@link Level}'s.
     */
    public static boolean isEnabled(MinecraftServer server) {
        return server.m_129900_().m_46207_(ADAPTATION_ENABLED);
    }

    public static int adaptationTimeTicks(Level level) {
        // A negative rule value reads as 0; there is no upper cap.
        return Math.max(0, level.m_46469_().m_46215_(ADAPTATION_TIME_TICKS));
    }

    public static boolean requiresOutOfCombat(Level level) {
        return level.m_46469_().m_46207_(REQUIRES_OUT_OF_COMBAT);
    }

    public static boolean requiresAdvancement(Level level) {
        return level.m_46469_().m_46207_(REQUIRES_ADVANCEMENT);
    }

    public static double fleeChance(Level level) {
        // Dividing by 100.0D keeps the result fractional: rule 150 clamps to 100 and gives 1.0,
        // rule -5 gives 0.0, and rule 25 gives 0.25.
        return Math.max(0, Math.min(100, level.m_46469_().m_46215_(FLEE_CHANCE))) / 100.0D;
    }

    public static int fleeDurationTicks(Level level) {
        // A rule of 0 reads as 20 and 5000 reads as 2400, so a flee always lasts at least one
        // retarget interval.
        return Math.max(20, Math.min(2400, level.m_46469_().m_46215_(FLEE_DURATION)));
    }

    public static double fleeHealthThreshold(Level level) {
        // Returned as a double for direct comparison with health values; 1500 clamps to 1000 and a
        // negative value becomes 0, which disables the gate.
        return Math.max(0, Math.min(1000, level.m_46469_().m_46215_(FLEE_HEALTH)));
    }

    public static double physicalReduction(Level level) {
        // Same percent scaling as fleeChance, so 33 gives 0.33.
        return Math.max(0, Math.min(100, level.m_46469_().m_46215_(PHYSICAL_REDUCTION))) / 100.0D;
    }

    public static double magicReduction(Level level) {
        return Math.max(0, Math.min(100, level.m_46469_().m_46215_(MAGIC_REDUCTION))) / 100.0D;
    }

    public static int maxLayers(Level level) {
        // At least one layer is always allowed: 0 or negative reads as 1, and values above
        // AdaptationMath.MAX_LEVEL read as that maximum.
        return Math.max(1, Math.min(AdaptationMath.MAX_LEVEL,
                level.m_46469_().m_46215_(MAX_LAYERS)));
    }

    public static int calmTicks(Level level) {
        // 100000 reads as 72000, and negative values read as 0.
        return Math.max(0, Math.min(72000, level.m_46469_().m_46215_(CALM_TICKS)));
    }

    public static boolean legacyGrant(Level level) {
        return level.m_46469_().m_46207_(LEGACY_GRANT);
    }
}
