/*
 * Keeps per-world adaptation progress (an unlock flag, the set of defeated boss ids and a
 * witness-layer count per damage type) plus tuning values (physical and magic reduction per level,
 * a layer cap, calm ticks), and saves it all as NBT under DATA_NAME. Mutators that touch the
 * unlock flag, layers or tuning also republish static volatile snapshots, so hot-path static
 * readers need no instance or server. load builds a fresh instance, whose constructor resets every
 * snapshot, fills it from the tag and republishes through refreshCache. get remembers which
 * server's state was fetched last, and cachedUnlocked(MinecraftServer) uses that to reload on a
 * server change. Saves tagged below SeabornAdaptation.DATA_VERSION are dropped wholesale.
 */
package com.jaltarex.seabornadaptation.world;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.logic.AdaptationMath;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.saveddata.SavedData;

public final class AdaptationUnlockState extends SavedData {

    /**
     * Key that get passes with the factories, so every call for the same server resolves the same
     * saved entry.
     */
    private static final String DATA_NAME = "seaborn_adaptation_unlock_state";

    private static final String TAG_UNLOCKED = "Unlocked";
    private static final String TAG_DATA_VERSION = "DataVersion";
    private static final String TAG_DEFEATED = "DefeatedBosses";
    private static final String TAG_LAYERS = "BossWitnessLayers";
    private static final String TAG_PHYSICAL_REDUCTION = "PhysicalReductionPerLevel";
    private static final String TAG_MAGIC_REDUCTION = "MagicReductionPerLevel";
    private static final String TAG_MAX_LAYERS = "MaxAdaptationLayers";

    /**
     * Default fraction per level, used before anything is set and by sanitizeReduction in place of
     * invalid saved values.
     */
    public static final double DEFAULT_REDUCTION_PER_LEVEL = 1.0 / 3.0;
    public static final int DEFAULT_MAX_LAYERS = 24;

    private boolean unlocked;
    private final Set<ResourceLocation> defeatedBosses = new HashSet<>();
    /**
     * Layer counts keyed by damage-type id; load stores only positive counts, and refreshCache
     * copies only positive ones into the snapshot.
     */
    private final Map<ResourceLocation, Integer> bossWitnessLayers = new HashMap<>();
    private double physicalReductionPerLevel = DEFAULT_REDUCTION_PER_LEVEL;
    private double magicReductionPerLevel = DEFAULT_REDUCTION_PER_LEVEL;
    private int maxAdaptationLayers = DEFAULT_MAX_LAYERS;
    /**
     * The stored value may be -1, which stands for the config default rather than a tick count.
     */
    private static final String TAG_CALM_TICKS = "UploadCalmTicks";
    /** -1 = 用 config 默认；>=0 = 存档存的设定 */
    private int uploadCalmTicks = -1;

    /** Hot-path snapshot: advancement unlock flag. */
    private static volatile boolean cachedUnlocked = false;

    /** Hot-path snapshot: per damage-type boss witness layers (string form). */
    private static volatile Map<String, Integer> cachedLayers = Collections.emptyMap();
    /** Hot-path snapshot: tuning + cap. */
    private static volatile double cachedPhysicalReduction = DEFAULT_REDUCTION_PER_LEVEL;
    private static volatile double cachedMagicReduction = DEFAULT_REDUCTION_PER_LEVEL;
    private static volatile int cachedMaxLayers = DEFAULT_MAX_LAYERS;
    /** Most recent server instance whose state is loaded — disambiguates cached state per-world. */
    private static volatile MinecraftServer cachedServer = null;

    /**
     * Every construction, including the one inside load, resets all static snapshots and forgets
     * the cached server, so the snapshots follow the most recently created instance until it
     * republishes them.
     */
    public AdaptationUnlockState() {
        cachedUnlocked = false;
        cachedLayers = Collections.emptyMap();
        cachedPhysicalReduction = DEFAULT_REDUCTION_PER_LEVEL;
        cachedMagicReduction = DEFAULT_REDUCTION_PER_LEVEL;
        cachedMaxLayers = DEFAULT_MAX_LAYERS;
        cachedServer = null;
    }

    public static AdaptationUnlockState get(MinecraftServer server) {
        // The constructor run by load or the fallback sets cachedServer back to null, so it is
        // assigned only after this call returns.
        AdaptationUnlockState state = server.m_129783_().m_8895_()
                .m_164861_(
                        AdaptationUnlockState::load,
                        AdaptationUnlockState::new,
                        DATA_NAME
                );
        cachedServer = server;
        return state;
    }

    // === Advancement unlock (cached) ===

    public boolean isUnlocked() {
        return unlocked;
    }

    /** Hot-path, cached. Same staleness contract as {@link #cachedBossLayers}. */
    public static boolean cachedUnlocked() {
        return cachedUnlocked;
    }

    /** Server-aware variant. Loads state for {@code server} only if a different server is cached. */
    public static boolean cachedUnlocked(MinecraftServer server) {
        if (server == null) return false;
        // Only a different server triggers get; for the same server the current snapshot is
        // returned without touching saved data.
        if (cachedServer != server) {
            get(server);
        }
        return cachedUnlocked;
    }

    /** Marks the world unlocked. Idempotent. */
    public boolean unlock() {
        // A second call returns false without calling m_77762_ or logging again.
        if (unlocked) return false;
        unlocked = true;
        cachedUnlocked = true;
        m_77762_();
        SeabornAdaptation.LOGGER.info("Seaborn adaptation unlocked for this world (advancement earned).");
        return true;
    }

    /** Clears adaptation progress, including the advancement unlock. */
    public void resetAdaptationProgress() {
        // Tuning values and uploadCalmTicks survive a reset; refreshCache publishes the emptied
        // layer map with the current tuning.
        unlocked = false;
        defeatedBosses.clear();
        bossWitnessLayers.clear();
        cachedUnlocked = false;
        refreshCache();
        m_77762_();
    }

    // === Boss tracking ===

    public boolean isBossDefeated(ResourceLocation bossKey) {
        return bossKey != null && defeatedBosses.contains(bossKey);
    }

    public boolean markBossDefeated(ResourceLocation bossKey) {
        if (bossKey == null) return false;
        // Set.add returns false for a duplicate, so repeat defeats skip m_77762_; defeated bosses
        // have no snapshot to refresh.
        if (!defeatedBosses.add(bossKey)) return false;
        m_77762_();
        return true;
    }

    /**
     * Adds one layer to the boss-witness counter for {@code damageType}, capped at
     * {@code maxLayers}. Returns the new layer count.
     */
    public int addBossWitnessLayer(ResourceLocation damageType, int maxLayers) {
        if (damageType == null) return 0;
        // A negative cap becomes 0, so nothing is added. Example: maxLayers 3 and current 2 stores
        // and returns 3; the next call sees 3 >= 3 and returns 3 without refresh or m_77762_.
        int cap = Math.max(0, maxLayers);
        int current = bossWitnessLayers.getOrDefault(damageType, 0);
        if (current >= cap) return current;
        int next = current + 1;
        bossWitnessLayers.put(damageType, next);
        refreshCache();
        m_77762_();
        return next;
    }

    public int bossWitnessLayers(ResourceLocation damageType) {
        if (damageType == null) return 0;
        return bossWitnessLayers.getOrDefault(damageType, 0);
    }

    /** Damage types with a boss-witness entry. */
    public Set<ResourceLocation> bossWitnessDamageTypes() {
        // Copies the key set, so later changes to the map do not show through the returned view.
        return Collections.unmodifiableSet(new HashSet<>(bossWitnessLayers.keySet()));
    }

    // === Tunable reduction-per-level ===

    public double physicalReductionPerLevel() {
        return physicalReductionPerLevel;
    }

    public double magicReductionPerLevel() {
        return magicReductionPerLevel;
    }

    /** @param magic {@code true} for magic, {@code false} for physical. */
    public void setReductionPerLevel(boolean magic, double fraction) {
        // Clamps to [0, 1]: 1.5 becomes 1.0 and -0.2 becomes 0.0. Only the matching snapshot is
        // updated, and m_77762_ runs even if the value is unchanged.
        double safe = Math.max(0.0, Math.min(1.0, fraction));
        if (magic) {
            magicReductionPerLevel = safe;
            cachedMagicReduction = safe;
        } else {
            physicalReductionPerLevel = safe;
            cachedPhysicalReduction = safe;
        }
        m_77762_();
    }

    /** Hot-path cached. */
    public static double cachedPhysicalReduction() {
        return cachedPhysicalReduction;
    }

    /** Hot-path cached. */
    public static double cachedMagicReduction() {
        return cachedMagicReduction;
    }

    // === Max adaptation layers cap ===

    public int maxAdaptationLayers() {
        return maxAdaptationLayers;
    }

    public void setMaxAdaptationLayers(int layers) {
        // Clamped to [1, AdaptationMath.MAX_LEVEL]: 0 becomes 1.
        maxAdaptationLayers = Math.max(1, Math.min(AdaptationMath.MAX_LEVEL, layers));
        cachedMaxLayers = maxAdaptationLayers;
        m_77762_();
    }

    public int uploadCalmTicks() {
        // With the -1 sentinel the config value is read at call time and floored at 0, so config
        // changes apply without re-saving.
        if (uploadCalmTicks >= 0) return uploadCalmTicks;
        return Math.max(0, AdaptationConfig.UPLOAD_CALM_TICKS.get());
    }

    public void setUploadCalmTicks(int ticks) {
        // Any negative input collapses to -1 and large values are capped: 100000 becomes 72000, -5
        // becomes -1.
        uploadCalmTicks = ticks < 0 ? -1 : Math.min(72_000, ticks);
        m_77762_();
    }

    /**
     * Pulls reduction percentages and the layer cap from the given game rules,
     * clamped to their valid ranges; marks dirty only if something changed.
     */
    public void syncGameRuleTuning(GameRules rules) {
        // Rules hold percentages, clamped to 0..100 and then divided: 25 gives 0.25, 150 gives
        // 1.0.
        double physical = Math.max(0, Math.min(100, rules.m_46215_(AdaptationGameRules.PHYSICAL_REDUCTION)))
                / 100.0;
        double magic = Math.max(0, Math.min(100, rules.m_46215_(AdaptationGameRules.MAGIC_REDUCTION)))
                / 100.0;
        int maxLayers = Math.max(1, Math.min(AdaptationMath.MAX_LEVEL, rules.m_46215_(AdaptationGameRules.MAX_LAYERS)));
        // Compared after clamping, so a rule outside the range that clamps to the stored value
        // counts as unchanged.
        boolean changed = physicalReductionPerLevel != physical
                || magicReductionPerLevel != magic
                || maxAdaptationLayers != maxLayers;
        physicalReductionPerLevel = physical;
        magicReductionPerLevel = magic;
        maxAdaptationLayers = maxLayers;
        // Snapshots are written even when nothing changed, which restores them after another
        // construction has reset them.
        cachedPhysicalReduction = physical;
        cachedMagicReduction = magic;
        cachedMaxLayers = maxLayers;
        if (changed) {
            m_77762_();
        }
    }

    /** Hot-path cached. */
    public static int cachedMaxLayers() {
        return cachedMaxLayers;
    }

    // === Hot-path cached accessors ===

    public static int cachedBossLayers(ResourceKey<DamageType> damageType) {
        // Unwraps the key's location with m_135782_ and reuses the string-keyed lookup.
        return cachedBossLayers(damageType == null ? null : damageType.m_135782_());
    }

    public static int cachedBossLayers(ResourceLocation damageType) {
        if (damageType == null) return 0;
        // The volatile is read once into a local, so the check and the lookup use the same map
        // even if refreshCache swaps it meanwhile.
        Map<String, Integer> snapshot = cachedLayers;
        if (snapshot.isEmpty()) return 0;
        // Looked up by toString form, the same form refreshCache uses as keys.
        return snapshot.getOrDefault(damageType.toString(), 0);
    }

    /** All damage types with at least one boss-witness layer (snapshot). */
    public static Set<ResourceLocation> cachedBossDamageTypes() {
        Map<String, Integer> snapshot = cachedLayers;
        if (snapshot.isEmpty()) return Collections.emptySet();
        // Returns a new mutable set on each call, rebuilt by parsing snapshot keys with m_135820_;
        // null results are skipped.
        Set<ResourceLocation> ids = new HashSet<>();
        for (String key : snapshot.keySet()) {
            ResourceLocation id = ResourceLocation.m_135820_(key);
            if (id != null) ids.add(id);
        }
        return ids;
    }

    private void refreshCache() {
        // Builds a new map and replaces the published one whole, so readers see either the old or
        // the new snapshot and never a partial one.
        Map<String, Integer> snapshot = new HashMap<>();
        for (Map.Entry<ResourceLocation, Integer> entry : bossWitnessLayers.entrySet()) {
            int value = entry.getValue() == null ? 0 : entry.getValue();
            if (value > 0) {
                snapshot.put(entry.getKey().toString(), value);
            }
        }
        cachedLayers = Collections.unmodifiableMap(snapshot);
        cachedPhysicalReduction = physicalReductionPerLevel;
        cachedMagicReduction = magicReductionPerLevel;
        cachedMaxLayers = maxAdaptationLayers;
    }

    // === NBT (de)serialization ===

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // load compares against this number and discards anything older.
        tag.m_128405_(TAG_DATA_VERSION, SeabornAdaptation.DATA_VERSION);
        tag.m_128379_(TAG_UNLOCKED, unlocked);

        // Defeated bosses go out as a list of string tags in set iteration order.
        ListTag defeated = new ListTag();
        for (ResourceLocation key : defeatedBosses) {
            defeated.add(StringTag.m_129297_(key.toString()));
        }
        tag.m_128365_(TAG_DEFEATED, defeated);

        CompoundTag layers = new CompoundTag();
        for (Map.Entry<ResourceLocation, Integer> entry : bossWitnessLayers.entrySet()) {
            layers.m_128405_(entry.getKey().toString(), entry.getValue());
        }
        tag.m_128365_(TAG_LAYERS, layers);

        tag.m_128347_(TAG_PHYSICAL_REDUCTION, physicalReductionPerLevel);
        tag.m_128347_(TAG_MAGIC_REDUCTION, magicReductionPerLevel);
        tag.m_128405_(TAG_MAX_LAYERS, maxAdaptationLayers);
        // Written even when -1, so load restores the config-default sentinel.
        tag.m_128405_(TAG_CALM_TICKS, uploadCalmTicks);
        return tag;
    }

    public static AdaptationUnlockState load(CompoundTag tag) {
        AdaptationUnlockState data = new AdaptationUnlockState();
        // A null tag yields the defaults without calling m_77762_.
        if (tag == null) return data;

        int savedVersion = tag.m_128451_(TAG_DATA_VERSION);
        // DataVersion is read as 0 when absent, so untagged saves are also discarded here. The
        // freshly constructed defaults are published and the result is saved in the current form.
        if (savedVersion < SeabornAdaptation.DATA_VERSION) {
            // Older saves are discarded entirely.
            SeabornAdaptation.LOGGER.info("Resetting {} v{} -> v{}: old unlock/boss/tuning data discarded",
                    DATA_NAME, savedVersion, SeabornAdaptation.DATA_VERSION);
            data.refreshCache();
            // refreshCache does not publish the unlock flag, so it is cleared separately here.
            cachedUnlocked = false;
            data.m_77762_();
            return data;
        }

        data.unlocked = tag.m_128471_(TAG_UNLOCKED);

        ListTag defeated = tag.m_128437_(TAG_DEFEATED, 8); // STRING
        for (int i = 0; i < defeated.size(); i++) {
            // Entries that m_135820_ cannot turn into an id are dropped.
            ResourceLocation id = ResourceLocation.m_135820_(defeated.m_128778_(i));
            if (id != null) data.defeatedBosses.add(id);
        }

        CompoundTag layers = tag.m_128469_(TAG_LAYERS);
        for (String key : layers.m_128431_()) {
            ResourceLocation id = ResourceLocation.m_135820_(key);
            int value = layers.m_128451_(key);
            // Non-positive counts are dropped, and larger ones are capped at 64 whatever
            // maxAdaptationLayers says: a saved 80 loads as 64.
            if (id != null && value > 0) {
                data.bossWitnessLayers.put(id, Math.min(value, 64));
            }
        }

        // Absent keys keep the constructor defaults.
        if (tag.m_128441_(TAG_PHYSICAL_REDUCTION)) {
            // Out-of-range values are replaced, not clamped: a saved 1.2 loads as 1/3, whereas
            // setReductionPerLevel would give 1.0.
            data.physicalReductionPerLevel = sanitizeReduction(tag.m_128459_(TAG_PHYSICAL_REDUCTION));
        }
        if (tag.m_128441_(TAG_MAGIC_REDUCTION)) {
            data.magicReductionPerLevel = sanitizeReduction(tag.m_128459_(TAG_MAGIC_REDUCTION));
        }
        if (tag.m_128441_(TAG_MAX_LAYERS)) {
            data.maxAdaptationLayers = Math.max(1, Math.min(AdaptationMath.MAX_LEVEL,
                    tag.m_128451_(TAG_MAX_LAYERS)));
        }
        if (tag.m_128441_(TAG_CALM_TICKS)) {
            int t = tag.m_128451_(TAG_CALM_TICKS);
            // Same normalization as setUploadCalmTicks.
            data.uploadCalmTicks = t < 0 ? -1 : Math.min(72_000, t);
        }

        data.refreshCache();
        // Published by hand because refreshCache leaves the unlock snapshot alone.
        cachedUnlocked = data.unlocked;
        return data;
    }

    private static double sanitizeReduction(double value) {
        // NaN and infinities are also replaced by the default.
        if (!Double.isFinite(value) || value < 0.0 || value > 1.0) {
            return DEFAULT_REDUCTION_PER_LEVEL;
        }
        return value;
    }

    /** Convenience: typed damage type key for boss-witness counters. */
    public static ResourceKey<DamageType> key(ResourceLocation id) {
        // Wraps id under Registries.f_268580_, the key form that cachedBossLayers(ResourceKey)
        // unwraps.
        return ResourceKey.m_135785_(Registries.f_268580_, id);
    }
}
