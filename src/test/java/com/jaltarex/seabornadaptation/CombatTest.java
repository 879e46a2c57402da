/*
 * Drives a running server through GameHarness to check the adaptation mechanics end to end,
 * grouped as jobs: recording hits, reducing damage by level, witnessing deaths, uploading pending
 * points into a species pool, inheriting that pool at spawn, fleeing, boss-kill layers, game-rule
 * tuning and the master switch. Most tests first log in a player holding the unlock advancement,
 * then seed a species pool, config values or game rules, spawn seaborn, hit them with damage
 * sources built from type ids and assert on the amount lost, the entity's AdaptationData or the
 * global pool. Several tests count exact ticks, so the order of hits, ticks and checks matters.
 */
package com.jaltarex.seabornadaptation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltarex.seabornadaptation.effect.ModMobEffects;
import com.jaltarex.seabornadaptation.logic.AdaptationMath;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;
import com.jaltarex.seabornadaptation.world.GlobalAdaptationManager;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

import standin.caerula.CaerulaArbor;

class CombatTest extends GameHarness {
    private static final String ARROW = "minecraft:arrow";
    /**
     * Expected losses multiply by KEPT once per level, so 10 damage at level 2 leaves 10 × 0.67 ×
     * 0.67 ≈ 4.489.
     */
    private static final double KEPT = 0.67; // the default 33 % reduction per level

    /** Gives the species a pool of points for a damage type; seaborn spawned afterwards inherit it. */
    private void pool(RegistryObject<EntityType<Mob>> kind, String damageType, int level) {
        // Adds the points AdaptationMath counts as the given level; a mob must be spawned after
        // this call to inherit them, which is why crawlerAt pools first.
        GlobalAdaptationManager.get(server).merge(kind.get(), type(damageType), AdaptationMath.pointsForLevel(level));
    }

    private Mob crawlerAt(String damageType, int level) {
        pool(CaerulaArbor.SEA_CRAWLER, damageType, level);
        return spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
    }

    /**
     * Reads m_21223_ before and after the call and returns the difference, so it captures the
     * reduced hit together with any minimum-damage raise, but not a heal that only lands on a
     * later tick.
     */
    private float lossFrom(Mob mob, DamageSource source, float amount) {
        float before = mob.m_21223_();
        mob.hurt(source, amount);
        return before - mob.m_21223_();
    }

    /**
     * Calm 5 plus adaptation time 10 puts a normal upload on the 15th tick after the last hit,
     * which the upload tests check by ticking 14 and then one more.
     */
    private void quickUploads() {
        gamerule("seabornAdaptationCalmTicks", 5);
        gamerule("seabornAdaptationTimeTicks", 10);
    }

    /**
     * Keys are damage-type keys and values are pooled points; a species with nothing pooled gives
     * an empty map.
     */
    private Map<?, Double> speciesPool(RegistryObject<EntityType<Mob>> kind) {
        return GlobalAdaptationManager.get(server).getAdaptations(kind.get());
    }

    // Job 1: hit recording

    @Test
    void aRepeatedReportTrueDamageAndAnUnkeyedTypeRecordNothing() {
        // Only the final pending map is asserted, so the six hits are judged together: across the
        // five arrow hits the arrow entry ends at exactly 2.0, and neither the generic hit nor the
        // hit with a directly held, keyless DamageType adds an entry.
        ServerPlayer player = unlockedPlayer();
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        Mob zombie = level.spawn(EntityType.ZOMBIE, 0, 64, 8);
        crawler.hurt(damage(ARROW, player), 1F);
        crawler.hurt(damage(ARROW, player), 1F);
        crawler.hurt(damage(ARROW, zombie), 1F);
        crawler.hurt(damage("minecraft:generic", player), 1F);
        crawler.hurt(new DamageSource(Holder.direct(new DamageType("x")), null, null), 1F);
        // editConfig ticks the server, so arrow already counts as true damage for the hit that
        // follows.
        editConfig("trueDamageTypes", "[\"minecraft:arrow\"]");
        crawler.hurt(damage(ARROW, player), 1F);
        assertEquals(Map.of(type(ARROW), 2.0), data(crawler).getPendingHitMap());
    }

    @Test
    void anAttackInterruptsTheUploadOfTheVictimAndOfAnAttackingSeaborn() {
        ServerPlayer player = unlockedPlayer();
        Mob victim = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        Mob attacker = spawn(CaerulaArbor.SEA_DRIFTER, 0, 8);
        victim.hurt(damage(ARROW, player), 1F);
        attacker.hurt(damage(ARROW, player), 1F);
        server.tick(5);
        assertEquals(5, data(attacker).getCalmTicks());
        Mob zombie = level.spawn(EntityType.ZOMBIE, 0, 64, 12);
        // The seaborn is the attacker here, not the victim; dealing damage is expected to reset
        // its own calm count too.
        zombie.hurt(damage("minecraft:mob_attack", attacker), 1F);
        // Even a hit of 0 damage is expected to reset the victim's count.
        victim.hurt(damage("minecraft:mob_attack", zombie), 0F);
        assertEquals(0, data(attacker).getCalmTicks());
        assertEquals(0, data(victim).getCalmTicks());
    }

    // Job 2: damage reduction

    @Test
    void aSeabornWithPointsForATypeTakesLessOfIt() {
        unlockedPlayer();
        Mob crawler = crawlerAt(ARROW, 2);
        // No attacker is needed: the reduction follows the damage type alone, and a type with no
        // pooled points, mob_attack here, passes through unchanged.
        assertEquals(10 * KEPT * KEPT, lossFrom(crawler, damage(ARROW, null), 10F), 1e-4);
        assertEquals(3F, lossFrom(crawler, damage("minecraft:mob_attack", null), 3F), 1e-4);
    }

    @Test
    void theLevelComesFromHitAndWitnessPointsAndStopsAtTheMaxLayersRule() {
        unlockedPlayer();
        // 39 pooled hit points plus one boss witness layer for arrow are expected to make level 3,
        // so 10 becomes 10 × 0.67³ ≈ 3.008.
        GlobalAdaptationManager.get(server).merge(CaerulaArbor.SEA_CRAWLER.get(), type(ARROW), 39);
        AdaptationUnlockState.get(server).addBossWitnessLayer(new ResourceLocation(ARROW), 4);
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        assertEquals(10 * Math.pow(KEPT, 3), lossFrom(crawler, damage(ARROW, null), 10F), 1e-4);
        gamerule("seabornAdaptationMaxLayers", 2);
        // The already spawned crawler picks up the lowered cap within 20 ticks, dropping it to
        // level 2.
        server.tick(20);
        assertEquals(10 * KEPT * KEPT, lossFrom(crawler, damage(ARROW, null), 10F), 1e-4);
    }

    @Test
    void physicalDamageStaysAtOneAndAReducedHitIsRaisedToMinDamageAfterHurt() {
        unlockedPlayer();
        // Both pools are filled before crawlerAt spawns the crawler, so it starts at level 12 for
        // magic and for arrow.
        pool(CaerulaArbor.SEA_CRAWLER, "minecraft:magic", 12);
        Mob crawler = crawlerAt(ARROW, 12);
        editConfig("minDamage", "0.0");
        // With minDamage 0 the physical arrow hit loses exactly 1 instead of 10 × 0.67¹² ≈ 0.0818,
        // while magic is left at 0.0818.
        assertEquals(1F, lossFrom(crawler, damage(ARROW, null), 10F), 1e-4);
        assertEquals(10 * Math.pow(KEPT, 12), lossFrom(crawler, damage("minecraft:magic", null), 10F), 1e-4);
        editConfig("minDamage", "2.0");
        // Raising minDamage to 2 lifts the reduced magic hit from 0.0818 to 2.
        assertEquals(2F, lossFrom(crawler, damage("minecraft:magic", null), 10F), 1e-4);
        // A 1.5 hit is below minDamage 2, so it is not raised; it loses only 1.5 × 0.67¹² ≈
        // 0.0123.
        assertEquals(1.5 * Math.pow(KEPT, 12), lossFrom(crawler, damage("minecraft:magic", null), 1.5F), 1e-4);
    }

    @Test
    void magicTypesAtLevelTenHealHalfTheIncomingAmountAfterTheHit() {
        unlockedPlayer();
        // The list names only minecraft:magic, yet fireball and tide_lash are expected to heal as
        // well, while arrow is not.
        editConfig("magicDamageTypes", "[\"minecraft:magic\"]");
        Map<String, Boolean> heals = Map.of("minecraft:magic", true, "minecraft:fireball", true,
                "caerula_arbor:tide_lash", true, ARROW, false);
        heals.forEach((id, heal) -> pool(CaerulaArbor.SEA_CRAWLER, id, 10));
        pool(CaerulaArbor.SEA_CRAWLER, "caerula_arbor:ocean_magic", 9);
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        // Map.of has no fixed iteration order, so each entry resets to 10 before its hit to keep
        // the checks independent.
        heals.forEach((id, heal) -> {
            crawler.setHealth(10F);
            crawler.hurt(damage(id, null), 8F);
            // Right after the 8-point hit every type has lost 1, so any heal does not come within
            // the hurt call.
            assertEquals(9F, crawler.m_21223_(), 1e-4, id);
            server.tickServer();
            // One tick later the healing types are at 13, that is 9 plus half of the 8 incoming.
            assertEquals(heal ? 13F : 9F, crawler.m_21223_(), 1e-4, id);
        });
        crawler.setHealth(10F);
        // Level 9 is one short of 10, so ocean_magic is not expected to heal even after the tick.
        crawler.hurt(damage("caerula_arbor:ocean_magic", null), 8F);
        server.tickServer();
        assertEquals(9F, crawler.m_21223_(), 1e-4);
    }

    @Test
    void theOceansprKillerInEitherHandHalvesTheReduction() {
        ServerPlayer player = unlockedPlayer();
        Mob crawler = crawlerAt(ARROW, 2);
        ItemStack sword = new ItemStack(new Item(new Item.Properties()));
        sword.enchant(CaerulaArbor.OCEANOSPR_KILLER.get(), 1);
        // The enchantment halves the amount removed, not the damage: 10 − (10 − 4.489) × 0.5 ≈
        // 7.245.
        double halved = 10 - (10 - 10 * KEPT * KEPT) * 0.5;
        for (InteractionHand hand : InteractionHand.values()) {
            player.setItemInHand(hand, sword);
            assertEquals(halved, lossFrom(crawler, damage(ARROW, player), 10F), 1e-4, hand.name());
            player.setItemInHand(hand, ItemStack.EMPTY);
            server.tickServer();
        }
    }

    // Job 3: witnessed death

    @Test
    void kinNearADeathGainAPendingWitnessPointForTheKillingType() {
        ServerPlayer player = unlockedPlayer();
        Mob victim = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        Mob kin = spawn(CaerulaArbor.SEA_CRAWLER, 20, 5);
        Mob farKin = spawn(CaerulaArbor.SEA_CRAWLER, 40, 5);
        Mob other = spawn(CaerulaArbor.SEA_DRIFTER, 3, 5);
        // The victim is at (0, 5); same-species kin 20 blocks off gains a witness point, kin 40
        // blocks off does not, and a drifter only 3 blocks off gets nothing because it is another
        // species.
        victim.hurt(damage(ARROW, player), 50F);
        assertEquals(Map.of(type(ARROW), 1.0), data(kin).getPendingWitnessMap());
        assertTrue(data(farKin).getPendingWitnessMap().isEmpty());
        assertTrue(data(other).getPendingWitnessMap().isEmpty());
    }

    @Test
    void bossesWitnessFromTheBossRadiusAndTheCapLimitsWitnesses() {
        ServerPlayer player = unlockedPlayer();
        Mob tyrant = spawn(CaerulaArbor.TIDE_TYRANT, 0, 5);
        Mob bossKin = spawn(CaerulaArbor.TIDE_TYRANT, 50, 5);
        Mob farBoss = spawn(CaerulaArbor.TIDE_TYRANT, 80, 5);
        // For a boss death the reach is wider: a tyrant 50 blocks away witnesses, one 80 blocks
        // away does not.
        tyrant.hurt(damage(ARROW, player), 500F);
        assertEquals(Map.of(type(ARROW), 1.0), data(bossKin).getPendingWitnessMap());
        assertTrue(data(farBoss).getPendingWitnessMap().isEmpty());

        editConfig("maxWitnessesPerDeath", "1");
        Mob victim = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        List<Mob> kin = List.of(spawn(CaerulaArbor.SEA_CRAWLER, 5, 5), spawn(CaerulaArbor.SEA_CRAWLER, 10, 5));
        victim.hurt(damage(ARROW, player), 50F);
        // Two kin stand within reach, but with the cap at 1 exactly one of them gets a point;
        // which one is not checked.
        assertEquals(1, kin.stream().filter(mob -> !data(mob).getPendingWitnessMap().isEmpty()).count());
    }

    // Job 4: upload

    @Test
    void aCalmSeabornUploadsItsPendingPointsToItsSpeciesAndTricklesToTheOthers() {
        ServerPlayer player = unlockedPlayer();
        quickUploads();
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        crawler.hurt(damage(ARROW, player), 1F);
        spawn(CaerulaArbor.SEA_CRAWLER, 5, 5).hurt(damage("minecraft:trident", player), 50F);
        // After 14 ticks the crawler has been calm for 14, but nothing is pooled yet.
        server.tick(14);
        assertEquals(14, data(crawler).getCalmTicks());
        assertTrue(speciesPool(CaerulaArbor.SEA_CRAWLER).isEmpty());
        server.tickServer();
        // On the 15th tick the arrow hit and the trident death land in the crawler pool at 1.0
        // each, and the crawler's pending hits are cleared.
        assertEquals(Map.of(type(ARROW), 1.0, type("minecraft:trident"), 1.0), speciesPool(CaerulaArbor.SEA_CRAWLER));
        assertTrue(data(crawler).getPendingHitMap().isEmpty());
        for (var other : List.of(CaerulaArbor.SEA_DRIFTER, CaerulaArbor.TIDE_TYRANT, CaerulaArbor.ENDSPEAKER_2)) {
            // Each of the three other species checked receives a tenth of each uploaded point,
            // while zombie receives nothing.
            assertEquals(Map.of(type(ARROW), 0.1, type("minecraft:trident"), 0.1), speciesPool(other));
        }
        assertTrue(GlobalAdaptationManager.get(server).getAdaptations(EntityType.ZOMBIE).isEmpty());
    }

    @Test
    void aHitRestartsTheCountAFledSeabornAndABossWaitTheirOwnTime() {
        ServerPlayer player = unlockedPlayer();
        quickUploads();
        editConfig("uploadTicksAfterFlee", "3");
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        crawler.hurt(damage(ARROW, player), 1F);
        // The second hit after 10 calm ticks restarts the count, so the upload waits 15 ticks from
        // that hit and carries both points.
        server.tick(10);
        crawler.hurt(damage(ARROW, player), 1F);
        server.tick(14);
        assertTrue(speciesPool(CaerulaArbor.SEA_CRAWLER).isEmpty());
        server.tickServer();
        assertEquals(Map.of(type(ARROW), 2.0), speciesPool(CaerulaArbor.SEA_CRAWLER));

        gamerule("seabornAdaptationFleeChance", 100);
        Mob drifter = spawn(CaerulaArbor.SEA_DRIFTER, 0, 5);
        drifter.hurt(damage("minecraft:thrown", player), 25F);
        assertTrue(data(drifter).hasFledSinceUpload());
        // A fled seaborn waits calm 5 plus uploadTicksAfterFlee 3, so it uploads on the 8th tick
        // instead of the 15th.
        server.tick(7);
        // containsKey is used rather than isEmpty because the crawler's earlier upload already
        // trickled arrow points into this pool.
        assertFalse(speciesPool(CaerulaArbor.SEA_DRIFTER).containsKey(type("minecraft:thrown")));
        server.tickServer();
        assertEquals(1.0, speciesPool(CaerulaArbor.SEA_DRIFTER).get(type("minecraft:thrown")), 1e-9);

        Mob tyrant = spawn(CaerulaArbor.TIDE_TYRANT, 0, 5);
        tyrant.hurt(damage("minecraft:trident", player), 1F);
        // A boss uploads on the 5th tick, the calm ticks alone, without the adaptation time.
        server.tick(4);
        assertFalse(speciesPool(CaerulaArbor.TIDE_TYRANT).containsKey(type("minecraft:trident")));
        server.tickServer();
        assertEquals(1.0, speciesPool(CaerulaArbor.TIDE_TYRANT).get(type("minecraft:trident")), 1e-9);
    }

    // Job 5: inheritance

    @Test
    void aSeabornSpawnedAfterAnUploadStartsWithTheSpeciesPointsAndBossLayers() {
        ServerPlayer player = unlockedPlayer();
        quickUploads();
        editConfig("perHitAdaptation", "10.0");
        AdaptationUnlockState.get(server).addBossWitnessLayer(new ResourceLocation("minecraft:trident"), 4);
        Mob elder = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        elder.hurt(damage(ARROW, player), 1F);
        server.tick(15);
        Mob young = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        // perHitAdaptation 10 makes the single hit worth 10 points, and the boss layer shows up as
        // 1.0 witness point for trident.
        assertEquals(10.0, data(young).getHitPoints(type(ARROW)));
        assertEquals(1.0, data(young).getWitnessPoints(type("minecraft:trident")));
        // The young crawler is one level in, 10 × 0.67 = 6.7, while the elder still takes the full
        // 10 because it keeps the snapshot from its own spawn.
        assertEquals(10 * KEPT, lossFrom(young, damage(ARROW, null), 10F), 1e-4);
        assertEquals(10F, lossFrom(elder, damage(ARROW, null), 10F), 1e-4);
    }

    @Test
    void aSeabornLoadedWithoutASnapshotGetsAtMostOneLevelWhileTheLegacyRuleIsOn() throws Exception {
        unlockedPlayer();
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        Mob drifter = spawn(CaerulaArbor.SEA_DRIFTER, 0, 5);
        // Pooled after both spawns, so neither starts with these points; only the restart without
        // saved data can give them any.
        pool(CaerulaArbor.SEA_CRAWLER, ARROW, 3);
        restartWithoutAdaptationData();
        // The crawler pool holds three levels, but the reloaded crawler gets just one, shown as 10
        // hit points.
        assertEquals(10.0, hitPoints(crawler));
        assertEquals(0.0, hitPoints(drifter));
        pool(CaerulaArbor.SEA_DRIFTER, ARROW, 2);
        // The drifter, loaded with an empty pool, gets its one level on a later tick once its
        // species pool has points.
        server.tickServer();
        assertEquals(10.0, hitPoints(drifter));

        gamerule("seabornAdaptationLegacyGrant", false);
        restartWithoutAdaptationData();
        assertEquals(0.0, hitPoints(crawler));
    }

    private void restartWithoutAdaptationData() throws IOException {
        server.stop();
        Path file = worldDir.resolve("entities.dat");
        CompoundTag root = NbtIo.read(file);
        // Replacing every entity's ForgeCaps with an empty compound removes the saved
        // AdaptationData, which AdaptationProvider stores there, while the entities themselves
        // survive.
        root.m_128437_("Entities", 10).forEach(tag -> ((CompoundTag) tag).m_128365_("ForgeCaps", new CompoundTag()));
        NbtIo.write(root, file);
        startServer();
    }

    private double hitPoints(Mob before) {
        // The object from before the restart belongs to the stopped world, so the entity is looked
        // up again in the new level by the id it carried.
        return data((Mob) level.getEntity(before.m_20148_())).getHitPoints(type(ARROW));
    }

    // Job 6: flee

    @Test
    void aHurtSeabornFleesFromTheNearestPlayer() {
        ServerPlayer player = unlockedPlayer();
        gamerule("seabornAdaptationFleeChance", 100);
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 5, 0);
        crawler.m_6710_(player);
        crawler.hurt(damage(ARROW, player), 15F);
        assertNotNull(crawler.getEffect(ModMobEffects.FLEE.get()));
        // The flee effect raises the attribute by a quarter, 0.25 × 1.25 = 0.3125, and the target
        // set just before is dropped.
        assertEquals(0.25 * 1.25, crawler.getAttributeValue(Attributes.f_22279_), 1e-9);
        assertNull(crawler.m_5448_());
        // The destination is 12 blocks further along x from the crawler's start at x 5.
        assertEquals(0, crawler.m_21573_().getDestination().m_82554_(new Vec3(17, 64, 0)), 1e-6);
        server.tick(10);
        assertEquals(0, crawler.m_21573_().getDestination().m_82554_(new Vec3(17, 64, 0)), 1e-6);
        server.tick(10);
        Vec3 from = crawler.m_20182_();
        server.tickServer();
        // The destination holds through 20 ticks and is recomputed on the 21st, again 12 blocks
        // along x from where the crawler then stands.
        assertEquals(0, crawler.m_21573_().getDestination().m_82554_(from.add(12, 0, 0)), 1e-6);
    }

    @Test
    void theFlightEndsWhenItsTimeRunsOutOrHealthIsBackToHalf() {
        ServerPlayer player = unlockedPlayer();
        gamerule("seabornAdaptationFleeChance", 100);
        gamerule("seabornAdaptationFleeDurationTicks", 20);
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 5, 0);
        crawler.hurt(damage(ARROW, player), 15F);
        // With a 20-tick duration, 60 ticks are enough for the flight to end, leaving no
        // destination and the attribute back at 0.25.
        server.tick(60);
        assertNull(crawler.m_21573_().getDestination());
        assertEquals(0.25, crawler.getAttributeValue(Attributes.f_22279_), 1e-9);

        gamerule("seabornAdaptationFleeDurationTicks", 1200);
        Mob drifter = spawn(CaerulaArbor.SEA_DRIFTER, 5, 0);
        drifter.hurt(damage(ARROW, player), 25F);
        server.tick(5);
        drifter.setHealth(15F);
        // Health set to 15 ends the flight on the very next tick, long before the 1200-tick
        // duration.
        server.tickServer();
        assertNull(drifter.getEffect(ModMobEffects.FLEE.get()));
    }

    @Test
    void bossesNeverFleeAndWitnessesFleeFromTheDeathAwayFromPlayersThenTowardAllies() {
        ServerPlayer player = unlockedPlayer();
        gamerule("seabornAdaptationFleeChance", 100);
        gamerule("seabornAdaptationFleeHealth", 1000);
        Mob tyrant = spawn(CaerulaArbor.TIDE_TYRANT, 5, 0);
        // A boss never flees, even with flee chance 100 and the flee health rule at 1000.
        tyrant.hurt(damage(ARROW, player), 15F);
        assertNull(tyrant.getEffect(ModMobEffects.FLEE.get()));

        player.setPos(200, 64, 200);
        Mob victim = spawn(CaerulaArbor.SEA_CRAWLER, 0, 0);
        Mob witness = spawn(CaerulaArbor.SEA_CRAWLER, 5, 0);
        victim.hurt(damage(ARROW, null), 50F);
        // The player is moved far away and the kill has no attacker, so the witness flees from the
        // death spot: 12 blocks beyond its own x of 5.
        assertEquals(0, witness.m_21573_().getDestination().m_82554_(new Vec3(17, 64, 0)), 1e-6);

        Mob loner = spawn(CaerulaArbor.SEA_DRIFTER, -100, 0);
        spawn(CaerulaArbor.SEA_DRIFTER, -100, 12);
        spawn(CaerulaArbor.SEA_DRIFTER, -106, 10);
        loner.hurt(damage("minecraft:magic", null), 1F);
        // With no player around, the hurt loner is expected to head for (−100, 64, 12), 12 blocks
        // off and the spot of one of its two allies.
        assertEquals(0, loner.m_21573_().getDestination().m_82554_(new Vec3(-100, 64, 12)), 1e-6);
    }

    // Job 7: boss kill

    @Test
    void aBossKillGrantsOneWitnessLayerPerTypeOnceUpToTheCapAndAnEndspeakerOnlyThroughItsAdvancement() {
        ServerPlayer player = unlockedPlayer();
        editConfig("maxBossWitnessLayers", "1");
        Mob tyrant = spawn(CaerulaArbor.TIDE_TYRANT, 0, 5);
        // The tyrant is hurt by two types before it dies, and each type that hurt it earns a
        // layer, not only the killing blow.
        tyrant.hurt(damage("minecraft:trident", player), 10F);
        tyrant.hurt(damage(ARROW, player), 500F);
        AdaptationUnlockState state = AdaptationUnlockState.get(server);
        assertTrue(state.isBossDefeated(new ResourceLocation("caerula_arbor:tide_tyrant")));
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        assertEquals(Map.of(type(ARROW), 1.0, type("minecraft:trident"), 1.0), data(crawler).getWitnessPointMap());
        // A second tyrant kill adds no magic layer, since tide_tyrant already counts as defeated.
        spawn(CaerulaArbor.TIDE_TYRANT, 0, 5).hurt(damage("minecraft:magic", player), 500F);
        assertEquals(0, state.bossWitnessLayers(new ResourceLocation("minecraft:magic")));

        Mob endspeaker = spawn(CaerulaArbor.ENDSPEAKER_1, 0, 5);
        endspeaker.hurt(damage(ARROW, player), 300F);
        endspeaker.hurt(damage("minecraft:magic", player), 300F);
        ResourceLocation endspeakerKey = new ResourceLocation("caerula_arbor:endspeaker");
        // Hits on an Endspeaker grant nothing by themselves; the layers and the defeat only come
        // with the silent_interruption advancement.
        assertFalse(state.isBossDefeated(endspeakerKey));
        assertEquals(0, state.bossWitnessLayers(new ResourceLocation("minecraft:magic")));
        player.awardAdvancement(new ResourceLocation("caerula_arbor", "silent_interruption"));
        // Arrow stays at 1 although both bosses were hurt by it, because maxBossWitnessLayers is
        // 1.
        assertEquals(1, state.bossWitnessLayers(new ResourceLocation(ARROW)));
        assertEquals(1, state.bossWitnessLayers(new ResourceLocation("minecraft:magic")));
        assertTrue(state.isBossDefeated(endspeakerKey));
    }

    // Job 8: game-rule tuning

    @Test
    void aChangedReductionRuleTakesEffectWithinTwentyTicks() {
        unlockedPlayer();
        pool(CaerulaArbor.SEA_CRAWLER, "minecraft:magic", 2);
        Mob crawler = crawlerAt(ARROW, 2);
        gamerule("seabornAdaptationPhysicalReduction", 50);
        gamerule("seabornAdaptationMagicReduction", 10);
        server.tick(20);
        // With reduction at 50 % per level the level-2 arrow hit becomes 10 × 0.5 × 0.5 = 2.5, and
        // with 10 % the level-2 magic hit becomes 10 × 0.9 × 0.9 = 8.1.
        assertEquals(2.5F, lossFrom(crawler, damage(ARROW, null), 10F), 1e-4);
        assertEquals(8.1F, lossFrom(crawler, damage("minecraft:magic", null), 10F), 1e-4);
    }

    // Job 9: the master switch

    @Test
    void withAdaptationDisabledNothingIsRecordedReducedOrUploaded() {
        ServerPlayer player = unlockedPlayer();
        quickUploads();
        Mob crawler = crawlerAt(ARROW, 2);
        crawler.hurt(damage("minecraft:trident", player), 1F);
        gamerule("seabornAdaptationEnabled", false);
        // The switch takes effect at once, with no tick: the level-2 arrow hit passes in full.
        assertEquals(10F, lossFrom(crawler, damage(ARROW, player), 10F));
        // The pending trident point recorded before the switch stays, and the arrow hit adds none.
        assertEquals(Map.of(type("minecraft:trident"), 1.0), data(crawler).getPendingHitMap());
        // 30 ticks is twice the 15-tick upload time, yet nothing reaches the pool.
        server.tick(30);
        assertFalse(speciesPool(CaerulaArbor.SEA_CRAWLER).containsKey(type("minecraft:trident")));
    }
}
