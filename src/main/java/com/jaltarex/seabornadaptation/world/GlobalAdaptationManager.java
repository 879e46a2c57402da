/*
 * Keeps a world-wide, persisted record of how far each entity species has adapted to each damage
 * type, plus per-pair communication progress. Every write path (merge, setSpeciesPoints, the two
 * trickle methods, clearing) updates the nested maps, flags the data dirty and, for adaptations,
 * rebuilds a static string-keyed snapshot. Static readers can consult that snapshot without a
 * manager instance. get must run once a server exists so the snapshot reflects the loaded data;
 * until then the static lookups see an empty map. Values are clamped to the configured maximum
 * when written, loaded and read back.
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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.saveddata.SavedData;

// Saved per-species adaptation lives in a durable Adaptation Points bank keyed by (entity-id,
// damage-type), capped by the configured maximum.
// CommunicationProgress stores only fractional progress that accumulates toward whole pulses.
// Data saved before the current data version is discarded on load.
public final class GlobalAdaptationManager extends SavedData {

    /**
     * Name the server's saved-data storage files this object under; changing it makes existing
     * worlds start with a fresh, empty manager.
     */
    private static final String DATA_NAME = "seaborn_adaptation_population_adaptations";
    private static final String TAG_ROOT = "Adaptations";
    private static final String TAG_COMMUNICATION = "CommunicationProgress";
    private static final String TAG_DATA_VERSION = "DataVersion";
    /**
     * Outer key is the entity-type registry id, inner key the damage-type id; values are
     * adaptation points, kept between zero and the configured maximum by every write path.
     */
    private final Map<ResourceLocation, Map<ResourceLocation, Double>> adaptations = new HashMap<>();
    /**
     * Same shape as the adaptation map but holds leftover fractional progress per pair; it is
     * never copied into the static snapshot.
     */
    private final Map<ResourceLocation, Map<ResourceLocation, Double>> communicationProgress = new HashMap<>();

    /**
     * Replaced wholesale by refreshCache rather than mutated, so a reader on another thread sees
     * either the whole old snapshot or the whole new one; it holds only positive finite values.
     */
    private static volatile Map<String, Map<String, Double>> cached = Collections.emptyMap();

    /**
     * Fetches the shared instance from the overworld's saved-data storage, building it with load
     * when a save exists or the empty constructor otherwise, under DATA_NAME.
     */
    public static GlobalAdaptationManager get(final MinecraftServer server) {
        final GlobalAdaptationManager mgr = server.m_129783_()
                .m_8895_()
                .m_164861_(GlobalAdaptationManager::load, GlobalAdaptationManager::new, DATA_NAME);
        // Rebuilt on every call so the static snapshot always matches whichever instance the
        // server returns, even before any write has happened.
        mgr.refreshCache();
        return mgr;
    }

    /**
     * Copies the adaptation map into string-keyed immutable form; species whose entries are all
     * zero or invalid are left out entirely.
     */
    private void refreshCache() {
        final Map<String, Map<String, Double>> snapshot = new HashMap<>();
        for (final Map.Entry<ResourceLocation, Map<ResourceLocation, Double>> entityEntry
                : this.adaptations.entrySet()) {
            final Map<String, Double> perDamage = new HashMap<>();
            for (final Map.Entry<ResourceLocation, Double> damageEntry
                    : entityEntry.getValue().entrySet()) {
                // A null boxed value counts as zero, so it is filtered out by the next check
                // instead of throwing on unboxing.
                final double points = damageEntry.getValue() == null ? 0.0D : damageEntry.getValue();
                if (Double.isFinite(points) && points > 0.0D) {
                    perDamage.put(damageEntry.getKey().toString(), points);
                }
            }
            if (!perDamage.isEmpty()) {
                snapshot.put(entityEntry.getKey().toString(), perDamage);
            }
        }
        // Wrapped as unmodifiable so callers of the static lookups cannot alter the shared
        // snapshot; only the outer map is wrapped.
        cached = Collections.unmodifiableMap(snapshot);
    }

    /**
     * Looks up points through the snapshot, converting both ids to strings to match its keys; any
     * missing link (null argument, unregistered type, unknown species or damage type) yields 0.
     */
    public static double cachedSpeciesPoints(final EntityType<?> entityType, final ResourceKey<DamageType> damageType) {
        if (entityType == null || damageType == null) return 0.0D;
        final ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entityType);
        if (entityId == null) return 0.0D;
        final Map<String, Double> perDamage = cached.get(entityId.toString());
        if (perDamage == null) return 0.0D;
        return perDamage.getOrDefault(damageType.m_135782_().toString(), 0.0D);
    }

    /**
     * Rebuilds typed damage-type keys from the snapshot's string keys; entries whose key no longer
     * parses as a resource location are skipped, and an unknown species gives an empty map.
     */
    public static Map<ResourceKey<DamageType>, Double> cachedSpeciesMap(final EntityType<?> entityType) {
        if (entityType == null) return Collections.emptyMap();
        final ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entityType);
        if (entityId == null) return Collections.emptyMap();
        final Map<String, Double> perDamage = cached.get(entityId.toString());
        if (perDamage == null || perDamage.isEmpty()) return Collections.emptyMap();

        final Map<ResourceKey<DamageType>, Double> result = new HashMap<>();
        for (final Map.Entry<String, Double> entry : perDamage.entrySet()) {
            final ResourceLocation damageId = ResourceLocation.m_135820_(entry.getKey());
            if (damageId == null) continue;
            result.put(ResourceKey.m_135785_(Registries.f_268580_, damageId), entry.getValue());
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Adds points to one species and damage-type pair without exceeding the configured maximum;
     * non-positive, non-finite or zero-capacity cases return without touching state.
     */
    public void merge(final EntityType<?> entityType, final ResourceKey<DamageType> damageType,
            final double amount) {
        if (entityType == null || damageType == null) return;
        if (!Double.isFinite(amount) || amount <= 0.0D) return;
        final ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entityType);
        if (entityId == null) return;
        // A negative configured maximum is treated as zero, which turns merging off entirely.
        final double max = Math.max(0.0D, AdaptationConfig.MAX_ADAPTATION.get());
        if (max <= 0.0D) return;
        final ResourceLocation damageId = damageType.m_135782_();
        final Map<ResourceLocation, Double> perDamage = this.adaptations.computeIfAbsent(
                entityId, ignored -> new HashMap<>());
        final double current = perDamage.getOrDefault(damageId, 0.0D);
        // A corrupt or negative stored value is treated as zero before adding.
        final double before = Double.isFinite(current) && current >= 0.0D ? current : 0.0D;
        // With a maximum of 100, 95 stored and 10 added, the result is min(100, 105) = 100.
        final double next = Math.min(max, before + amount);
        // Once a pair is already at the cap, next equals before, so nothing is written, flagged or
        // rebuilt.
        if (next > before) {
            perDamage.put(damageId, next);
            this.m_77762_();
            this.refreshCache();
        }
    }

    /**
     * Overwrites the value for one pair, clamped into zero to max; unlike merge it accepts any
     * input and always flags the data dirty.
     */
    public void setSpeciesPoints(final EntityType<?> entityType, final ResourceKey<DamageType> damageType,
            final double points) {
        if (entityType == null || damageType == null) return;
        final ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entityType);
        if (entityId == null) return;
        final double max = Math.max(0.0D, AdaptationConfig.MAX_ADAPTATION.get());
        // For example, -5 becomes 0 and 250 becomes 100 under a maximum of 100; a stored zero
        // stays in the map but is dropped from the snapshot and from saves.
        final double safe = Math.max(0.0D, Math.min(max, points));
        final Map<ResourceLocation, Double> perDamage = this.adaptations.computeIfAbsent(
                entityId, ignored -> new HashMap<>());
        perDamage.put(damageType.m_135782_(), safe);
        this.m_77762_();
        this.refreshCache();
    }

    /**
     * Spreads points of one damage type to every species that already has an entry, skipping the
     * source; species with no entry yet are not reached.
     */
    public void trickleToOtherSpecies(final EntityType<?> sourceType, final ResourceKey<DamageType> damageType,
            final double amount) {
        if (sourceType == null || damageType == null || amount <= 0.0D) return;
        final ResourceLocation sourceId = BuiltInRegistries.f_256780_.m_7981_(sourceType);
        if (sourceId == null) return;
        // Iterates a copy of the key set, so writing into the inner maps during the loop never
        // touches the collection being iterated.
        for (final ResourceLocation entityId : new HashSet<>(this.adaptations.keySet())) {
            if (entityId.equals(sourceId)) continue;
            final Map<ResourceLocation, Double> perDamage = this.adaptations.computeIfAbsent(
                    entityId, ignored -> new HashMap<>());
            final double max = Math.max(0.0D, AdaptationConfig.MAX_ADAPTATION.get());
            final double current = perDamage.getOrDefault(damageType.m_135782_(), 0.0D);
            final double next = Math.min(max, current + amount);
            if (next > current) perDamage.put(damageType.m_135782_(), next);
        }
        // Flags and rebuilds even when no species received anything.
        this.m_77762_();
        this.refreshCache();
    }

    /**
     * Spreads points to every registered entity type in the configured tag except the source,
     * creating entries for species that had none.
     */
    public void trickleToAllOtherSeabornSpecies(final EntityType<?> sourceType,
            final ResourceKey<DamageType> damageType, final double amount) {
        if (sourceType == null || damageType == null || amount <= 0.0D) return;
        final String raw = AdaptationConfig.AFFECTED_ENTITY_TAG.get();
        // A null config value is replaced before parsing, and an unparsable tag id ends the call
        // with no change.
        final ResourceLocation tagId = ResourceLocation.m_135820_(raw == null ? "" : raw);
        if (tagId == null) return;
        final TagKey<EntityType<?>> tag = TagKey.m_203882_(Registries.f_256939_, tagId);
        final double max = Math.max(0.0D, AdaptationConfig.MAX_ADAPTATION.get());
        boolean changed = false;
        for (final EntityType<?> entityType : BuiltInRegistries.f_256780_) {
            if (entityType == sourceType || !entityType.m_204039_(tag)) continue;
            final ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entityType);
            if (entityId == null) continue;
            // A species reached here may keep an empty inner map if it gained nothing, for example
            // under a zero maximum; saving and the snapshot both skip such empty maps.
            final Map<ResourceLocation, Double> perDamage = this.adaptations.computeIfAbsent(
                    entityId, ignored -> new HashMap<>());
            final double current = perDamage.getOrDefault(damageType.m_135782_(), 0.0D);
            final double next = Math.min(max, current + amount);
            if (next > current) {
                perDamage.put(damageType.m_135782_(), next);
                changed = true;
            }
        }
        // Only flags and rebuilds when at least one species gained points.
        if (changed) {
            this.m_77762_();
            this.refreshCache();
        }
    }

    /**
     * Stores fractional communication progress and returns how many full pulses were earned;
     * the remainder is kept for the next call.
     */
    public int addCommunicationProgress(final EntityType<?> entityType,
            final ResourceKey<DamageType> damageType, final double amount, final double requiredPerPoint) {
        if (entityType == null || damageType == null || !Double.isFinite(amount) || amount <= 0.0D) return 0;
        // A zero, negative or non-finite threshold would make the division below meaningless, so
        // no pulses are awarded.
        if (!Double.isFinite(requiredPerPoint) || requiredPerPoint <= 0.0D) return 0;
        final ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entityType);
        if (entityId == null) return 0;
        final ResourceLocation damageId = damageType.m_135782_();
        final Map<ResourceLocation, Double> perDamage = this.communicationProgress.computeIfAbsent(
                entityId, ignored -> new HashMap<>());
        final double current = perDamage.getOrDefault(damageId, 0.0D);
        final double before = Double.isFinite(current) && current >= 0.0D ? current : 0.0D;
        final double total = before + amount;
        // With 1.5 stored, 3.0 added and a threshold of 2.0, total is 4.5 and pulses is
        // floor(2.25) = 2.
        final int pulses = (int) Math.floor(total / requiredPerPoint);
        // Continuing the example, 4.5 - 2 × 2.0 leaves 0.5 carried to the next call.
        final double remainder = total - pulses * requiredPerPoint;
        // A rounding result below zero or a non-finite one resets the carry to zero rather than
        // storing it.
        perDamage.put(damageId, remainder < 0.0D || !Double.isFinite(remainder) ? 0.0D : remainder);
        this.m_77762_();
        return pulses;
    }

    /**
     * Reads the stored carry for one pair directly from the live map; missing species or damage
     * types read as zero.
     */
    public double communicationProgress(final EntityType<?> entityType, final ResourceKey<DamageType> damageType) {
        if (entityType == null || damageType == null) return 0.0D;
        final ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entityType);
        if (entityId == null) return 0.0D;
        final Map<ResourceLocation, Double> perDamage = this.communicationProgress.get(entityId);
        return perDamage == null ? 0.0D : perDamage.getOrDefault(damageType.m_135782_(), 0.0D);
    }

    /**
     * Empties both maps and publishes an empty snapshot, so the static lookups drop every species
     * at once.
     */
    public void clearAll() {
        this.adaptations.clear();
        this.communicationProgress.clear();
        this.m_77762_();
        this.refreshCache();
    }

    /**
     * Collects damage types that have a positive value for any species; unlike getAllDamageTypes,
     * zero entries left by setSpeciesPoints are excluded.
     */
    public Set<ResourceKey<DamageType>> knownDamageTypes() {
        final Set<ResourceKey<DamageType>> result = new HashSet<>();
        for (final Map<ResourceLocation, Double> perDamage : this.adaptations.values()) {
            for (final Map.Entry<ResourceLocation, Double> entry : perDamage.entrySet()) {
                if (entry.getValue() == null || entry.getValue() <= 0.0D) continue;
                result.add(ResourceKey.m_135785_(Registries.f_268580_, entry.getKey()));
            }
        }
        return result;
    }

    /**
     * Reads from the live map rather than the snapshot and returns only positive finite values.
     */
    public Map<ResourceKey<DamageType>, Double> getAdaptations(final EntityType<?> entityType) {
        if (entityType == null) return Collections.emptyMap();
        final ResourceLocation entityId = BuiltInRegistries.f_256780_.m_7981_(entityType);
        if (entityId == null) return Collections.emptyMap();
        final Map<ResourceLocation, Double> perDamage = this.adaptations.get(entityId);
        if (perDamage == null || perDamage.isEmpty()) return Collections.emptyMap();

        final Map<ResourceKey<DamageType>, Double> result = new HashMap<>();
        // Each value is clamped again to the current maximum, so lowering the config lowers what
        // callers see without rewriting stored data.
        final double max = Math.max(0.0D, AdaptationConfig.MAX_ADAPTATION.get());
        for (final Map.Entry<ResourceLocation, Double> entry : perDamage.entrySet()) {
            final Double value = entry.getValue();
            if (value == null || !Double.isFinite(value) || value <= 0.0D) continue;
            result.put(ResourceKey.m_135785_(Registries.f_268580_, entry.getKey()), Math.min(value, max));
        }
        return Collections.unmodifiableMap(result);
    }

    /**
     * Returns every damage-type key present under any species, including ones whose stored value
     * is zero.
     */
    public Set<ResourceKey<DamageType>> getAllDamageTypes() {
        if (this.adaptations.isEmpty()) return Collections.emptySet();
        final Set<ResourceKey<DamageType>> result = new HashSet<>();
        for (final Map<ResourceLocation, Double> perDamage : this.adaptations.values()) {
            if (perDamage == null) continue;
            for (final ResourceLocation damageId : perDamage.keySet()) {
                if (damageId == null) continue;
                result.add(ResourceKey.m_135785_(Registries.f_268580_, damageId));
            }
        }
        return Collections.unmodifiableSet(result);
    }

    /**
     * Writes both maps as nested compounds keyed by id strings, omitting zero, negative and
     * non-finite values and species left with nothing, then stamps the data version.
     */
    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        final CompoundTag root = new CompoundTag();
        for (final Map.Entry<ResourceLocation, Map<ResourceLocation, Double>> entityEntry
                : this.adaptations.entrySet()) {
            final CompoundTag perDamage = new CompoundTag();
            for (final Map.Entry<ResourceLocation, Double> damageEntry
                    : entityEntry.getValue().entrySet()) {
                final double value = damageEntry.getValue();
                if (Double.isFinite(value) && value > 0.0D) {
                    perDamage.m_128347_(damageEntry.getKey().toString(), value);
                }
            }
            if (!perDamage.m_128456_()) {
                root.m_128365_(entityEntry.getKey().toString(), perDamage);
            }
        }
        tag.m_128365_(TAG_ROOT, root);
        final CompoundTag communication = new CompoundTag();
        for (final Map.Entry<ResourceLocation, Map<ResourceLocation, Double>> entityEntry
                : this.communicationProgress.entrySet()) {
            final CompoundTag perDamage = new CompoundTag();
            for (final Map.Entry<ResourceLocation, Double> damageEntry
                    : entityEntry.getValue().entrySet()) {
                final double value = damageEntry.getValue();
                if (Double.isFinite(value) && value > 0.0D) {
                    perDamage.m_128347_(damageEntry.getKey().toString(), value);
                }
            }
            if (!perDamage.m_128456_()) communication.m_128365_(entityEntry.getKey().toString(), perDamage);
        }
        tag.m_128365_(TAG_COMMUNICATION, communication);
        // Bumping this number makes every earlier save load as empty, because load() discards any
        // tag whose DataVersion is below it.
        tag.m_128405_(TAG_DATA_VERSION, SeabornAdaptation.DATA_VERSION);
        return tag;
    }

    /**
     * Builds a manager from a saved tag; a missing or older-versioned save produces an empty
     * manager instead of converting the old data.
     */
    public static GlobalAdaptationManager load(final CompoundTag tag) {
        final GlobalAdaptationManager mgr = new GlobalAdaptationManager();
        // 10 is the NBT compound tag type id
        if (tag == null || !tag.m_128425_(TAG_ROOT, 10)) return mgr;
        final int version = tag.m_128451_(TAG_DATA_VERSION);
        if (version < SeabornAdaptation.DATA_VERSION) {
            SeabornAdaptation.LOGGER.info("Resetting {} v{} -> v{}: old species adaptation memory discarded",
                    "population_adaptations", version, SeabornAdaptation.DATA_VERSION);
            // Flagged dirty so the emptied state, carrying the current version, is written back
            // over the older save.
            mgr.m_77762_();
            return mgr;
        }
        final boolean migrate = false;
        // Values loaded from disk are clamped to the maximum in force now, which may be lower than
        // when they were saved.
        final double max = Math.max(0.0D, AdaptationConfig.MAX_ADAPTATION.get());
        final CompoundTag root = tag.m_128469_(TAG_ROOT);
        for (final String entityKey : root.m_128431_()) {
            final ResourceLocation entityId = ResourceLocation.m_135820_(entityKey);
            if (entityId == null) continue;
            final CompoundTag perDamage = root.m_128469_(entityKey);
            final Map<ResourceLocation, Double> values = new HashMap<>();
            for (final String damageKey : perDamage.m_128431_()) {
                final ResourceLocation damageId = ResourceLocation.m_135820_(damageKey);
                if (damageId == null) continue;
                double value = perDamage.m_128459_(damageKey);
                if (!Double.isFinite(value) || value <= 0.0D) continue;
                if (migrate) {
                    value = AdaptationMath.legacyAdaptationToPoints(value);
                }
                if (value > 0.0D) values.put(damageId, Math.min(value, max));
            }
            if (!values.isEmpty()) mgr.adaptations.put(entityId, values);
        }
        // Communication progress is only checked for being a positive finite number and, unlike
        // adaptations, is not clamped to the maximum.
        final CompoundTag communication = tag.m_128469_(TAG_COMMUNICATION);
        for (final String entityKey : communication.m_128431_()) {
            final ResourceLocation entityId = ResourceLocation.m_135820_(entityKey);
            if (entityId == null) continue;
            final CompoundTag perDamage = communication.m_128469_(entityKey);
            final Map<ResourceLocation, Double> values = new HashMap<>();
            for (final String damageKey : perDamage.m_128431_()) {
                final ResourceLocation damageId = ResourceLocation.m_135820_(damageKey);
                final double value = perDamage.m_128459_(damageKey);
                if (damageId != null && Double.isFinite(value) && value > 0.0D) {
                    values.put(damageId, value);
                }
            }
            if (!values.isEmpty()) mgr.communicationProgress.put(entityId, values);
        }
        if (migrate) mgr.m_77762_();
        // Publishes the loaded adaptations to the static snapshot so the static lookups are valid
        // before any write.
        mgr.refreshCache();
        return mgr;
    }

    /**
     * Has the same effect as clearAll: both maps are emptied, the data is flagged and an empty
     * snapshot is published.
     */
    public void clear() {
        this.adaptations.clear();
        this.communicationProgress.clear();
        this.m_77762_();
        this.refreshCache();
    }

}
