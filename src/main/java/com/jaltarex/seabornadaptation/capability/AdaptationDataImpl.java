/*
 * Keeps per-mob adaptation state for damage types. Hits and witnessed deaths are buffered as
 * pending points, and once enough uninterrupted ticks pass while points are pending and the gate
 * is active, tick hands them to the global species manager and clears them. Reads of current
 * strength come from a per-mob snapshot when an owner type is set, or from personal point maps
 * otherwise. initializeSnapshot fills that snapshot once per mob, either directly or by flagging
 * the mob so tick later grants one level from species and boss data. saveNBT and loadNBT
 * round-trip the state through a compound tag.
 */
package com.jaltarex.seabornadaptation.capability;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.logic.AdaptationGate;
import com.jaltarex.seabornadaptation.logic.AdaptationMath;
import com.jaltarex.seabornadaptation.logic.BossEligibility;
import com.jaltarex.seabornadaptation.logic.FleeHelper;
import com.jaltarex.seabornadaptation.world.AdaptationGameRules;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;
import com.jaltarex.seabornadaptation.world.GlobalAdaptationManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class AdaptationDataImpl implements AdaptationData {

    /**
     * Keys for the current save layout; saveNBT writes each one, and loadNBT reads all of them
     * except LegacyGranted, LegacyCapped and LegacyCandidate.
     */
    private static final String TAG_DATA_VERSION = "DataVersion";
    private static final String TAG_HIT_POINTS = "HitPoints";
    private static final String TAG_WITNESS_POINTS = "WitnessPoints";
    private static final String TAG_PENDING_HIT = "PendingHit";
    private static final String TAG_PENDING_WITNESS = "PendingWitness";
    private static final String TAG_HEALTH_LOST = "HealthLost";
    private static final String TAG_MAX_HEALTH = "MaxHealth";
    private static final String TAG_CALM_TICKS = "CalmTicks";
    private static final String TAG_LIFETIME = "LifetimeTicks";
    private static final String TAG_LEGACY_GRANTED = "LegacyGranted";
    private static final String TAG_LEGACY_CAPPED = "LegacyCapped";
    private static final String TAG_LEGACY_CANDIDATE = "LegacyCandidate";
    private static final String TAG_FLED_SINCE_UPLOAD = "FledSinceUpload";
    private static final String TAG_SNAPSHOT_INITIALIZED = "SnapshotInitialized";
    private static final String TAG_SNAPSHOT_HIT = "SnapshotHit";
    private static final String TAG_SNAPSHOT_WITNESS = "SnapshotWitness";
    private static final String TAG_LEGACY_ELIGIBLE = "LegacyEligible";

    private static final String TAG_OLD_ADAPTATIONS = "Adaptations";
    private static final String TAG_OLD_PENDING = "Pending";

    /**
     * Chooses the read mode: when non-null, the hit and witness getters and their maps read the
     * snapshot maps; when null, as with the no-argument constructor, they read hitPoints and
     * witnessPoints.
     */
    private final EntityType<?> ownerType;
    /**
     * Personal points used in ownerless mode; hitPoints grows through inheritGlobal, and both maps
     * come back from loadNBT.
     */
    private final Map<ResourceKey<DamageType>, Double> hitPoints = new HashMap<>();
    private final Map<ResourceKey<DamageType>, Double> witnessPoints = new HashMap<>();
    /**
     * Per-mob values filled by copySnapshot; as written there, the hit and witness values for one
     * type together stay within the cap copySnapshot was given.
     */
    private final Map<ResourceKey<DamageType>, Double> snapshotHit = new HashMap<>();
    private final Map<ResourceKey<DamageType>, Double> snapshotWitness = new HashMap<>();
    /**
     * Once true, initializeSnapshot does nothing; resetAdaptation also sets it, so a reset mob is
     * not refilled.
     */
    private boolean snapshotInitialized;
    /**
     * Points gathered since the last upload, keyed by damage type; recordHit and
     * recordWitnessedDeath hold each value at or below MAX_ADAPTATION, and completeUpload empties
     * both maps.
     */
    private final Map<ResourceKey<DamageType>, Double> pendingHit = new HashMap<>();
    private final Map<ResourceKey<DamageType>, Double> pendingWitness = new HashMap<>();
    private float healthLostSinceUpload;
    private float lastKnownMaxHealth = 20.0F;
    /**
     * Ticks counted while pending points exist; any hit, accepted witnessed death or
     * interruptUpload sets it back to 0.
     */
    private int calmTicks;
    private int lifetimeTicks;
    private boolean legacyGranted;
    private boolean legacyCapped;
    private boolean legacyCandidate;
    private boolean legacyCandidateKnown;
    private boolean legacyEligible;
    private boolean fledSinceUpload;

    /**
     * Identity of the last accepted hit; recordHit refuses a repeat that matches its type, game
     * time and source.
     */
    private long lastHitTime = Long.MIN_VALUE;
    private ResourceKey<DamageType> lastHitType;
    private UUID lastHitSource;
    /**
     * Last accepted witnessed death id; a repeat of it is refused, but a null id is never refused.
     */
    private UUID lastWitnessedDeath;

    public AdaptationDataImpl() {
        this(null);
    }

    public AdaptationDataImpl(EntityType<?> ownerType) {
        this.ownerType = ownerType;
    }

    @Override
    public boolean recordHit(ResourceKey<DamageType> damageType, long gameTime, UUID sourceId,
                             float healthLost, float maxHealth, double points) {
        calmTicks = 0;                                                       // any hit interrupts calm
        // Health loss and max health are recorded before the checks below, so a refused or
        // zero-point hit still adds to healthLostSinceUpload.
        if (Float.isFinite(healthLost) && healthLost > 0F) healthLostSinceUpload += healthLost;
        if (Float.isFinite(maxHealth) && maxHealth > 0F) lastKnownMaxHealth = maxHealth;
        if (damageType == null || !Double.isFinite(points) || points <= 0D) return false;
        // A repeat needs all three to match; through Objects.equals a null source matches only
        // another null source.
        if (damageType.equals(lastHitType) && gameTime == lastHitTime
                && Objects.equals(sourceId, lastHitSource)) {
            return false;                                                    // same hit reported twice
        }
        lastHitType = damageType;
        lastHitTime = gameTime;
        lastHitSource = sourceId;
        // A negative config value is clamped to 0. With a cap of 0, every stored value becomes 0.
        double cap = Math.max(0D, AdaptationConfig.MAX_ADAPTATION.get());
        // Example with a cap of 100: an existing 80 plus 30 stores 100, and a single hit worth 150
        // is stored as 100 before any merge.
        pendingHit.merge(damageType, Math.min(cap, points), (left, right) -> Math.min(cap, left + right));
        return true;
    }

    @Override
    public boolean recordWitnessedDeath(ResourceKey<DamageType> damageType, UUID deathId, double points) {
        if (damageType == null || !Double.isFinite(points) || points <= 0D) return false;
        if (deathId != null && deathId.equals(lastWitnessedDeath)) return false;
        lastWitnessedDeath = deathId;
        // Unlike recordHit, calm is only interrupted when the death is accepted.
        calmTicks = 0;
        double cap = Math.max(0D, AdaptationConfig.MAX_ADAPTATION.get());
        pendingWitness.merge(damageType, Math.min(cap, points), (left, right) -> Math.min(cap, left + right));
        return true;
    }

    @Override
    public void interruptUpload() {
        calmTicks = 0;
    }

    @Override
    public void markFled() {
        fledSinceUpload = true;
    }

    @Override
    public void tick(LivingEntity entity, ServerLevel level) {
        // Lifetime stops at Integer.MAX_VALUE instead of wrapping, and it keeps counting while the
        // gate is off.
        if (lifetimeTicks < Integer.MAX_VALUE) lifetimeTicks++;
        if (!AdaptationGate.isActive(level)) return;

        FleeHelper.tick(entity, level);
        // Runs before the pending check, so a legacy grant can happen on a mob with nothing to
        // upload.
        maybeApplyLegacyLayer(entity, level);

        if (!hasUploadablePoints()) {
            // Calm only builds while something waits to upload; with nothing pending it is held at
            // 0.
            if (calmTicks != 0) calmTicks = 0;
            return;
        }
        if (calmTicks < Integer.MAX_VALUE) calmTicks++;
        // Example: with 100 calm ticks and 600 adaptation ticks required, the upload fires on the
        // 700th consecutive tick with points pending.
        if (calmTicks >= getUploadTicksRequired(entity, level)) completeUpload(entity, level);
    }

    @Override
    public int getUploadTicksRequired(LivingEntity entity, ServerLevel level) {
        // The out-of-combat delay is added only when that game rule asks for it.
        int calm = AdaptationGameRules.requiresOutOfCombat(level) ? AdaptationGameRules.calmTicks(level) : 0;
        // With BOSS_INSTANT_UPLOAD on, bosses skip the adaptation duration and wait only the calm
        // delay.
        if (AdaptationConfig.BOSS_INSTANT_UPLOAD.get()
                && entity != null && BossEligibility.isBoss(entity.m_6095_())) {
            return calm;
        }
        // After markFled the flee duration replaces the game-rule one, and a negative config value
        // counts as 0. Example: calm 100 with adaptation 600 gives 700, an instant-upload boss
        // gives 100, and a fled mob with a flee value of 40 gives 140.
        int duration = fledSinceUpload
                ? Math.max(0, AdaptationConfig.UPLOAD_TICKS_AFTER_FLEE.get())
                : AdaptationGameRules.adaptationTimeTicks(level);
        return calm + Math.max(0, duration);
    }

    private void maybeApplyLegacyLayer(LivingEntity entity, ServerLevel level) {
        // grants one layer of the species and boss adaptations to mobs loaded without a snapshot
        if (!legacyEligible || !AdaptationGameRules.legacyGrant(level)) return;
        // Species points become the hit side, and each boss damage type with at least one cached
        // layer becomes the witness side, using its layer count as the value.
        Map<ResourceKey<DamageType>, Double> species = GlobalAdaptationManager.get(level.m_7654_())
                .getAdaptations(entity.m_6095_());
        Map<ResourceKey<DamageType>, Double> boss = new HashMap<>();
        for (var id : AdaptationUnlockState.cachedBossDamageTypes()) {
            int layers = AdaptationUnlockState.cachedBossLayers(id);
            if (layers > 0) {
                boss.put(ResourceKey.m_135785_(Registries.f_268580_, id), (double) layers);
            }
        }
        // With both sources empty, legacyEligible stays true and the grant is retried on a later
        // tick.
        if (species.isEmpty() && boss.isEmpty()) return;
        // Clearing first makes the grant replace the snapshot instead of adding to it.
        snapshotHit.clear();
        snapshotWitness.clear();
        // Each type's hit plus witness total is limited to the points for level 1, with the hit
        // side filled first.
        copySnapshot(species, boss, AdaptationMath.pointsForLevel(1));
        legacyEligible = false;
    }

    @Override
    public boolean hasUploadablePoints() {
        return !pendingHit.isEmpty() || !pendingWitness.isEmpty();
    }

    @Override
    public boolean isHealthLossSatisfied() {
        return true; // health loss is not an upload condition
    }

    private void completeUpload(LivingEntity entity, ServerLevel level) {
        if (!AdaptationGate.isActive(level)) return;
        GlobalAdaptationManager manager = GlobalAdaptationManager.get(level.m_7654_());
        double max = Math.max(0D, AdaptationConfig.MAX_ADAPTATION.get());
        Map<ResourceKey<DamageType>, Double> gained = new HashMap<>();

        // Iterates a copy and clears the live map afterwards; entries that sanitize to 0 or less
        // are dropped without reaching the manager.
        Map<ResourceKey<DamageType>, Double> snapshot = new HashMap<>(pendingHit);
        for (var entry : snapshot.entrySet()) {
            var type = entry.getKey();
            if (type == null || entry.getValue() == null) continue;
            double value = AdaptationMath.sanitizeAdaptation(entry.getValue());
            if (value <= 0D) continue;
            manager.merge(entity.m_6095_(), type, value);
            // gained sums hit and witness points per type, so a type present in both maps appears
            // once with the total.
            gained.merge(type, value, Double::sum);
        }
        pendingHit.clear();
        // Health loss is reset along with the pending hit points.
        healthLostSinceUpload = 0F;

        snapshot = new HashMap<>(pendingWitness);
        for (var entry : snapshot.entrySet()) {
            var type = entry.getKey();
            if (type == null || entry.getValue() == null) continue;
            double value = AdaptationMath.sanitizeAdaptation(entry.getValue());
            if (value <= 0D) continue;
            manager.merge(entity.m_6095_(), type, value);
            gained.merge(type, value, Double::sum);
        }
        pendingWitness.clear();
        // The spread runs once per gained type with a fixed 0.1, however many points that type
        // gained.
        if (AdaptationConfig.CROSS_SPECIES_SPREAD_ENABLED.get()) {
            for (var type : gained.keySet()) {
                if (type != null) manager.trickleToAllOtherSeabornSpecies(entity.m_6095_(), type, 0.1D);
            }
        }
        // Resetting calm and the flee flag makes the next upload count its normal duration from
        // zero.
        calmTicks = 0;
        fledSinceUpload = false;
        if (AdaptationConfig.debug()) {
            SeabornAdaptation.LOGGER.info("Upload complete for {} ({}): species={}, gained={}, capped={}",
                    entity.m_6095_(), entity.m_20148_(), manager.getAdaptations(entity.m_6095_()), gained, legacyCapped);
        }
    }

    @Override
    public double getHitPoints(ResourceKey<DamageType> damageType) {
        if (damageType == null) return 0D;
        // The config cap is applied on read, so lowering MAX_ADAPTATION lowers results without
        // rewriting stored values. Example: a stored 150 with a cap of 100 reads as 100.
        if (ownerType != null) {
            return Math.min(Math.max(0D, AdaptationConfig.MAX_ADAPTATION.get()),
                    AdaptationMath.sanitizeAdaptation(snapshotHit.getOrDefault(damageType, 0D)));
        }
        Double value = hitPoints.get(damageType);
        if (value == null) return 0D;
        double cap = Math.max(0D, AdaptationConfig.MAX_ADAPTATION.get());
        return Math.min(cap, AdaptationMath.sanitizeAdaptation(value));
    }

    @Override
    public double getWitnessPoints(ResourceKey<DamageType> damageType) {
        if (damageType == null) return 0D;
        if (ownerType != null) {
            return Math.min(Math.max(0D, AdaptationConfig.MAX_ADAPTATION.get()),
                    AdaptationMath.sanitizeAdaptation(snapshotWitness.getOrDefault(damageType, 0D)));
        }
        double cap = Math.max(0D, AdaptationConfig.MAX_ADAPTATION.get());
        // The boss bonus is the cached layer count, limited by MAX_BOSS_WITNESS_LAYERS with a
        // floor of 1, and it is added after the cap. Example: cap 100, personal 100, 3 cached
        // layers and a limit of 2 give 102.
        double bossBonus = Math.min(AdaptationUnlockState.cachedBossLayers(damageType),
                Math.max(1, AdaptationConfig.MAX_BOSS_WITNESS_LAYERS.get()));
        Double value = witnessPoints.get(damageType);
        double personal = value == null ? 0D : Math.min(cap, AdaptationMath.sanitizeAdaptation(value));
        return personal + bossBonus;
    }

    @Override
    public Map<ResourceKey<DamageType>, Double> getHitPointMap() {
        // A copy is returned, so callers cannot mutate the snapshot through the returned view. Its
        // values come from getHitPoints, so they are capped the same way.
        Map<ResourceKey<DamageType>, Double> copy = new HashMap<>();
        // Keys come from the map the current mode reads, and values pass through getHitPoints, so
        // a type is listed even if its capped value is 0.
        for (var type : (ownerType != null ? snapshotHit : hitPoints).keySet()) copy.put(type, getHitPoints(type));
        return Collections.unmodifiableMap(copy);
    }

    @Override
    public Map<ResourceKey<DamageType>, Double> getWitnessPointMap() {
        Map<ResourceKey<DamageType>, Double> copy = new HashMap<>();
        for (var type : (ownerType != null ? snapshotWitness : witnessPoints).keySet()) {
            copy.put(type, getWitnessPoints(type));
        }
        // Boss types missing from this mob's own keys are added only when getWitnessPoints is
        // positive, and in owner-typed mode that reads the snapshot alone.
        for (var id : AdaptationUnlockState.cachedBossDamageTypes()) {
            var type = ResourceKey.m_135785_(Registries.f_268580_, id);
            if (!copy.containsKey(type)) {
                double value = getWitnessPoints(type);
                if (value > 0D) copy.put(type, value);
            }
        }
        return Collections.unmodifiableMap(copy);
    }

    @Override
    public Map<ResourceKey<DamageType>, Double> getPendingHitMap() {
        // A copy, so later merges into pendingHit do not show up in the caller's map.
        return Collections.unmodifiableMap(new HashMap<>(pendingHit));
    }

    @Override
    public Map<ResourceKey<DamageType>, Double> getPendingWitnessMap() {
        return Collections.unmodifiableMap(new HashMap<>(pendingWitness));
    }

    @Override
    public int getCalmTicks() {
        return calmTicks;
    }

    @Override
    public float getHealthLostSinceUpload() {
        return healthLostSinceUpload;
    }

    @Override
    public float getLastKnownMaxHealth() {
        return lastKnownMaxHealth;
    }

    @Override
    public boolean hasFledSinceUpload() {
        return fledSinceUpload;
    }

    @Override
    public int getLifetimeTicks() {
        return lifetimeTicks;
    }

    @Override
    public void considerLegacyCandidate(boolean loadedFromDisk) {
        // no mob is treated as a legacy candidate
        legacyCandidate = false;
        legacyCandidateKnown = true;
    }

    @Override
    public void initializeSnapshot(boolean loadedFromDisk, boolean legacyOneLayer,
                                   Map<ResourceKey<DamageType>, Double> hit,
                                   Map<ResourceKey<DamageType>, Double> witness) {
        // Only the first call takes effect; loadNBT restores this flag, so a mob saved after
        // initialization is not refilled.
        if (snapshotInitialized) return;
        snapshotInitialized = true;
        if (!loadedFromDisk) {
            copySnapshot(hit, witness, Double.MAX_VALUE); // new mobs have no cap
        } else if (legacyOneLayer) {
            // A loaded legacy mob with any positive value gets at most one level's worth of points
            // per type; one with none is flagged so tick grants from species and boss data.
            if (hasAnySnapshotValue(hit) || hasAnySnapshotValue(witness)) {
                copySnapshot(hit, witness, AdaptationMath.pointsForLevel(1));
            } else {
                legacyEligible = true;
            }
        }
    }

    /**
     * Null maps and null, non-positive or NaN values all count as empty.
     */
    private static boolean hasAnySnapshotValue(Map<ResourceKey<DamageType>, Double> map) {
        if (map == null) return false;
        for (Double value : map.values()) if (value != null && value > 0D) return true;
        return false;
    }

    @Override
    public boolean hasSnapshot() {
        return snapshotInitialized;
    }

    private void copySnapshot(Map<ResourceKey<DamageType>, Double> hit,
                              Map<ResourceKey<DamageType>, Double> witness,
                              double totalCap) {
        // Adds to the snapshot without clearing it, so callers that need a replacement clear it
        // first.
        if (hit == null && witness == null) return;
        Set<ResourceKey<DamageType>> types = new HashSet<>();
        if (hit != null) types.addAll(hit.keySet());
        if (witness != null) types.addAll(witness.keySet());
        for (var type : types) {
            if (type == null) continue;
            double hitValue = hit == null ? 0D : Math.min(totalCap,
                    Math.max(0D, AdaptationMath.sanitizeAdaptation(hit.getOrDefault(type, 0D))));
            // The witness side only gets what the hit side leaves under totalCap. Example: cap 10
            // with hit 7 and witness 5 stores 7 and 3, while hit 12 stores 10 and no witness
            // entry.
            double remaining = Math.max(0D, totalCap - hitValue);
            double witnessValue = witness == null ? 0D : Math.min(remaining,
                    Math.max(0D, AdaptationMath.sanitizeAdaptation(witness.getOrDefault(type, 0D))));
            // Zero values are not stored, so a type can appear in one snapshot map and not the
            // other.
            if (hitValue > 0D) snapshotHit.put(type, hitValue);
            if (witnessValue > 0D) snapshotWitness.put(type, witnessValue);
        }
    }

    @Override
    public void resetAdaptation() {
        hitPoints.clear();
        witnessPoints.clear();
        snapshotHit.clear();
        snapshotWitness.clear();
        // Marked initialized so a later initializeSnapshot call does not refill the cleared
        // snapshot; lastKnownMaxHealth is left as it was.
        snapshotInitialized = true;
        pendingHit.clear();
        pendingWitness.clear();
        healthLostSinceUpload = 0F;
        calmTicks = 0;
        lifetimeTicks = 0;
        legacyGranted = false;
        legacyCapped = false;
        legacyCandidate = false;
        legacyCandidateKnown = true;
        legacyEligible = false;
        fledSinceUpload = false;
        lastHitType = null;
        lastHitTime = Long.MIN_VALUE;
        lastHitSource = null;
        lastWitnessedDeath = null;
    }

    @Override
    public boolean isLegacyGranted() {
        return false;
    }

    @Override
    public boolean isLegacyCapped() {
        return false;
    }

    @Override
    public void inheritGlobal(Map<ResourceKey<DamageType>, Double> globalHitPoints) {
        if (globalHitPoints == null || globalHitPoints.isEmpty()) return;
        double cap = Math.max(0D, AdaptationConfig.MAX_ADAPTATION.get());
        for (var entry : globalHitPoints.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            double incoming = Math.min(cap, AdaptationMath.sanitizeAdaptation(entry.getValue()));
            if (incoming <= 0D) continue;
            // Takes the larger value, so inheriting never lowers a point value. Example: current 5
            // and incoming 3 keeps 5, while incoming 8 stores 8 or the cap if that is lower.
            double current = hitPoints.getOrDefault(entry.getKey(), 0D);
            if (incoming > current) hitPoints.put(entry.getKey(), incoming);
        }
    }

    @Override
    public void saveNBT(CompoundTag tag) {
        // loadNBT discards any data written below this version.
        tag.m_128405_(TAG_DATA_VERSION, SeabornAdaptation.DATA_VERSION);
        // writeMap omits non-finite and non-positive entries, so those do not survive a save and
        // load.
        writeMap(tag, TAG_HIT_POINTS, hitPoints);
        writeMap(tag, TAG_WITNESS_POINTS, witnessPoints);
        writeMap(tag, TAG_PENDING_HIT, pendingHit);
        writeMap(tag, TAG_PENDING_WITNESS, pendingWitness);
        tag.m_128350_(TAG_HEALTH_LOST, healthLostSinceUpload);
        tag.m_128350_(TAG_MAX_HEALTH, lastKnownMaxHealth);
        tag.m_128405_(TAG_CALM_TICKS, calmTicks);
        tag.m_128405_(TAG_LIFETIME, lifetimeTicks);
        tag.m_128379_(TAG_LEGACY_GRANTED, legacyGranted);
        tag.m_128379_(TAG_LEGACY_CAPPED, legacyCapped);
        tag.m_128379_(TAG_SNAPSHOT_INITIALIZED, snapshotInitialized);
        writeMap(tag, TAG_SNAPSHOT_HIT, snapshotHit);
        writeMap(tag, TAG_SNAPSHOT_WITNESS, snapshotWitness);
        tag.m_128379_(TAG_LEGACY_ELIGIBLE, legacyEligible);
        // The candidate flag is written only once it is known.
        if (legacyCandidateKnown) tag.m_128379_(TAG_LEGACY_CANDIDATE, legacyCandidate);
        tag.m_128379_(TAG_FLED_SINCE_UPLOAD, fledSinceUpload);
    }

    @Override
    public void loadNBT(CompoundTag tag) {
        // Every field is reset first, so a null tag, an older version or a missing key leaves
        // defaults instead of earlier state.
        hitPoints.clear();
        witnessPoints.clear();
        snapshotHit.clear();
        snapshotWitness.clear();
        snapshotInitialized = false;
        pendingHit.clear();
        pendingWitness.clear();
        healthLostSinceUpload = 0F;
        lastKnownMaxHealth = 20F;
        calmTicks = 0;
        lifetimeTicks = 0;
        legacyGranted = false;
        legacyCapped = false;
        legacyCandidate = false;
        legacyCandidateKnown = false;
        legacyEligible = false;
        fledSinceUpload = false;
        lastHitType = null;
        lastHitTime = Long.MIN_VALUE;
        lastHitSource = null;
        lastWitnessedDeath = null;
        if (tag == null) return;
        int version = tag.m_128451_(TAG_DATA_VERSION);

        // Data from older versions is dropped entirely and is not converted.
        if (version < SeabornAdaptation.DATA_VERSION) {
            SeabornAdaptation.LOGGER.info("Discarding old seaborn adaptation data v{} -> v{}",
                    version, SeabornAdaptation.DATA_VERSION);
            return;
        }

        readMap(tag, TAG_HIT_POINTS, hitPoints);
        readMap(tag, TAG_WITNESS_POINTS, witnessPoints);
        readMap(tag, TAG_PENDING_HIT, pendingHit);
        readMap(tag, TAG_PENDING_WITNESS, pendingWitness);
        // Read from the tag, so a later initializeSnapshot call is skipped for mobs saved after
        // initialization.
        snapshotInitialized = tag.m_128471_(TAG_SNAPSHOT_INITIALIZED);
        readMap(tag, TAG_SNAPSHOT_HIT, snapshotHit);
        readMap(tag, TAG_SNAPSHOT_WITNESS, snapshotWitness);
        legacyEligible = tag.m_128471_(TAG_LEGACY_ELIGIBLE);
        healthLostSinceUpload = tag.m_128457_(TAG_HEALTH_LOST);
        // Non-finite or negative health loss becomes 0, and a non-finite or non-positive max
        // health falls back to 20.
        if (!Float.isFinite(healthLostSinceUpload) || healthLostSinceUpload < 0F) healthLostSinceUpload = 0F;
        lastKnownMaxHealth = tag.m_128457_(TAG_MAX_HEALTH);
        if (!Float.isFinite(lastKnownMaxHealth) || lastKnownMaxHealth <= 0F) lastKnownMaxHealth = 20F;
        // Negative tick counts are raised to 0.
        calmTicks = Math.max(0, tag.m_128451_(TAG_CALM_TICKS));
        lifetimeTicks = Math.max(0, tag.m_128451_(TAG_LIFETIME));
        legacyGranted = false;
        legacyCapped = false;
        legacyCandidate = false;
        // Marked known although no candidate value is read, so the next save writes false for it.
        legacyCandidateKnown = true;
        fledSinceUpload = tag.m_128471_(TAG_FLED_SINCE_UPLOAD);
    }

    private void migrateLegacyPointMaps(CompoundTag tag, int version) {
        Map<ResourceKey<DamageType>, Double> oldAdaptations = new HashMap<>();
        Map<ResourceKey<DamageType>, Double> oldPending = new HashMap<>();
        readMap(tag, TAG_OLD_ADAPTATIONS, oldAdaptations);
        readMap(tag, TAG_OLD_PENDING, oldPending);
        for (var entry : oldAdaptations.entrySet()) {
            double value = version <= 1
                    ? AdaptationMath.legacyAdaptationToPoints(entry.getValue())
                    : AdaptationMath.sanitizeAdaptation(entry.getValue());
            if (value > 0D) hitPoints.put(entry.getKey(), value);
        }
        for (var entry : oldPending.entrySet()) {
            double value = version <= 1
                    ? AdaptationMath.legacyAdaptationToPoints(entry.getValue())
                    : AdaptationMath.sanitizeAdaptation(entry.getValue());
            if (value > 0D) pendingHit.put(entry.getKey(), value);
        }
    }

    private static void writeMap(CompoundTag parent, String key,
                                 Map<ResourceKey<DamageType>, Double> values) {
        CompoundTag result = new CompoundTag();
        for (var entry : values.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) continue;
            double value = entry.getValue();
            if (!Double.isFinite(value) || value <= 0D) continue;
            // Each key is stored as the location string of the damage type key, which readMap
            // turns back into a key.
            result.m_128347_(entry.getKey().m_135782_().toString(), value);
        }
        // The child tag is written even when every entry was skipped.
        parent.m_128365_(key, result);
    }

    private static void readMap(CompoundTag parent, String key,
                                Map<ResourceKey<DamageType>, Double> target) {
        if (!parent.m_128425_(key, 10)) return; // 10 = compound tag
        CompoundTag values = parent.m_128469_(key);
        // Entries with a null location or a non-finite or non-positive value are skipped, and the
        // rest overwrite any existing entry for the same key.
        for (String encoded : values.m_128431_()) {
            ResourceLocation id = ResourceLocation.m_135820_(encoded);
            if (id == null) continue;
            double value = values.m_128459_(encoded);
            if (!Double.isFinite(value) || value <= 0D) continue;
            target.put(ResourceKey.m_135785_(Registries.f_268580_, id), value);
        }
    }
}
