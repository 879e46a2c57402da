package com.jaltarex.seabornadaptation.logic;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;

/**
 * Uniform damage-type key extraction from a damage source's type holder. A source whose
 * holder has no registry key returns null and callers must fall back.
 */
public final class DamageTypeKeys {

    private DamageTypeKeys() {}

    /** The source's damage-type key, or null when it has no registry reference (caller falls back). */
    public static ResourceKey<DamageType> keyOrNull(DamageSource source) {
        if (source == null) return null;
        // Empty when the holder is a direct value with no registry key.
        Optional<ResourceKey<DamageType>> key = source.m_269150_().m_203543_();
        return key.orElse(null);
    }
}
