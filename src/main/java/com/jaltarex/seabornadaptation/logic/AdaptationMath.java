package com.jaltarex.seabornadaptation.logic;

import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;

/**
 * Adaptation damage math.
 *
 * <p>Levels are not evenly spaced: the first two levels cost 10 points each, and every
 * later level costs the sum of the previous two levels. Levels are capped by the
 * configured maximum layer count.
 *
 * <pre>
 *   level:        0   1   2   3   4    5    6    7    8    9    10    11    12
 *   total points: 0  10  20  40  70  120  200  330  540  880  1430  2320  3760
 * </pre>
 */
public final class AdaptationMath {

    public static final int MAX_LEVEL = 24;

    /**
     * Fallback floor if the config value is not a finite, non-negative number. Normal reads come
     * from {@link AdaptationConfig#MIN_DAMAGE}.
     */
    private static final double FALLBACK_MIN_DAMAGE = 1.0;

    /** Upper bound for the legacy reduction when migrating legacy values. */
    private static final double MAX_MIGRATION_REDUCTION = 0.999999;

    /** Cost of each of the first two adaptation layers. */
    public static final int LEVEL_COST_BASE = 10;

    private AdaptationMath() {}

    public static double sanitizeAdaptation(double points) {
        // NaN, zero and negatives all count as no adaptation.
        if (Double.isNaN(points) || points <= 0.0) return 0.0;
        // Infinity maps to the largest finite double so later sums and comparisons stay finite.
        if (points == Double.POSITIVE_INFINITY) return Double.MAX_VALUE;
        return points;
    }

    /**
     * Points needed to gain one level. Levels 1 and 2 are each 10, then the series
     * continues like Fibonacci: 20, 30, 50, 80...
     */
    public static int levelCost(int level) {
        if (level <= 0) return 0;
        if (level <= 2) return LEVEL_COST_BASE;
        int previous = LEVEL_COST_BASE;
        int current = LEVEL_COST_BASE;
        for (int next = 3; next <= level; next++) {
            int sum = previous + current;
            previous = current;
            current = sum;
        }
        return current;
    }

    /** Total points needed to be exactly at this level. */
    public static int pointsForLevel(int level) {
        int total = 0;
        // Clamped to the same max layer count as levelForPoints, so at the cap
        // pointsForLevel(level + 1) equals pointsForLevel(level) and pointsToNextLevel returns 0.
        int max = Math.min(Math.max(0, level), AdaptationUnlockState.cachedMaxLayers());
        for (int i = 1; i <= max; i++) total += levelCost(i);
        return total;
    }

    /** Highest level whose cumulative cost is less than or equal to this point total. */
    public static int levelForPoints(double points) {
        double safePoints = sanitizeAdaptation(points);
        if (safePoints <= 0.0) return 0;

        int level = 0;
        double total = 0.0;
        // Levels never exceed the cached max layer count, whatever the point total.
        for (int i = 1; i <= AdaptationUnlockState.cachedMaxLayers(); i++) {
            total += levelCost(i);
            // Stops at the first level whose cumulative cost exceeds the points; exactly meeting a
            // total counts as reaching that level, e.g. 20 points gives level 2, 19.9 gives level
            // 1.
            if (safePoints < total) break;
            level = i;
        }
        return level;
    }

    /** Remaining points until the next adaptation level. */
    public static double pointsToNextLevel(double points) {
        double safePoints = sanitizeAdaptation(points);
        int level = levelForPoints(safePoints);
        return Math.max(0.0, pointsForLevel(level + 1) - safePoints);
    }

    /**
     * Damage multiplier at the seaborn's current adaptation level.
     *
     * <p>Each level multiplies damage by (1 - per-level reduction) for the damage kind.
     * True damage is never reduced.
     */
    public static double damageMultiplier(double hitPoints, double witnessPoints, DamageClassifier.Kind kind) {
        if (kind == DamageClassifier.Kind.TRUE) return 1.0;

        double points = sanitizeAdaptation(hitPoints) + sanitizeAdaptation(witnessPoints);
        int adaptationLevel = levelForPoints(points);
        double reduction = kind == DamageClassifier.Kind.MAGIC
                ? AdaptationUnlockState.cachedMagicReduction()
                : AdaptationUnlockState.cachedPhysicalReduction();
        // Reduction is clamped to [0, 1]; e.g. 0.1 per level at level 3 keeps 0.9^3 = 0.729 of the
        // damage.
        return Math.pow(1.0 - Math.max(0.0, Math.min(1.0, reduction)), adaptationLevel);
    }

    /** Residual damage fraction at the current level. */
    public static double keptFraction(double hitPoints, double witnessPoints, DamageClassifier.Kind kind) {
        return damageMultiplier(hitPoints, witnessPoints, kind);
    }

    /** Diagnostic/effect helper. */
    public static double damagePercent(double hitPoints, double witnessPoints, DamageClassifier.Kind kind) {
        return damageMultiplier(hitPoints, witnessPoints, kind) * 100.0;
    }

    /** Diagnostic/display helper for the total damage reduction. */
    public static double reduction(double hitPoints, double witnessPoints, DamageClassifier.Kind kind) {
        return clamp(1.0 - damageMultiplier(hitPoints, witnessPoints, kind), 0.0, 1.0);
    }

    /** Configured damage floor; falls back when the value is not finite or is negative. */
    public static double minDamage() {
        double cfg = AdaptationConfig.MIN_DAMAGE.get();
        if (!Double.isFinite(cfg) || cfg < 0.0) return FALLBACK_MIN_DAMAGE;
        return cfg;
    }
    /**
     * Applies the seaborn's adaptation level.
     *
     * <p>True damage is untouched. Magic and physical damage are reduced by the
     * selected per-level keep fraction raised to the seaborn's adaptation level;
     * physical damage keeps a floor, never above the original damage.
     */
    public static float applyDamage(float originalDamage, double hitPoints, double witnessPoints, DamageClassifier.Kind kind) {
        if (!Float.isFinite(originalDamage) || originalDamage <= 0f) return 0f;

        double multiplier = damageMultiplier(hitPoints, witnessPoints, kind);

        double safe = originalDamage * multiplier;
        if (!Double.isFinite(safe) || safe < 0.0) safe = 0.0;

        double minDamage = minDamage();
        // Physical damage never drops below the floor, which is at least 1.0.
        if (kind == DamageClassifier.Kind.PHYSICAL) {
            // The physical floor is raised to at least 1.0 even when the configured floor is
            // lower.
            minDamage = Math.max(1.0, minDamage);
        }
        if (kind == DamageClassifier.Kind.PHYSICAL && minDamage > 0.0 && safe < minDamage) {
            safe = minDamage;
        }

        // Capping at the original damage means the floor never makes a hit stronger, e.g. a 0.5
        // hit stays 0.5.
        return (float) Math.min(originalDamage, safe);
    }

    /**
     * Converts a legacy adaptation value (reduction a / (a + 20)) into the points of the
     * lowest physical level that reduces at least as much.
     */
    public static double legacyAdaptationToPoints(double legacyValue) {
        double legacy = sanitizeAdaptation(legacyValue);
        if (legacy <= 0.0) return 0.0;
        // Capped below 1 so kept stays positive and its log is finite.
        double oldReduction = clamp(legacy / (legacy + 20.0), 0.0, MAX_MIGRATION_REDUCTION);
        double kept = 1.0 - oldReduction;
        double keptPerLevel = 1.0 - AdaptationUnlockState.cachedPhysicalReduction();
        // Clamping keeps the log denominator nonzero and finite.
        keptPerLevel = Math.max(0.0001, Math.min(0.9999, keptPerLevel));
        // Smallest level whose kept fraction is at or below the legacy one; e.g. legacy 20 gives
        // 0.5 kept, and with 0.1 reduction per level ceil(ln 0.5 / ln 0.9) = 7.
        int targetLevel = kept >= 1.0 ? 0 : (int) Math.ceil(Math.log(kept) / Math.log(keptPerLevel));
        return pointsForLevel(Math.max(0, targetLevel));
    }

    /** Clamps a value into [min, max]; NaN maps to min. */
    public static double clamp(double value, double min, double max) {
        if (Double.isNaN(value)) return min;
        if (value < min) return min;
        return Math.min(value, max);
    }
}
