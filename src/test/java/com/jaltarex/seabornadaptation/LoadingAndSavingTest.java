/*
 * Checks what loading the mod leaves behind and what a restart keeps. One test compares registered
 * content, the exact set of game rules with their defaults, a config default and the init log
 * line; another reads the config values the mod put in place of the harness's old-layout file and
 * shows that a config edit changes DamageClassifier. The last two save and restart the world: an
 * entity's pending hits come back through its capability, species pools, unlock and boss state
 * come back from saved data, and the same files marked with DataVersion 3 are expected to load as
 * empty.
 */
package com.jaltarex.seabornadaptation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.logic.DamageClassifier;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;
import com.jaltarex.seabornadaptation.world.GlobalAdaptationManager;

import java.nio.file.Files;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;

import org.junit.jupiter.api.Test;

import standin.caerula.CaerulaArbor;

class LoadingAndSavingTest extends GameHarness {
    private static final ResourceLocation TIDE_TYRANT = new ResourceLocation("caerula_arbor", "tide_tyrant");

    @Test
    void modLoadingRegistersItemEffectRulesAndConfig() throws Exception {
        // The observer item stacks only to 1.
        assertEquals(1, BuiltInRegistries.ITEM.m_7745_(new ResourceLocation("seaborn_adaptation", "adaptation_observer")).getMaxStackSize());
        assertTrue(BuiltInRegistries.MOB_EFFECT.m_7745_(new ResourceLocation("seaborn_adaptation", "flee")) != null);
        Map<String, String> defaults = Map.ofEntries(Map.entry("seabornAdaptationEnabled", "true"),
                Map.entry("seabornAdaptationTimeTicks", "2000"), Map.entry("seabornAdaptationRequiresOutOfCombat", "true"),
                Map.entry("seabornAdaptationRequiresAdvancement", "true"), Map.entry("seabornAdaptationFleeChance", "10"),
                Map.entry("seabornAdaptationFleeDurationTicks", "1200"), Map.entry("seabornAdaptationFleeHealth", "10"),
                Map.entry("seabornAdaptationPhysicalReduction", "33"), Map.entry("seabornAdaptationMagicReduction", "33"),
                Map.entry("seabornAdaptationMaxLayers", "24"), Map.entry("seabornAdaptationCalmTicks", "400"),
                Map.entry("seabornAdaptationLegacyGrant", "true"));
        // keySet equality checks that exactly these twelve rules are registered, no more.
        assertEquals(defaults.keySet(), GameRules.keys().keySet());
        // Each default is compared as the serialized string of the rule's value on the live
        // server.
        defaults.forEach((name, value) -> assertEquals(value, server.m_129900_().m_46170_(GameRules.keys().get(name)).serialize(), name));
        assertEquals(32.0, AdaptationConfig.SCAN_RADIUS.get());
        assertTrue(Files.readString(GAME_DIR.resolve("test.log")).contains(
                "seaborn_adaptation version=0.13.0 mechanism=species-pool-upload-trickle-0.13 initialized"));
    }

    @Test
    void oldConfigIsMigratedOnLoadingAndEditsTakeEffectOnReloading() {
        // The harness wrote 1000.0, 10248 and a magic list without fireball; loading is expected
        // to replace all three.
        assertEquals(1_500_000.0, AdaptationConfig.MAX_ADAPTATION.get());
        assertEquals(3250, AdaptationConfig.LEGACY_GRACE_TICKS.get());
        assertTrue(AdaptationConfig.MAGIC_DAMAGE_TYPES.get().contains("minecraft:fireball"));

        assertEquals(DamageClassifier.Kind.PHYSICAL, DamageClassifier.classify(type("minecraft:arrow")));
        // editConfig ticks the server, and that one reload turns arrow from PHYSICAL into TRUE.
        editConfig("trueDamageTypes", "[\"minecraft:generic\", \"minecraft:arrow\"]");
        assertEquals(DamageClassifier.Kind.TRUE, DamageClassifier.classify(type("minecraft:arrow")));
    }

    @Test
    void pendingPointsOfASeabornSurviveARestart() throws Exception {
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        // A 2-point hit records 1.0, one point per hit rather than per damage.
        crawler.hurt(damage("minecraft:player_attack", unlockedPlayer()), 2F);
        restart();
        // The reloaded entity is a new object, found again by the old one's id.
        Mob loaded = (Mob) level.getEntity(crawler.m_20148_());
        assertEquals(Map.of(type("minecraft:player_attack"), 1.0), data(loaded).getPendingHitMap());
    }

    @Test
    void speciesPoolsUnlockAndBossStateSurviveARestartButNotAnOldDataVersion() throws Exception {
        unlockedPlayer();
        GlobalAdaptationManager.get(server).merge(CaerulaArbor.SEA_CRAWLER.get(), type("minecraft:arrow"), 15.0);
        AdaptationUnlockState state = AdaptationUnlockState.get(server);
        // One call gives one layer, read back as 1 after the restart.
        state.addBossWitnessLayer(new ResourceLocation("minecraft:arrow"), 4);
        state.markBossDefeated(TIDE_TYRANT);

        restart();
        assertEquals(Map.of(type("minecraft:arrow"), 15.0), GlobalAdaptationManager.get(server).getAdaptations(CaerulaArbor.SEA_CRAWLER.get()));
        state = AdaptationUnlockState.get(server);
        // The unlock comes from the advancement given by unlockedPlayer and survives the restart
        // as saved state.
        assertTrue(state.isUnlocked());
        assertTrue(state.isBossDefeated(TIDE_TYRANT));
        assertEquals(1, state.bossWitnessLayers(new ResourceLocation("minecraft:arrow")));

        server.stop();
        for (String name : new String[] {"seaborn_adaptation_population_adaptations", "seaborn_adaptation_unlock_state"}) {
            CompoundTag root = NbtIo.read(level.m_8895_().file(name));
            // Both saved-data files get DataVersion 3 under their data tag while the server is
            // stopped, and on the next start they are expected to be dropped: empty pool, locked,
            // no boss defeated.
            root.m_128469_("data").m_128405_("DataVersion", 3);
            NbtIo.write(root, level.m_8895_().file(name));
        }
        startServer();
        assertTrue(GlobalAdaptationManager.get(server).getAdaptations(CaerulaArbor.SEA_CRAWLER.get()).isEmpty());
        assertFalse(AdaptationUnlockState.get(server).isUnlocked());
        assertFalse(AdaptationUnlockState.get(server).isBossDefeated(TIDE_TYRANT));
    }
}
