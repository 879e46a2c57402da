/*
 * Defines the addon's common settings as one Forge config spec. The static block defines every
 * value inside a single 'adaptation' section and builds SPEC last, so every field is assigned once
 * the class initializes. Other code reads settings through each value's get(), and debug() is a
 * shortcut for the logging flag. applyCompatibilityFixes rewrites a few settings that still hold
 * older defaults and does nothing if the config is not loaded yet.
 */
package com.jaltarex.seabornadaptation.config;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public final class AdaptationConfig {
    /**
     * The mod constructor registers this as the COMMON config, so it must already be built at that
     * call, which static initialization guarantees.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Each value is only a handle. get() returns the loaded value and throws IllegalStateException
     * before the file is loaded, which is why applyCompatibilityFixes catches that exception.
     */
    public static final ForgeConfigSpec.DoubleValue SCAN_RADIUS;
    public static final ForgeConfigSpec.DoubleValue PER_HIT_ADAPTATION;
    public static final ForgeConfigSpec.DoubleValue WITNESS_POINTS_PER_DEATH;
    public static final ForgeConfigSpec.DoubleValue HIT_LAYER_KEPT;
    public static final ForgeConfigSpec.DoubleValue WITNESS_LAYER_KEPT;
    public static final ForgeConfigSpec.DoubleValue WITNESS_REDUCTION_CEILING;
    public static final ForgeConfigSpec.DoubleValue HEALTH_LOSS_TO_UPLOAD;
    public static final ForgeConfigSpec.IntValue UPLOAD_CALM_TICKS;
    public static final ForgeConfigSpec.IntValue UPLOAD_TICKS_AFTER_FLEE;
    public static final ForgeConfigSpec.DoubleValue MIN_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue MAX_ADAPTATION;
    public static final ForgeConfigSpec.BooleanValue GLOBAL_INHERITANCE_ENABLED;
    public static final ForgeConfigSpec.BooleanValue DEBUG_LOG;
    public static final ForgeConfigSpec.BooleanValue ENFORCE_SEABORN_HOSTILITY;
    public static final ForgeConfigSpec.ConfigValue<String> AFFECTED_ENTITY_TAG;
    public static final ForgeConfigSpec.IntValue MAX_WITNESSES_PER_DEATH;
    public static final ForgeConfigSpec.IntValue LEGACY_GRACE_TICKS;
    public static final ForgeConfigSpec.DoubleValue LEGACY_MAX_LEVEL;
    public static final ForgeConfigSpec.BooleanValue CROSS_SPECIES_SPREAD_ENABLED;
    public static final ForgeConfigSpec.IntValue CROSS_SPECIES_SPREAD_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue CROSS_SPECIES_SPREAD_RADIUS;
    public static final ForgeConfigSpec.DoubleValue CROSS_SPECIES_SPREAD_LEVEL;
    public static final ForgeConfigSpec.DoubleValue FLEE_CHANCE;
    public static final ForgeConfigSpec.IntValue FLEE_DURATION_TICKS;
    public static final ForgeConfigSpec.DoubleValue FLEE_TARGET_RADIUS;
    public static final ForgeConfigSpec.DoubleValue FLEE_SEABORN_RADIUS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> TRUE_DAMAGE_TYPES;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> MAGIC_DAMAGE_TYPES;
    public static final ForgeConfigSpec.DoubleValue MAGIC_FULL_ADAPTATION_POINTS;
    public static final ForgeConfigSpec.DoubleValue MAGIC_HEAL_FRACTION;
    public static final ForgeConfigSpec.ConfigValue<String> UNLOCK_ADVANCEMENT;
    public static final ForgeConfigSpec.DoubleValue BOSS_SCAN_RADIUS;
    public static final ForgeConfigSpec.BooleanValue BOSS_INSTANT_UPLOAD;
    public static final ForgeConfigSpec.IntValue MAX_BOSS_WITNESS_LAYERS;
    /** DEPRECATED. Only read once, as a fallback, when migrating a 0.2 save. */
    @Deprecated public static final ForgeConfigSpec.DoubleValue CONSTANT_C;
    /** DEPRECATED. Ignored; kept so existing config files keep loading. */
    @Deprecated public static final ForgeConfigSpec.DoubleValue MAX_REDUCTION;

    static {
        // Every define call records its key under the builder's current path, so every key below
        // lives in the 'adaptation' section until pop.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // As a worked example of the header formula with the default layer fractions, a 12-point
        // hit against 2 hit points and 1 witness point becomes 12 * (2/3)^2 * 0.75 = 4, which is
        // above the default minDamage of 1.
        b.comment("Seaborn population adaptation.",
                "The world game rule 'seabornAdaptationEnabled' is the master switch at runtime.",
                "'seabornAdaptationTimeTicks' is the upload duration in ticks (default 2000 = 100 s).",
                "'seabornAdaptationRequiresOutOfCombat' toggles the calm requirement.",
                "When the master switch is false no witnessing, uploading, inheritance or",
                "damage reduction occurs; already persisted data is kept.",
                "",
                "Damage after adaptation = max(minDamage,",
                "    original * hitLayerKept^hitPoints * witnessLayerKept^witnessPoints)")
         .push("adaptation");

        // Bounded to 1..128 blocks with a default of 32; bosses get their own wider radius further
        // down.
        SCAN_RADIUS = b.comment("Radius in blocks around a dying seaborn in which same-EntityType",
                "witnesses are searched.").defineInRange("scanRadius", 32.0, 1.0, 128.0);
        PER_HIT_ADAPTATION = b.comment("Hit points gained by the victim for every hit it takes.")
                .defineInRange("perHitAdaptation", 1.0, 1e-6, 1000.0);
        WITNESS_POINTS_PER_DEATH = b.comment("Witness points gained by every same-EntityType seaborn that sees a death.",
                "Witness points are weaker than hit points (see witnessLayerKept).")
                .defineInRange("witnessPointsPerDeath", 1.0, 1e-6, 1000.0);
        // At the default 2/3, three hit points keep (2/3)^3 = 8/27 of the damage, about 30%. The
        // 0.01..0.999 bounds keep every layer strictly between zero and full damage.
        HIT_LAYER_KEPT = b.comment("Fraction of the remaining damage kept per hit point.",
                "2/3 means every hit point removes another third (1/3 reduction per layer).")
                .defineInRange("hitLayerKept", 2.0 / 3.0, 0.01, 0.999);
        // At 0.75, two witness points keep 0.5625 of the damage, while two hit points at 2/3 keep
        // about 0.444, so witness layers are the weaker of the two.
        WITNESS_LAYER_KEPT = b.comment("Fraction of the remaining damage kept per witness point.",
                "3/4 means every witness layer removes a quarter (1/4 reduction per layer).")
                .defineInRange("witnessLayerKept", 0.75, 0.01, 0.999);
        // With witnessLayerKept at 0.75, witness points alone give a reduction of 1 - 0.75^n. Five
        // points reach about 76% and six about 82%, so under the default 0.80 ceiling the sixth
        // point is the last one that counts.
        WITNESS_REDUCTION_CEILING = b.comment("Once the total reduction for a damage type reaches this value,",
                "witness points no longer add anything. Hit points keep stacking.",
                "0.80 = the documented 'stop witnessing at 80%' rule.")
                .defineInRange("witnessReductionCeiling", 0.80, 0.0, 1.0);
        // At the default 2/3, a seaborn with 30 max health must lose 20 health before its hit
        // points qualify.
        HEALTH_LOSS_TO_UPLOAD = b.comment("Fraction of max health a seaborn must lose before its hit points",
                "become eligible for upload. 2/3 = losing two thirds of its health.")
                .defineInRange("healthLossToUpload", 2.0 / 3.0, 0.0, 1.0);
        // 0 removes the calm wait; the upper bound of 24,000 ticks is 20 minutes at 20 ticks per
        // second.
        UPLOAD_CALM_TICKS = b.comment("Ticks of true out-of-combat (no damage taken, no attacking) required",
                "before an upload may start. 400 ticks = 20 seconds.")
                .defineInRange("uploadCalmTicks", 400, 0, 24_000);
        // The upper bound of 48,000 ticks is 40 minutes; 0 is allowed.
        UPLOAD_TICKS_AFTER_FLEE = b.comment("Upload duration used when the seaborn fled from a threat.",
                "840 ticks = 42 seconds. Normal uploads use the world rule",
                "'seabornAdaptationTimeTicks' instead.")
                .defineInRange("uploadTicksAfterFlee", 840, 0, 48_000);
        MIN_DAMAGE = b.comment("Lower bound for the damage a seaborn actually takes after adaptation.",
                "1.0 means adaptation can never make a hit deal less than one point.")
                .defineInRange("minDamage", 1.0, 0.0, 1000.0);
        // applyCompatibilityFixes raises a stored value of exactly 1000 to this default.
        MAX_ADAPTATION = b.comment("Maximum points stored per pool, per damage type.",
                "High values are effectively capped by 'minDamage' anyway.")
                .defineInRange("maxAdaptation", 1_500_000.0, 1e-6, 5_000_000.0);
        GLOBAL_INHERITANCE_ENABLED = b.comment("Enables the SavedData-backed population memory.",
                "Uploaded HIT points are written there and newly joining same-EntityType",
                "seaborn read them. Witness points stay personal.")
                .define("globalInheritanceEnabled", true);
        DEBUG_LOG = b.comment("Log witnessing, uploading, spreading, fleeing and applied reductions.")
                .define("debugLog", false);
        ENFORCE_SEABORN_HOSTILITY = b.comment("Compatibility fallback for Caerula Arbor's #caerula_arbor:inquisition units",
                        "and the two chitin golems. A high-priority target goal keeps a nearby",
                        "seaborn as its target, preferring it over other mobs while preserving",
                        "a player/owner target. Set false if a pack intentionally allies them.")
                .define("enforceSeabornHostility", true);
        // Stored without the leading '#', as a namespace:path tag id string.
        AFFECTED_ENTITY_TAG = b.comment("Entity type tag that identifies seaborn affected by this addon.",
                "The bundled tag #seaborn_adaptation:seaborn references #caerula_arbor:oceanoffspring.")
                .define("affectedEntityTag", "seaborn_adaptation:seaborn");
        // Limits the work done per death no matter how many same-type seaborn stand inside
        // scanRadius.
        MAX_WITNESSES_PER_DEATH = b.comment("Hard cap on witnesses processed per death event to protect large fights/TPS.")
                .defineInRange("maxWitnessesPerDeath", 64, 1, 256);
        // The default of 3250 ticks is about 162 seconds; applyCompatibilityFixes replaces a
        // stored 10,248 with it.
        LEGACY_GRACE_TICKS = b.comment("Grace period for pre-existing (old-save) seaborn.",
                        "Newly spawned seaborn are never legacy candidates.",
                        "After this many ticks, an old entity receives one point for every damage",
                        "type the world already has, then stays capped for the rest of its life.")
                .defineInRange("legacyGraceTicks", 3250, 0, 2_000_000);
        LEGACY_MAX_LEVEL = b.comment("Lifetime adaptation cap (in hit points) for grace-granted or",
                        "cross-species-taught individuals. Witness points are not granted to them.")
                .defineInRange("legacyMaxLevel", 1.0, 0.0, 1000.0);
        // At the defaults, a single spread of 1.0 point already fills a learner's lifetime cap of
        // 1.0 set by legacyMaxLevel.
        CROSS_SPECIES_SPREAD_ENABLED = b.comment("Enables adaptation spreading between differently named seaborn.",
                        "Spreading only ever carries a single hit layer and affects the individual",
                        "that learned it - it is NOT written into the species population memory.",
                        "A learner becomes lifetime-capped at 'legacyMaxLevel'.")
                .define("crossSpeciesSpreadEnabled", true);
        // The lower bound of 20 ticks limits each seaborn to at most one check per second.
        CROSS_SPECIES_SPREAD_INTERVAL = b.comment("How often (in ticks) each seaborn checks its surroundings for spreading.")
                .defineInRange("crossSpeciesSpreadIntervalTicks", 100, 20, 24_000);
        CROSS_SPECIES_SPREAD_RADIUS = b.comment("Radius in blocks used when spreading adaptation to other seaborn types.")
                .defineInRange("crossSpeciesSpreadRadius", 16.0, 1.0, 128.0);
        CROSS_SPECIES_SPREAD_LEVEL = b.comment("How many hit points a single spread carries. Keep at 1 for one layer.")
                .defineInRange("crossSpeciesSpreadLevel", 1.0, 0.0, 1000.0);
        // The value is a probability, so 0 disables fleeing and 1 makes every trigger flee.
        FLEE_CHANCE = b.comment("Chance for a seaborn to flee after taking damage or witnessing a death.",
                        "0.10 = 10%.")
                .defineInRange("fleeChance", 0.10, 0.0, 1.0);
        // The range of 20..2400 ticks spans 1 to 120 seconds.
        FLEE_DURATION_TICKS = b.comment("Fallback duration; the world rule seabornAdaptationFleeDurationTicks",
                        "is authoritative. 1200 ticks = 60 seconds.")
                .defineInRange("fleeDurationTicks", 1200, 20, 2400);
        FLEE_TARGET_RADIUS = b.comment("Distance in blocks used when picking the escape target point.")
                .defineInRange("fleeTargetRadius", 12.0, 4.0, 48.0);
        FLEE_SEABORN_RADIUS = b.comment("Radius used to count nearby seaborn when choosing an escape direction.",
                        "Running toward a larger seaborn group is preferred over an empty direction.")
                .defineInRange("fleeSeabornRadius", 12.0, 2.0, 48.0);
        // Each element must pass DamageTypeDefaults.isValidId, meaning a non-blank string; ids are
        // not checked here against the registered damage types.
        TRUE_DAMAGE_TYPES = b.comment("Damage types that are ignored completely: no hit points, no witness",
                        "points, no reduction. These are the 'true damage / void damage' types.",
                        "Defaults: out_of_world, generic_kill, outside_border, generic, in_wall,",
                        "caerula_arbor:ocean_real.")
                .defineList("trueDamageTypes", DamageTypeDefaults.TRUE, DamageTypeDefaults::isValidId);
        // Shares the same element validator as trueDamageTypes; the defaults come from
        // DamageTypeDefaults.MAGIC.
        MAGIC_DAMAGE_TYPES = b.comment("Damage types treated as armor-ignoring magic/elemental damage.",
                        "Below magicFullAdaptationPoints they use the normal formula; at or above it",
                        "the hit is fully adapted (0 damage) and instead heals the victim.",
                        "Defaults: magic, indirect_magic, sonic_boom, wither, dragon_breath,",
                        "freeze, on_fire, drown, starve, plus caerula_arbor variants.",
                        "Unknown modded damage types are NOT magic by default - add them here.")
                .defineList("magicDamageTypes", DamageTypeDefaults.MAGIC, DamageTypeDefaults::isValidId);
        // Hit and witness points are counted together, so 20 hit points plus 4 witness points
        // reach the default of 24.
        MAGIC_FULL_ADAPTATION_POINTS = b.comment("Combined hit + witness points at which magic damage becomes fully adapted.",
                        "24 by default: every magic hit then deals 0 damage and heals instead.")
                .defineInRange("magicFullAdaptationPoints", 24.0, 1.0, 100000.0);
        // By the described rule, the default 0.25 turns a would-be 8-damage hit into a 2-point
        // heal; the upper bound of 10 allows healing far more than the hit's damage.
        MAGIC_HEAL_FRACTION = b.comment("Fraction of the incoming magic damage healed back once fully adapted.",
                        "0.25 = heal a quarter of the damage the hit would have dealt.")
                .defineInRange("magicHealFraction", 0.25, 0.0, 10.0);
        // Only a plain string is stored, and no id format is checked here.
        UNLOCK_ADVANCEMENT = b.comment("Advancement that unlocks the adaptation system for the whole world.",
                        "Once ANY player earns it the world stays unlocked forever.",
                        "Leave blank to disable the requirement entirely.",
                        "The gamerule seabornAdaptationRequiresAdvancement can bypass it at runtime.")
                .define("unlockAdvancement", "caerula_arbor:we_many_orienting");

        BOSS_SCAN_RADIUS = b.comment("Witness radius for bosses (members of #seaborn_adaptation:boss).",
                        "Bosses witness same-species deaths from much further away.")
                .defineInRange("bossScanRadius", 64.0, 1.0, 256.0);
        BOSS_INSTANT_UPLOAD = b.comment("When true, bosses skip the upload duration: their pending points",
                        "solidify as soon as they are out of combat (only the calm window applies).")
                .define("bossInstantUpload", true);
        // Bounded to 1..64 layers per damage type.
        MAX_BOSS_WITNESS_LAYERS = b.comment("Maximum bonus witness layers a damage type can get from boss kills.",
                        "Each boss grants +1 layer per damage type it was hit with, once ever.")
                .defineInRange("maxBossWitnessLayers", 4, 1, 64);

        CONSTANT_C = b.comment("DEPRECATED - only used once, when converting 0.2 saves.",
                        "Old formula was reduction = adaptation / (adaptation + C).")
                .defineInRange("constantC", 20.0, 1e-6, 1_000_000.0);
        MAX_REDUCTION = b.comment("DEPRECATED - ignored. Kept so existing config files keep loading.")
                .defineInRange("maxReduction", 0.80, 0.0, 1.0);
        // pop closes the 'adaptation' section, and build then fixes the layout into SPEC, so every
        // value must be defined before this point.
        b.pop();
        SPEC = b.build();
    }

    private AdaptationConfig() {}

    /** Corrections for configs created before a default changed. */
    public static void applyCompatibilityFixes() {
        // Only the not-yet-loaded exception is caught, and a throw in an early step skips all the
        // later ones too.
        try {
            // The match ignores case, so an existing entry such as 'MINECRAFT:FIREBALL' also
            // prevents a second entry from being added.
            if (MAGIC_DAMAGE_TYPES.get().stream().noneMatch(id -> "minecraft:fireball".equalsIgnoreCase(id))) {
                // Copies into a mutable list because the stored value can be immutable (the
                // default comes from List.of), then writes the whole list back.
                List<String> magic = new ArrayList<>(MAGIC_DAMAGE_TYPES.get());
                magic.add("minecraft:fireball");
                MAGIC_DAMAGE_TYPES.set(magic);
            }
            // Configs still holding the old default values are moved to the current defaults.
            if (Math.abs(MAX_ADAPTATION.get() - 1000.0) < 1e-6) MAX_ADAPTATION.set(1_500_000.0);
            // Only an exact match is migrated; any other custom grace value is left unchanged.
            if (LEGACY_GRACE_TICKS.get() == 10_248) LEGACY_GRACE_TICKS.set(3250);
        }
        catch (IllegalStateException ignored) {} // config not loaded yet
    }
    /** Whether debug logging is enabled. */
    public static boolean debug() { return DEBUG_LOG.get(); }
}
