/*
 * Holds the built-in damage type id lists used as defaults for the trueDamageTypes and
 * magicDamageTypes config lists, together with the validator each element of those lists must
 * pass.
 */
package com.jaltarex.seabornadaptation.config;

import java.util.List;

public final class DamageTypeDefaults {
    /** True/void damage: out-of-world, suffocation, /kill, starvation, drying. */
    public static final List<String> TRUE = List.of(
            "minecraft:out_of_world", "minecraft:generic_kill", "minecraft:outside_border", "minecraft:generic",
            "minecraft:in_wall", "minecraft:starve", "minecraft:dry_out",
            "caerula_arbor:ocean_real", "caerula_arbor:inv_killer", "caerula_arbor:immortal_punishment",
            "caerula_arbor:sanity_break");
    /** Magic/elemental damage: fully adapts into a heal at the configured stack depth. */
    public static final List<String> MAGIC = List.of(
            "minecraft:magic", "minecraft:indirect_magic", "minecraft:sonic_boom", "minecraft:wither",
            "minecraft:dragon_breath", "minecraft:freeze", "minecraft:on_fire", "minecraft:bad_respawn_point",
            "minecraft:fireworks", "minecraft:fireball", "minecraft:hot_floor", "minecraft:in_fire",
            "minecraft:lava", "minecraft:lightning_bolt", "minecraft:player_explosion",
            "minecraft:unattributed_fireball", "minecraft:wither_skull",
            "caerula_arbor:ocean_wither", "caerula_arbor:warden_sonic", "caerula_arbor:isharmla_cursed",
            "caerula_arbor:hand_of_choker", "caerula_arbor:ocean_magic", "caerula_arbor:wipe_magic",
            "caerula_arbor:ishmael_magic", "caerula_arbor:boil_water", "caerula_arbor:hand_firework");
    private DamageTypeDefaults() {}
    /**
     * Accepts only non-blank strings. Null and non-String values fail the instanceof pattern, and
     * whitespace-only text is rejected. The namespace:path shape is not checked, so a bare
     * 'fireball' passes.
     */
    public static boolean isValidId(final Object value) { return value instanceof String text && !text.isBlank(); }
}
