/*
 * Exercises the mod's player- and admin-facing behaviour through GameHarness: the unlock gate on
 * recording hits, the seabornadaptation commands, the adaptation observer item, its creative tab,
 * and the hostility goal given to non-seaborn units. Each test builds its state through server
 * logins, spawns, config edits and gamerules. Most tests then advance time with tick or tickServer
 * before asserting, because uploads and target changes are checked only after those ticks. The
 * console helper requires each command to succeed and returns its last reply. The observer helper
 * equips the item so that interactOn and useItem print their reports into the player's chat.
 */
package com.jaltarex.seabornadaptation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jaltarex.seabornadaptation.item.ModItems;
import com.jaltarex.seabornadaptation.logic.SeabornHostilityGoal;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;
import com.jaltarex.seabornadaptation.world.GlobalAdaptationManager;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.Scoreboard;

import org.junit.jupiter.api.Test;

import standin.caerula.CaerulaArbor;

/** The player's and the admin's jobs, each through the handlers the host reaches. */
class PlayerJobsTest extends GameHarness {
    /**
     * The advancement these tests award to unlock a world; a second test shows that another
     * advancement in the same namespace does not unlock it.
     */
    private static final ResourceLocation UNLOCK = new ResourceLocation("caerula_arbor", "we_many_orienting");

    /**
     * Puts a fresh observer in the main hand and returns the same player, so it can wrap login or
     * unlockedPlayer inline.
     */
    private ServerPlayer observer(ServerPlayer player) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ADAPTATION_OBSERVER.get()));
        return player;
    }

    /**
     * Fails the test, naming the command, unless the result is 1. It then returns the text of the
     * newest console message; an empty message list would throw on get(-1).
     */
    private String console(String command) {
        assertEquals(1, server.runCommand("seabornadaptation " + command), command);
        List<Component> replies = server.consoleMessages();
        return replies.get(replies.size() - 1).getString();
    }

    // --- 1. Unlock gate ---

    @Test
    void aLockedWorldRecordsNothingUntilAPlayerEarnsTheAdvancementAndStaysUnlocked() throws Exception {
        // The first hit lands before any player holds UNLOCK, so the pending map must stay empty.
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        ServerPlayer diver = server.login("Diver", 0);
        crawler.hurt(damage("minecraft:player_attack", diver), 2F);
        assertTrue(data(crawler).getPendingHitMap().isEmpty());

        diver.awardAdvancement(UNLOCK);
        crawler.hurt(damage("minecraft:player_attack", diver), 2F);
        // After the award, one 2-point hit is recorded as 1.0 pending point, not 2, so pending
        // points here count hits rather than damage.
        assertEquals(Map.of(type("minecraft:player_attack"), 1.0), data(crawler).getPendingHitMap());

        // Restarting checks that the unlock survives a reload, and that a hit with no attacking
        // player still records once the world is unlocked.
        restart();
        // The crawler is looked up again by the same id, because the instance from before the
        // restart is not reused.
        Mob loaded = (Mob) level.getEntity(crawler.m_20148_());
        loaded.hurt(damage("minecraft:arrow", null), 2F);
        assertEquals(1.0, data(loaded).getPendingHitMap().get(type("minecraft:arrow")));
    }

    @Test
    void onlyTheUnlockAdvancementUnlocksAndLoggingInWithItUnlocksAWorldAgain() {
        ServerPlayer diver = server.login("Diver", 0);
        diver.awardAdvancement(new ResourceLocation("caerula_arbor", "silent_interruption"));
        assertFalse(AdaptationUnlockState.get(server).isUnlocked());
        diver.awardAdvancement(UNLOCK);
        // Reset clears the unlock even though the diver still holds the advancement and is online.
        console("reset");
        assertFalse(AdaptationUnlockState.get(server).isUnlocked());

        server.logout(diver);
        // A player without the advancement leaves the world locked; only logging the diver back in
        // unlocks it again.
        server.login("Newcomer", 0);
        assertFalse(AdaptationUnlockState.get(server).isUnlocked());
        server.login("Diver", 0);
        assertTrue(AdaptationUnlockState.get(server).isUnlocked());
    }

    @Test
    void aBlankUnlockAdvancementSkipsTheGateAndTheObserverShowsNoLockedLine() {
        // An empty advancement id turns the gate off, so an arrow with no player counts straight
        // away.
        editConfig("unlockAdvancement", "\"\"");
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        crawler.hurt(damage("minecraft:arrow", null), 2F);
        assertEquals(Map.of(type("minecraft:arrow"), 1.0), data(crawler).getPendingHitMap());
        ServerPlayer diver = observer(server.login("Diver", 0));
        diver.interactOn(crawler);
        assertFalse(diver.chat().stream().anyMatch(line -> line.startsWith("Locked")), diver.chat().toString());
    }

    // --- 2. version ---

    @Test
    void versionReportsTheTuningToAnOpAndRefusesAPlayerWithoutPermission() {
        ServerPlayer op = server.login("Admin", 2);
        // Permission level 2 succeeds. The reply pins the mod version, the mechanism tag, the
        // layer cap of 24, the calm time of 400 ticks and the 33% per-level reductions.
        assertEquals(1, op.runCommand("seabornadaptation version"));
        assertEquals(List.of("深蓝之树：适应性进化 0.13.0 ｜ 机制 species-pool-upload-trickle-0.13 ｜ 层数上限 24 ｜ 脱战 400 tick"
                + " ｜ 物理/魔法每级减伤 33.0000% / 33.0000%"), op.chat());

        ServerPlayer guest = server.login("Guest", 1);
        // Level 1 is refused with result 0 and exactly one chat line, coloured red through
        // sendFailure.
        assertEquals(0, guest.runCommand("seabornadaptation version"));
        assertEquals(1, guest.chat().size());
        assertEquals(ChatFormatting.RED, ((MutableComponent) guest.messages().get(0).text()).getColor());
    }

    // --- 3. reset ---

    @Test
    void resetClearsPoolsBossAndUnlockProgressAndTheLoadedSeabornsData() {
        server.logout(unlockedPlayer());
        GlobalAdaptationManager pools = GlobalAdaptationManager.get(server);
        // Seeds all four kinds of state that reset must clear: a species pool, a defeated boss,
        // boss-witness layers and the pending hits of a loaded crawler.
        pools.merge(CaerulaArbor.SEA_CRAWLER.get(), type("minecraft:arrow"), 20.0);
        AdaptationUnlockState state = AdaptationUnlockState.get(server);
        state.markBossDefeated(new ResourceLocation("caerula_arbor", "tide_tyrant"));
        state.addBossWitnessLayer(new ResourceLocation("minecraft:arrow"), 4);
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        crawler.hurt(damage("minecraft:player_attack", null), 2F);

        String reply = console("reset");
        // The count of 1 in the reply is the single crawler spawned above.
        assertTrue(reply.startsWith("已重置所有物种适应池、Boss/解锁进度和已加载海嗣的待上传数据；已加载实体数：1。"), reply);
        assertTrue(pools.getAdaptations(CaerulaArbor.SEA_CRAWLER.get()).isEmpty());
        assertFalse(state.isUnlocked());
        assertFalse(state.isBossDefeated(new ResourceLocation("caerula_arbor", "tide_tyrant")));
        assertEquals(0, state.bossWitnessLayers(new ResourceLocation("minecraft:arrow")));
        assertTrue(data(crawler).getPendingHitMap().isEmpty());
        assertTrue(data(crawler).getHitPointMap().isEmpty());
    }

    // --- 4. layers, maxlayers, calmticks, reduction ---

    @Test
    void layersOnANonSeabornFails() {
        Mob zombie = level.spawn(EntityType.ZOMBIE, 0, 64, 5);
        // A zombie's id is rejected with result 0; the reply is the first console message because
        // nothing else was logged.
        assertEquals(0, server.runCommand("seabornadaptation layers " + zombie.m_20148_() + " minecraft:arrow 2"));
        assertEquals("目标不是海嗣。", server.consoleMessages().get(0).getString());
    }

    @Test
    void layersMaxLayersAndReductionStickAndActOnTheDamageOfASeabornSpawnedAfterwards() {
        unlockedPlayer();
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        console("layers " + crawler.m_20148_() + " minecraft:arrow 3");
        // A magic reduction of 150 is clamped to 100%, leaving 0% damage taken per level.
        assertEquals("魔法每级减伤已设为 100.0000%（每级承伤 0.0000%）", console("reduction magic 150"));
        console("reduction physical 20");
        console("maxlayers 2");
        server.tick(40);
        assertEquals("物理每级减伤：20.0000%；魔法每级减伤：100.0000%；层数上限：2", console("reduction"));

        Mob next = spawn(CaerulaArbor.SEA_CRAWLER, 0, 8);
        next.hurt(damage("minecraft:arrow", null), 10F);
        // The 3 arrow layers set earlier are capped at 2 by maxlayers. With 20% physical reduction
        // per level, a 10-damage arrow deals 10 × 0.8 × 0.8 = 6.4, so the fresh crawler keeps 13.6
        // of its 20 health.
        assertEquals(20F - 10F * 0.8F * 0.8F, next.m_21223_(), 1e-3);
    }

    @Test
    void calmTicksGovernUploadsAndVersionAndMinusOneRestoresTheConfigValue() {
        ServerPlayer diver = unlockedPlayer();
        gamerule("seabornAdaptationTimeTicks", 10);
        editConfig("uploadCalmTicks", "123");
        // The command value of 30 overrides both the config value of 123 and the gamerule of 10,
        // as the version line checked below confirms.
        assertEquals("脱战时间已设为 30 tick", console("calmticks 30"));
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        crawler.hurt(damage("minecraft:arrow", diver), 1F);
        // After 39 ticks the species pool is still empty; the single pending arrow point uploads
        // on the 40th tick.
        server.tick(39);
        assertTrue(GlobalAdaptationManager.get(server).getAdaptations(crawler.m_6095_()).isEmpty());
        server.tickServer();
        assertEquals(Map.of(type("minecraft:arrow"), 1.0), GlobalAdaptationManager.get(server).getAdaptations(crawler.m_6095_()));
        assertTrue(console("version").contains("脱战 30 tick"));

        // Passing -1 drops the override, and version reports the config value of 123 again.
        assertEquals("脱战时间已恢复为配置文件默认值：123 tick", console("calmticks -1"));
        assertTrue(console("version").contains("脱战 123 tick"));
    }

    // --- 5. Observer ---

    @Test
    void theObserverReportsASeabornInChat() {
        ServerPlayer diver = observer(unlockedPlayer());
        // Sets the species pool to 20 arrow points before spawning, so the new crawler starts at
        // level 2 for arrows.
        GlobalAdaptationManager.get(server).setSpeciesPoints(CaerulaArbor.SEA_CRAWLER.get(), type("minecraft:arrow"), 20.0);
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 5);
        crawler.hurt(damage("minecraft:player_attack", diver), 2F);

        diver.interactOn(crawler);
        // Health reads 18 after the 2-point hit. At the default 33% per level, level 2 takes 0.67
        // × 0.67 = 44.89%. The unuploaded player attack shows as 1.00 pending hit.
        assertEquals(List.of("== sea_crawler: 18.00 / 20.00 health ==",
                "Adaptation on | out of combat required on | upload time 2000 ticks",
                "Hit adaptation: yes (applied 20.00, pending 1.00 points)",
                "Waiting for upload:",
                "  minecraft:player_attack: hit 1.00, witness 0.00",
                "Upload: calm 0 / 2400 ticks | fled off",
                "Adapted damage:",
                "  minecraft:arrow: level 2 (20.00 points), takes 44.89%"), diver.chat());
    }

    @Test
    void theObserverShowsTheLockedAndBossLinesAndRejectsAMobThatIsNotASeaborn() {
        ServerPlayer diver = observer(server.login("Diver", 0));
        // Nobody here holds UNLOCK, so the boss report shows no hit adaptation and adds the Locked
        // and Boss lines.
        diver.interactOn(spawn(CaerulaArbor.TIDE_TYRANT, 0, 5));
        assertEquals(List.of("== tide_tyrant: 300.00 / 300.00 health ==",
                "Adaptation on | out of combat required on | upload time 2000 ticks",
                "Hit adaptation: no (applied 0.00, pending 0.00 points)",
                "Locked: no player of this world has earned the unlock advancement yet.",
                "Boss: instant upload on | witness radius 64.00 | max boss layers 4"), diver.chat());

        diver.messages().clear();
        // A non-seaborn gets a single red line naming its type.
        diver.interactOn(level.spawn(EntityType.ZOMBIE, 0, 64, -5));
        assertEquals(List.of("zombie is not a seaborn."), diver.chat());
        assertEquals(ChatFormatting.RED, ((MutableComponent) diver.messages().get(0).text()).getColor());
    }

    @Test
    void theObserverUsedInTheAirInspectsTheSeabornLookedAtWithinEightBlocks() {
        ServerPlayer diver = observer(unlockedPlayer());
        Mob near = spawn(CaerulaArbor.SEA_DRIFTER, 0, 6);
        Mob far = spawn(CaerulaArbor.SEA_CRAWLER, 12, 0);
        // Aims half a block above the drifter's position so the view ray meets its body.
        diver.lookAt(near.m_20182_().add(0, 0.5, 0));
        diver.useItem();
        assertEquals("== sea_drifter: 30.00 / 30.00 health ==", diver.chat().get(0));

        diver.messages().clear();
        diver.lookAt(far.m_20182_().add(0, 0.5, 0));
        // The crawler spawned 12 blocks along x lies beyond the eight-block reach, so a single
        // yellow action-bar message replaces the report.
        diver.useItem();
        assertEquals(1, diver.messages().size());
        ServerPlayer.Message line = diver.messages().get(0);
        assertTrue(line.actionBar());
        assertEquals("No seaborn in sight.", line.text().getString());
        assertEquals(ChatFormatting.YELLOW, ((MutableComponent) line.text()).getColor());
    }

    @Test
    void theObserverTooltipHasItsTwoLines() {
        assertEquals(List.of("Use on a seaborn to read its adaptation.",
                "Use in the air to inspect the seaborn you look at (8 blocks)."), observer(server.login("Diver", 0)).tooltip());
    }

    // --- 6. Creative tab ---

    @Test
    void theObserverIsInTheCaerulaItemsTabAndNoOther() {
        List<CreativeModeTab> tabs = List.of(CaerulaArbor.CAERULA_ITEMS.get(), CreativeModeTab.COMBAT,
                CreativeModeTab.TOOLS_AND_UTILITIES, CreativeModeTab.SPAWN_EGGS);
        // Counts the observer stacks in each tab; the result must be exactly one in the caerula
        // tab and none in the three vanilla tabs.
        assertEquals(List.of(1L, 0L, 0L, 0L), tabs.stream().map(tab -> tab.getDisplayItems().stream()
                .filter(stack -> stack.getItem() == ModItems.ADAPTATION_OBSERVER.get()).count()).toList());
    }

    // --- 7. Hostility compatibility ---

    private static long hostilityGoals(Mob mob) {
        // Counts the mob's registered goals whose m_26015_() is a SeabornHostilityGoal; the tests
        // use it to prove the goal is added once or not at all.
        return mob.f_21346_.m_148105_().stream().filter(goal -> goal.m_26015_() instanceof SeabornHostilityGoal).count();
    }

    @Test
    void anInquisitorGetsTheGoalOnceAndSwapsAnotherTargetForTheNearestSeabornWithin24Blocks() {
        Mob inquisitor = spawn(CaerulaArbor.INQUISITOR, 0, 0);
        assertEquals(1, hostilityGoals(inquisitor));
        Mob zombie = level.spawn(EntityType.ZOMBIE, 0, 64, 1);
        inquisitor.m_6710_(zombie);
        // A crawler 30 blocks away lies outside the 24-block range, so the zombie target is kept.
        spawn(CaerulaArbor.SEA_CRAWLER, 30, 0);
        server.tick(20);
        assertEquals(zombie, inquisitor.m_5448_());

        spawn(CaerulaArbor.SEA_CRAWLER, 20, 0);
        // The drifter is 10 blocks away and the second crawler 20, so the drifter is the nearest
        // seaborn and replaces the zombie. The goal count stays at 1 after further ticks.
        Mob nearest = spawn(CaerulaArbor.SEA_DRIFTER, 0, 10);
        server.tick(20);
        assertEquals(1, hostilityGoals(inquisitor));
        assertEquals(nearest, inquisitor.m_5448_());
    }

    @Test
    void aChitinGolemKeepsAPlayerOrSeabornTargetItHasAndLeavesATeamSharedWithIt() {
        Mob golem = spawn(CaerulaArbor.CHITIN_GOLEM, 0, 0);
        spawn(CaerulaArbor.SEA_CRAWLER, 0, 3);
        ServerPlayer diver = server.login("Diver", 0);
        // A player target is kept even with a crawler only 3 blocks away.
        golem.m_6710_(diver);
        server.tick(20);
        assertEquals(diver, golem.m_5448_());

        Mob far = spawn(CaerulaArbor.SEA_DRIFTER, 0, 20);
        golem.m_6710_(far);
        Scoreboard board = server.m_129896_();
        // Putting the golem on the same team as its seaborn target makes it leave the team, while
        // it keeps that target.
        board.addPlayerToTeam(golem.m_6302_(), board.addPlayerTeam("tide"));
        board.addPlayerToTeam(far.m_6302_(), board.addPlayerTeam("tide"));
        server.tick(20);
        assertEquals(far, golem.m_5448_());
        assertNull(board.getPlayersTeam(golem.m_6302_()));
    }

    @Test
    void aUnitChasingASeabornKeepsAPlayerTargetButIsPutBackOnItsSeabornAfterAnotherMob() {
        Mob inquisitor = spawn(CaerulaArbor.INQUISITOR, 0, 0);
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 3);
        server.tick(20);
        assertEquals(crawler, inquisitor.m_5448_());
        inquisitor.m_6710_(level.spawn(EntityType.ZOMBIE, 0, 64, 1));
        // One tick is enough to put the inquisitor back on its crawler after it is switched to a
        // zombie.
        server.tickServer();
        assertEquals(crawler, inquisitor.m_5448_());

        ServerPlayer diver = server.login("Diver", 0);
        inquisitor.m_6710_(diver);
        // A player target, unlike the zombie, survives 40 ticks.
        server.tick(40);
        assertEquals(diver, inquisitor.m_5448_());
    }

    @Test
    void withHostilityEnforcementOffNothingHappensUntilItIsOnAgain() {
        // With enforcement off, no goal is added and the inquisitor takes no target. Turning it
        // back on mid-run adds the goal and targets the crawler within 20 ticks.
        editConfig("enforceSeabornHostility", "false");
        Mob inquisitor = spawn(CaerulaArbor.INQUISITOR, 0, 0);
        Mob crawler = spawn(CaerulaArbor.SEA_CRAWLER, 0, 3);
        server.tick(20);
        assertEquals(0, hostilityGoals(inquisitor));
        assertNull(inquisitor.m_5448_());

        editConfig("enforceSeabornHostility", "true");
        server.tick(20);
        assertEquals(1, hostilityGoals(inquisitor));
        assertEquals(crawler, inquisitor.m_5448_());
    }
}
