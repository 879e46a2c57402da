package com.jaltarex.seabornadaptation.logic;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Entity eligibility for adaptation: membership in the configured entity tag is the
 * only criterion.
 *
 * <p>The tag id is read from config and cached; a changed config value takes effect
 * on the next check.
 */
public final class AdaptationEligibility {

    private static final ResourceLocation DEFAULT_TAG_ID =
            new ResourceLocation(SeabornAdaptation.MOD_ID, "seaborn");

    private static final TagKey<EntityType<?>> DEFAULT_TAG =
            TagKey.m_203882_(Registries.f_256939_, DEFAULT_TAG_ID);

    /** Cached raw string + resolved tag, refreshed when the config value changes. */
    private static volatile String cachedRaw;
    private static volatile ResourceLocation cachedId;
    /**
     * Starts at the default tag so a read before any refresh still has a usable tag.
     */
    private static volatile TagKey<EntityType<?>> cachedTag = DEFAULT_TAG;

    private AdaptationEligibility() {}

    /** True when the entity is in the configured adaptation tag. */
    public static boolean isAdaptive(Entity entity) {
        if (entity == null) return false;
        return entity.m_6095_().m_204039_(currentTag());
    }

    private static TagKey<EntityType<?>> currentTag() {
        String raw = AdaptationConfig.AFFECTED_ENTITY_TAG.get();
        // A null config value is treated as the default id, so the equals check below never sees
        // null.
        if (raw == null) raw = DEFAULT_TAG_ID.toString();
        // Double-checked: the unsynchronized read skips the lock on the common path; the second
        // check stops two threads from both rebuilding.
        if (!raw.equals(cachedRaw)) {
            synchronized (AdaptationEligibility.class) {
                if (!raw.equals(cachedRaw)) {
                    ResourceLocation id = ResourceLocation.m_135820_(raw);
                    if (id == null) {
                        SeabornAdaptation.LOGGER.warn("Invalid affectedEntityTag '{}'; falling back to {}.", raw, DEFAULT_TAG_ID);
                        id = DEFAULT_TAG_ID;
                    }
                    cachedId = id;
                    cachedTag = TagKey.m_203882_(Registries.f_256939_, id);
                    // Written last so a reader that sees the new raw string also sees the id and
                    // tag set above it.
                    cachedRaw = raw;
                }
            }
        }
        return cachedTag;
    }

    /** The currently configured tag id (for diagnostics/logging). */
    public static ResourceLocation currentTagId() {
        // Called for its side effect so cachedId reflects the current config before it is read.
        currentTag();
        return cachedId;
    }
}
