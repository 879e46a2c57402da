package com.jaltarex.seabornadaptation.capability;

import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Per-entity adaptation state: applied points drive damage reduction, pending points wait for an
 * upload that moves them into the applied maps.
 */
public interface AdaptationData {
    /**
     * Returns whether the hit was recorded; the configured maxAdaptation caps the stored points per
     * damage type.
     */
    boolean recordHit(ResourceKey<DamageType> damageType, long gameTime, UUID sourceId,
                      float healthLost, float maxHealth, double points);
    /**
     * Returns whether anything was added; a legacy-capped individual may no longer witness.
     */
    boolean recordWitnessedDeath(ResourceKey<DamageType> damageType, UUID deathId, double points);
        /** Interrupts a running upload. */
        void interruptUpload();
        /** Records that this seaborn fled (makes the next upload faster). */
        void markFled();
    /**
     * Runs once per server tick for the owner; calm, lifetime and upload progress are counted
     * here.
     */
    void tick(LivingEntity owner, ServerLevel level);

        /** Applied (committed) points of one type - drive the applied reduction. */
        double getHitPoints(ResourceKey<DamageType> type);
        double getWitnessPoints(ResourceKey<DamageType> type);
        /** Applied points per damage type. */
        Map<ResourceKey<DamageType>, Double> getHitPointMap();
        Map<ResourceKey<DamageType>, Double> getWitnessPointMap();

        /** Points waiting for upload. */
        Map<ResourceKey<DamageType>, Double> getPendingHitMap();
        Map<ResourceKey<DamageType>, Double> getPendingWitnessMap();

        /**
         * Ticks since the last damage taken or attack; compared with uploadCalmTicks before an
         * upload may start.
         */
        int getCalmTicks();
        /** Upload duration in ticks for this seaborn. */
        int getUploadTicksRequired(LivingEntity owner, ServerLevel level);
        /** True if there is anything at all waiting for upload. */
    boolean hasUploadablePoints();
        /** True if the individual lost enough health for its hit points to upload. */
        boolean isHealthLossSatisfied();
        float getHealthLostSinceUpload();
        float getLastKnownMaxHealth();
        /** True if the seaborn fled since the last upload (faster upload). */
        boolean hasFledSinceUpload();
        int getLifetimeTicks();

        /** Considers this individual as a legacy (old-save) candidate. */
        void considerLegacyCandidate(boolean inheritanceEnabled);

        /**
         * Applies an already built snapshot of hit and witness points directly,
                 * optionally capped.
         */
    void initializeSnapshot(boolean loadedFromDisk, boolean legacyOneLayer, Map<ResourceKey<DamageType>, Double> hit, Map<ResourceKey<DamageType>, Double> witness);
        /**
         * True once initializeSnapshot has applied points, so a snapshot is not applied twice.
         */
        boolean hasSnapshot();
    /**
     * Clears this individual's adaptation.
     */
    void resetAdaptation();
    /** True once this individual is the grace-period legacy fallback. */
        boolean isLegacyGranted();
        /** True once this individual may no longer witness or receive normal additions. */
        boolean isLegacyCapped();
        /** Copies the species population memory into this individual. */
        void inheritGlobal(Map<ResourceKey<DamageType>, Double> global);
    /**
     * saveNBT and loadNBT must write and read the same keys, or points are lost across a reload.
     */
    void saveNBT(CompoundTag tag);
    void loadNBT(CompoundTag tag);
}
