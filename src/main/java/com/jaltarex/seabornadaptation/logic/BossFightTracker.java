package com.jaltarex.seabornadaptation.logic;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * In-memory record of the damage types seen per boss fight, keyed by the boss's logical key.
 */
public final class BossFightTracker {

    /** boss key → set of damage-type ids recorded for it. */
    private static final Map<String, Set<String>> DAMAGE = new ConcurrentHashMap<>();

    private BossFightTracker() {}

    /** Records a damage type for the boss key. */
    public static void record(ResourceLocation bossKey, ResourceKey<DamageType> damageType) {
        if (bossKey == null || damageType == null) return;
        // Keys are stored as strings; the concurrent key set lets records for one boss be added
        // from several threads.
        DAMAGE.computeIfAbsent(bossKey.toString(), k -> ConcurrentHashMap.newKeySet())
                .add(damageType.m_135782_().toString());
    }

    /** Snapshot of the damage set; removes the fight from the tracker. */
    public static Set<String> drain(ResourceLocation bossKey) {
        if (bossKey == null) return Collections.emptySet();
        Set<String> set = DAMAGE.remove(bossKey.toString());
        // Copied so the caller's set is detached from the removed entry.
        return set == null ? Collections.emptySet() : new HashSet<>(set);
    }

    /** Read-only view of the damage set without removing it. */
    public static Set<String> peek(ResourceLocation bossKey) {
        if (bossKey == null) return Collections.emptySet();
        Set<String> set = DAMAGE.get(bossKey.toString());
        // The view is live: later records for this boss show through it.
        return set == null ? Collections.emptySet() : Collections.unmodifiableSet(set);
    }

    public static void clear(ResourceLocation bossKey) {
        if (bossKey == null) return;
        DAMAGE.remove(bossKey.toString());
    }

    /** Admin sweep. */
    public static void clearAll() {
        DAMAGE.clear();
    }
}
