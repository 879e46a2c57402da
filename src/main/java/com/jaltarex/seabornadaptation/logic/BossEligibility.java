/*
 * Identifies boss entity types by this mod's boss tag and holds the advancement and boss ids that
 * other code compares against. logicalKey folds endspeaker variants into one shared key, and
 * creditsOnAdvancement requires both tag membership and that key.
 */
package com.jaltarex.seabornadaptation.logic;

import com.jaltarex.seabornadaptation.SeabornAdaptation;

import java.util.Locale;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;

public final class BossEligibility {
    /**
     * AdaptationGate falls back to this id when its config value cannot be read yet.
     */
    public static final ResourceLocation UNLOCK_ADVANCEMENT =
            new ResourceLocation("caerula_arbor", "we_many_orienting");
    public static final ResourceLocation ENDSPEAKER_KILL_ADVANCEMENT =
            new ResourceLocation("caerula_arbor", "silent_interruption");
    public static final ResourceLocation ENDSPEAKER_KEY =
            new ResourceLocation("caerula_arbor", "endspeaker");

    private static final TagKey<EntityType<?>> BOSS_TAG = TagKey.m_203882_(
            Registries.f_256939_,
            new ResourceLocation(SeabornAdaptation.MOD_ID, "boss"));

    private BossEligibility() {}

    public static TagKey<EntityType<?>> bossTag() {
        return BOSS_TAG;
    }

    public static boolean isBoss(EntityType<?> type) {
        return type != null && type.m_204039_(BOSS_TAG);
    }

    public static boolean creditsOnAdvancement(EntityType<?> type) {
        return type != null && type.m_204039_(BOSS_TAG) && ENDSPEAKER_KEY.equals(logicalKey(type));
    }

    /**
     * Logical boss key for an entity type. Types whose path starts with {@code endspeaker_}
     * share one key: the path up to its last underscore. Other types use their own id.
     */
    public static ResourceLocation logicalKey(EntityType<?> type) {
        ResourceLocation id = EntityType.m_20613_(type);
        if (id == null) return new ResourceLocation(SeabornAdaptation.MOD_ID, "unknown_boss");
        String path = id.m_135815_();
        int underscore = path.lastIndexOf('_');
        // Only the last underscore segment is dropped: endspeaker_body becomes endspeaker, but
        // endspeaker_a_b becomes endspeaker_a, which then fails the ENDSPEAKER_KEY check.
        if (path.startsWith("endspeaker_") && underscore > 0) {
            return new ResourceLocation(id.m_135827_(), path.substring(0, underscore));
        }
        return id;
    }

    /**
     * Null maps to the empty string; Locale.ROOT keeps lowercasing independent of the server's
     * default locale.
     */
    public static String normalize(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }
}
