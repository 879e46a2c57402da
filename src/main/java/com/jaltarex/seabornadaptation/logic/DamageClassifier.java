package com.jaltarex.seabornadaptation.logic;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.config.DamageTypeDefaults;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Classifies a damage type as PHYSICAL, MAGIC or TRUE, driven by the configured id lists
 * (or their defaults before config is loaded), the fireball id and a magic damage-type tag.
 * Classification is cached in-memory by damage-type id; the membership lists are re-read and
 * normalized only when their backing config values change, and the cache is dropped then too.
 */
public final class DamageClassifier {

    public enum Kind { PHYSICAL, MAGIC, TRUE }

    /** In-memory cache: damage-type id -> classified kind (built on first use, cleared on config change). */
    private static final Map<String, Kind> CACHE = new ConcurrentHashMap<>();

    /** Always classified as magic. */
    private static final String FIREBALL_ID = "minecraft:fireball";

    /** Damage types in this tag count as magic. */
    private static final TagKey<DamageType> CAERULA_MAGIC_TAG = TagKey.m_203882_(
            Registries.f_268580_, new ResourceLocation("caerula_arbor", "is_magic"));

    /** Hash of the raw config lists; the sets and the cache are rebuilt when it changes. */
    private static volatile int cachedHash = Integer.MIN_VALUE;

    /** Normalized (trimmed + lowercased) id sets, rebuilt only when the backing config changes. */
    private static volatile Set<String> trueIds = Collections.emptySet();
    private static volatile Set<String> magicIds = Collections.emptySet();

    private DamageClassifier() {}

    /**
     * Classify a damage type. Resolution is true → magic (list or tag) → physical; a null key is
     * physical. Results are cached per id until the config lists change.
     */
    public static Kind classify(ResourceKey<DamageType> key) {
        if (key == null) return Kind.PHYSICAL;
        String id = key.m_135782_().toString();
        refreshIfNeeded();
        // Lookup by the raw id string; config entries are lowercased, so a mixed-case id would not
        // match them.
        Kind cached = CACHE.get(id);
        if (cached != null) return cached;
        Kind kind;
        // True-damage ids win over the magic list and tag when an id is in both.
        if (trueIds.contains(id)) kind = Kind.TRUE;
        else if (magicIds.contains(id) || isMagicTagged(key)) kind = Kind.MAGIC;
        else kind = Kind.PHYSICAL; // default
        // A result computed without a server is cached too and persists until the config changes
        // or invalidate runs.
        CACHE.put(id, kind);
        return kind;
    }

    private static boolean isMagicTagged(ResourceKey<DamageType> key) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no running server the tag cannot be read, so only list membership can make a type
        // magic.
        if (server == null) return false;
        return server.m_206579_()
                .m_175515_(Registries.f_268580_)
                .m_203636_(key)
                .map(holder -> holder.m_203656_(CAERULA_MAGIC_TAG))
                .orElse(false);
    }

    /** Admin sweep: drop the cache so it is rebuilt on the next call (also done automatically on config change). */
    public static void invalidate() {
        CACHE.clear();
        // Resetting the hash forces the next refresh to rebuild the sets as well.
        cachedHash = Integer.MIN_VALUE;
    }

    /** Live normalized true-damage id set, using the same normalization classify() uses. */
    public static Set<String> trueIds() {
        refreshIfNeeded();
        return trueIds;
    }

    /** Live normalized magic id set, including the fireball id. */
    public static Set<String> magicIds() {
        refreshIfNeeded();
        return magicIds;
    }

    /**
     * Re-read the lists only when their backing config changes (hash of the raw lists changed).
     * On change the sets are re-normalized and the classification cache is dropped.
     */
    private static void refreshIfNeeded() {
        List<? extends String> rawTrue;
        List<? extends String> rawMagic;
        try {
            rawTrue = AdaptationConfig.TRUE_DAMAGE_TYPES.get();
            rawMagic = AdaptationConfig.MAGIC_DAMAGE_TYPES.get();
        } catch (IllegalStateException notLoadedYet) {
            // Config not loaded yet: use the defaults.
            rawTrue = DamageTypeDefaults.TRUE;
            rawMagic = DamageTypeDefaults.MAGIC;
        }
        // Only the combined hash is compared, so two different list pairs with equal hashes would
        // not trigger a rebuild.
        int hash = 31 * rawTrue.hashCode() + rawMagic.hashCode();
        if (hash == cachedHash) return;
        // Effective magic = config list + the fireball id.
        trueIds = normalize(rawTrue);
        Set<String> magic = new HashSet<>(normalize(rawMagic));
        // The fireball id is added after normalization and always counts as magic, whatever the
        // config says.
        magic.add(FIREBALL_ID);
        magicIds = Collections.unmodifiableSet(magic);
        CACHE.clear();
        cachedHash = hash;
        if (AdaptationConfigDebug.enabled()) {
            SeabornAdaptation.LOGGER.info("Damage classifier active: true={}, magic={}", trueIds, magicIds);
        }
    }

    /** Trim + lowercase a config list into an immutable set (null/blank entries skipped). */
    private static Set<String> normalize(List<? extends String> raw) {
        if (raw == null || raw.isEmpty()) return Collections.emptySet();
        Set<String> set = new HashSet<>();
        for (String s : raw) {
            if (s == null) continue;
            String id = s.trim().toLowerCase(Locale.ROOT);
            if (!id.isEmpty()) set.add(id);
        }
        return Collections.unmodifiableSet(set);
    }

    /** Lightweight debug-flag holder. */
    private static final class AdaptationConfigDebug {
        static boolean enabled() {
            // Before the config loads, debug logging is off.
            try { return AdaptationConfig.debug(); }
            catch (IllegalStateException notLoadedYet) { return false; }
        }
    }
}
