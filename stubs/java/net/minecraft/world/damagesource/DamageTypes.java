// Stand-in for Minecraft 1.20.1 (not the real game): vanilla's damage types; mods' come from data/<ns>/damage_type/*.json.
package net.minecraft.world.damagesource;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private static final List<String> VANILLA = List.of("in_fire", "lightning_bolt", "on_fire", "lava", "hot_floor",
            "in_wall", "cramming", "drown", "starve", "cactus", "fall", "fly_into_wall", "out_of_world", "generic",
            "magic", "wither", "dragon_breath", "dry_out", "sweet_berry_bush", "freeze", "stalagmite", "falling_block",
            "falling_anvil", "falling_stalactite", "sting", "mob_attack", "mob_attack_no_aggro", "player_attack", "arrow",
            "trident", "mob_projectile", "fireworks", "fireball", "unattributed_fireball", "wither_skull", "thrown",
            "indirect_magic", "thorns", "explosion", "player_explosion", "sonic_boom", "bad_respawn_point",
            "outside_border", "generic_kill");

    private DamageTypes() {}

    public static void bootstrap(Registry<DamageType> registry) {
        // Each msgId here is the id's path, whereas vanilla gives most types a different msgId
        // (in_fire has inFire) and also sets scaling and exhaustion.
        VANILLA.forEach(name -> registry.register(new ResourceLocation("minecraft", name), new DamageType(name)));
    }
}
