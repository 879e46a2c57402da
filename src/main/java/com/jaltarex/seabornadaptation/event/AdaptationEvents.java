/*
 * Lets adaptive entities and bosses grow resistance to damage types they are hit by or see kin die
 * from, and cuts incoming damage of those types. Points live in a per-entity capability. The
 * lowest-priority hurt handler lowers the amount and stores the original in ADAPTED_HITS; the
 * damage handler later in the same tick takes that entry out to apply a minimum-damage floor, then
 * records the hit and may start a flight. Deaths credit nearby kin of the same type, and boss
 * deaths grant world-wide witness layers through creditBossKill. Damage classified TRUE is ignored
 * by the hit, death, reduction and boss-credit paths.
 */
package com.jaltarex.seabornadaptation.event;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.capability.AdaptationCapability;
import com.jaltarex.seabornadaptation.capability.AdaptationData;
import com.jaltarex.seabornadaptation.capability.AdaptationProvider;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.logic.AdaptationEligibility;
import com.jaltarex.seabornadaptation.logic.AdaptationGate;
import com.jaltarex.seabornadaptation.logic.AdaptationMath;
import com.jaltarex.seabornadaptation.logic.BossEligibility;
import com.jaltarex.seabornadaptation.logic.BossFightTracker;
import com.jaltarex.seabornadaptation.logic.DamageClassifier;
import com.jaltarex.seabornadaptation.logic.DamageTypeKeys;
import com.jaltarex.seabornadaptation.logic.FleeHelper;
import com.jaltarex.seabornadaptation.world.AdaptationGameRules;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;
import com.jaltarex.seabornadaptation.world.GlobalAdaptationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.TickTask;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SeabornAdaptation.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdaptationEvents {
    /**
     * Weak keys, so entries never keep a dead or unloaded entity in memory. Written by the hurt
     * handler, always removed by applyPostArmorFloor, and emptied on server start.
     */
    private static final Map<LivingEntity, AdaptedHit> ADAPTED_HITS = new WeakHashMap<>();

    private AdaptationEvents() {
    }

    /**
     * Logs the loaded versions, makes sure this server's unlock state and global manager exist,
     * pushes the current gamerule tuning, then resets the static trackers so no state carries over
     * into this server's run.
     */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        ModContainer mod = ModList.get().getModContainerById(SeabornAdaptation.MOD_ID).orElse(null);
        String jarVersion = mod == null ? "unknown" : mod.getModInfo().getVersion().toString();
        SeabornAdaptation.LOGGER.info("{} loaded jar version={} codeVersion={} mechanism={}",
            SeabornAdaptation.MOD_ID,
            jarVersion,
            SeabornAdaptation.VERSION,
            SeabornAdaptation.MECHANISM);
        AdaptationUnlockState.get(event.getServer());
        AdaptationUnlockState.get(event.getServer()).syncGameRuleTuning(event.getServer().m_129900_());
        GlobalAdaptationManager.get(event.getServer());
        BossFightTracker.clearAll();
        FleeHelper.clearAll();
        ADAPTED_HITS.clear();
    }

    /**
     * Damage classification depends on tags, so cached kinds are dropped whenever tags reload and
     * are worked out again on the next classify call.
     */
    @SubscribeEvent
    public static void onTagsUpdated(TagsUpdatedEvent event) {
        DamageClassifier.invalidate();
    }

    // Re-syncs the gamerule tuning once every 20 server ticks.
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts. With the tick counter at 40 it syncs; at 41 through 59 it
        // does nothing.
        if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % 20 == 0) {
            AdaptationUnlockState.get(event.getServer()).syncGameRuleTuning(event.getServer().m_129900_());
        }
    }

    /**
     * Every living entity gets a provider, adaptive or not. The provider's invalidate is
     * registered with the event so it runs when the capability is invalidated.
     */
    @SubscribeEvent
    public static void attachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (!(event.getObject() instanceof LivingEntity living)) {
            return;
        }
        AdaptationProvider provider = new AdaptationProvider(living.m_6095_());
        event.addCapability(AdaptationCapability.ID, provider);
        event.addListener(provider::invalidate);
    }

    /**
     * Runs on final damage: applies the floor for a hit reduced earlier this tick, then records
     * positive, keyed, non-TRUE damage into the boss fight tracker and the victim's data, and may
     * start a flight.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.isCanceled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level) || !AdaptationGate.isActive(level)
            || !isAdaptiveOrBoss(victim)) {
            return;
        }
        Optional<AdaptationData> data = AdaptationCapability.get(victim).resolve();
        if (data.isEmpty()) {
            return;
        }
        // Being struck interrupts any upload in progress.
        data.get().interruptUpload();
        // The floor is applied before the amount is read, so a hit that armor brought down to zero
        // can still be raised and then recorded.
        applyPostArmorFloor(event, victim, level);
        float amount = event.getAmount();
        // Written as a negation so NaN is rejected too, not only zero and negative amounts.
        if (!(amount > 0.0F)) {
            return;
        }
        ResourceKey<DamageType> damageType = DamageTypeKeys.keyOrNull(event.getSource());
        if (damageType == null) {
            if (AdaptationConfig.debug()) {
                SeabornAdaptation.LOGGER.info("Skipping hurt of {}: damage source has no registry key.", victim.m_6095_());
            }
            return;
        }
        if (DamageClassifier.classify(damageType) == DamageClassifier.Kind.TRUE) {
            return;
        }
        // Boss fights remember which damage types were used, so creditBossKill can grant a layer
        // for each when the boss dies.
        if (BossEligibility.isBoss(victim.m_6095_())) {
            BossFightTracker.record(BossEligibility.logicalKey(victim.m_6095_()), damageType);
        }
        // Per-hit gain is never below 1. A configured 0.5 still records 1.0.
        double gain = Math.max(1.0D, AdaptationConfig.PER_HIT_ADAPTATION.get());
        Entity sourceEntity = event.getSource().m_7639_();
        UUID sourceId = sourceEntity == null ? null : sourceEntity.m_20148_();
        boolean recorded = data.get().recordHit(damageType, level.m_46467_(), sourceId, amount, victim.m_21233_(), gain);
        // Flight is checked against the health left after this blow.
        if (!FleeHelper.isFleeing(victim)) {
            Vec3 threat = threatPosition(event.getSource(), victim);
            if (FleeHelper.tryFleeAtHealth(victim, level, threat.f_82479_, threat.f_82480_, threat.f_82481_,
                Math.max(0.0F, victim.m_21223_() - amount))) {
                data.get().markFled();
            }
        }
        if (AdaptationConfig.debug() && recorded) {
            SeabornAdaptation.LOGGER.info("{} took {} damage ({}) -> pending hit point; health lost {}",
                victim.m_6095_(), amount, damageType.m_135782_(), data.get().getHealthLostSinceUpload());
        }
    }

    /**
     * Credits up to a capped number of living kin of the victim's type that are adaptive or
     * bosses, asks each to flee from the death spot, and credits a boss kill unless that boss is
     * credited through its advancement.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level) || !AdaptationGate.isActive(level)
            || !isAdaptiveOrBoss(victim)) {
            return;
        }
        ResourceKey<DamageType> damageType = DamageTypeKeys.keyOrNull(event.getSource());
        if (damageType == null) {
            return;
        }
        if (DamageClassifier.classify(damageType) == DamageClassifier.Kind.TRUE) {
            return;
        }

        // Nearby living entities of the same type witness the death.
        double radius = Math.max(0.0D, AdaptationConfig.SCAN_RADIUS.get());
        // Bosses of the same type are searched in a separate, wider radius and come first.
        double bossRadius = Math.max(radius, AdaptationConfig.BOSS_SCAN_RADIUS.get());
        // With radius 16 and boss radius 32, bosses get their own wider scan. A boss radius of 8
        // is lifted to 16, so there is no second scan and bosses are found by the first query.
        boolean separateBossScan = bossRadius > radius;
        // Bosses are left out here only when the separate scan will pick them up, so no boss is
        // listed twice.
        List<LivingEntity> witnesses = level.m_6443_(LivingEntity.class,
            victim.m_20191_().m_82400_(radius),
            candidate -> candidate != victim
                && candidate.m_6084_()
                && candidate.m_6095_() == victim.m_6095_()
                && isAdaptiveOrBoss(candidate)
                && !(separateBossScan && BossEligibility.isBoss(candidate.m_6095_())));
        if (separateBossScan) {
            List<LivingEntity> bossKin = level.m_6443_(LivingEntity.class,
                victim.m_20191_().m_82400_(bossRadius),
                candidate -> candidate != victim
                    && candidate.m_6084_()
                    && candidate.m_6095_() == victim.m_6095_()
                    && isAdaptiveOrBoss(candidate)
                    && BossEligibility.isBoss(candidate.m_6095_()));
            // Boss kin are placed first so they are credited before the cap cuts the list short.
            if (!bossKin.isEmpty()) {
                List<LivingEntity> pod = new ArrayList<>(witnesses.size() + bossKin.size());
                pod.addAll(bossKin);
                pod.addAll(witnesses);
                witnesses = pod;
            }
        }
        // At least one witness is processed, and witness gain is never negative.
        int cap = Math.max(1, AdaptationConfig.MAX_WITNESSES_PER_DEATH.get());
        double gain = Math.max(0.0D, AdaptationConfig.WITNESS_POINTS_PER_DEATH.get());
        Vec3 deathPos = victim.m_20182_();
        int credited = 0;
        for (LivingEntity witness : witnesses) {
            if (credited >= cap) {
                break;
            }
            // The count rises before the data check, so entities without data still use up a slot.
            // With cap 3 and five witnesses, only the first three are looked at.
            credited++;

            Optional<AdaptationData> data = AdaptationCapability.get(witness).resolve();
            if (data.isEmpty()) {
                continue;
            }
            data.get().recordWitnessedDeath(damageType, victim.m_20148_(), gain);
            // Witnesses flee from the place of death.
            if (!FleeHelper.isFleeing(witness)
                && FleeHelper.tryFlee(witness, level, deathPos.f_82479_, deathPos.f_82480_, deathPos.f_82481_)) {
                data.get().markFled();
            }
        }
        // Bosses credited through an advancement are not credited on raw death.
        if (BossEligibility.isBoss(victim.m_6095_())
            && !BossEligibility.creditsOnAdvancement(victim.m_6095_())) {
            creditBossKill(level, BossEligibility.logicalKey(victim.m_6095_()));
        }

        if (AdaptationConfig.debug()) {
            SeabornAdaptation.LOGGER.info("{} death ({}) witnessed by {} nearby seaborn (radius={}, bossRadius={}), processed={}",
                victim.m_6095_(), damageType.m_135782_(), witnesses.size(), radius, bossRadius, credited);
        }
    }

    /**
     * Grants one boss witness layer for each non-true damage type recorded during the fight,
     * up to the configured cap. The boss is marked defeated only if at least one layer was granted.
     */
    public static void creditBossKill(ServerLevel level, ResourceLocation bossKey) {
        // A null key or an inactive gate returns before draining, so the recorded damage types
        // stay in the tracker.
        if (bossKey == null || !AdaptationGate.isActive(level)) {
            return;
        }
        // Draining empties this boss's record even when the kill ends up granting nothing below.
        Set<String> damageTypes = BossFightTracker.drain(bossKey);
        if (damageTypes.isEmpty()) {
            if (AdaptationConfig.debug()) {
                SeabornAdaptation.LOGGER.info("Boss {} died with no recorded damage types; not credited.", bossKey);
            }
            return;
        }
        AdaptationUnlockState state = AdaptationUnlockState.get(level.m_7654_());
        // Once a boss is marked defeated, later kills grant nothing, and their drained types are
        // discarded.
        if (state.isBossDefeated(bossKey)) {
            return;
        }
        // At least one layer is allowed per damage type.
        int maxLayers = Math.max(1, AdaptationConfig.MAX_BOSS_WITNESS_LAYERS.get());
        int granted = 0;
        for (String id : damageTypes) {
            // Ids that fail to parse come back null and are skipped.
            ResourceLocation damageId = ResourceLocation.m_135820_(id);
            if (damageId == null) {
                continue;
            }
            ResourceKey<DamageType> key = AdaptationUnlockState.key(damageId);
            if (DamageClassifier.classify(key) == DamageClassifier.Kind.TRUE) {
                continue;
            }
            // A layer counts as granted only if the stored count rose. A type already at the cap
            // adds nothing.
            int before = state.bossWitnessLayers(damageId);
            int after = state.addBossWitnessLayer(damageId, maxLayers);
            if (after > before) {
                granted++;
            }
        }
        // With nothing granted, the boss stays undefeated, so a later kill can still earn its
        // credit.
        if (granted <= 0) {
            SeabornAdaptation.LOGGER.info("Boss {} defeated but granted no new witness layer; credit kept for a future kill.",
                bossKey);
            return;
        }
        state.markBossDefeated(bossKey);
        SeabornAdaptation.LOGGER.info("Boss {} defeated: {} damage type(s) granted a witness layer (cap {}).",
            bossKey, granted, maxLayers);
    }

    // Initializes the joining entity's snapshot from the species pool and the cached boss witness layers.
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only adaptive entities get a snapshot here. A boss that is not adaptive is skipped.
        if (!(event.getLevel() instanceof ServerLevel level)
            || !(event.getEntity() instanceof LivingEntity entity)
            || !AdaptationEligibility.isAdaptive(entity)) {
            return;
        }
        Optional<AdaptationData> data = AdaptationCapability.get(entity).resolve();
        if (data.isEmpty()) {
            return;
        }
        Map<ResourceKey<DamageType>, Double> inherited = GlobalAdaptationManager.get(level.m_7654_())
            .getAdaptations(entity.m_6095_());
        // Boss layers come from a static cache. They are turned into damage-type keys, and only
        // positive counts are kept, stored as doubles.
        Map<ResourceKey<DamageType>, Double> bossInherited = new HashMap<>();
        for (ResourceLocation id : AdaptationUnlockState.cachedBossDamageTypes()) {
            int layers = AdaptationUnlockState.cachedBossLayers(id);
            if (layers > 0) {
                bossInherited.put(ResourceKey.m_135785_(Registries.f_268580_, id),
                    (double) layers);
            }
        }
        // A legacy grant applies only to an entity loaded from disk that has no snapshot yet, and
        // only when the gamerule allows it.
        boolean legacyGrant = event.loadedFromDisk()
            && !data.get().hasSnapshot()
            && AdaptationGameRules.legacyGrant(level);
        data.get().initializeSnapshot(event.loadedFromDisk(), legacyGrant, inherited, bossInherited);
        // The snapshot is set up even while the gate is inactive. This check only guards the debug
        // log.
        if (!AdaptationGate.isActive(level)) {
            return;
        }
        if (AdaptationConfig.debug()) {
            SeabornAdaptation.LOGGER.info("{} snapshot initialized from {} hit types and {} boss types (loaded={})",
                entity.m_6095_(), inherited.size(), bossInherited.size(), event.loadedFromDisk());
        }
    }

    /**
     * An attack interrupts the upload of the victim if it is adaptive or a boss, and of the
     * causing attacker if it is a different adaptive or boss entity.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level) || !AdaptationGate.isActive(level)) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (isAdaptiveOrBoss(victim)) {
            AdaptationCapability.get(victim).ifPresent(AdaptationData::interruptUpload);
        }
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof LivingEntity livingAttacker
            && livingAttacker != victim
            && isAdaptiveOrBoss(livingAttacker)) {
            AdaptationCapability.get(livingAttacker).ifPresent(AdaptationData::interruptUpload);
        }
    }

    /**
     * Lowest priority, so it sees the amount after every other hurt handler has changed it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurtApplyReduction(LivingHurtEvent event) {
        if (event.isCanceled()) {
            return;
        }
        LivingEntity victim = event.getEntity();
        if (!(victim.m_9236_() instanceof ServerLevel level) || !AdaptationGate.isActive(level)
            || !isAdaptiveOrBoss(victim)) {
            return;
        }
        ResourceKey<DamageType> damageType = DamageTypeKeys.keyOrNull(event.getSource());
        if (damageType == null) {
            return;
        }
        DamageClassifier.Kind kind = DamageClassifier.classify(damageType);
        if (kind == DamageClassifier.Kind.TRUE) {
            return;
        }
        Optional<AdaptationData> data = AdaptationCapability.get(victim).resolve();
        if (data.isEmpty()) {
            return;
        }
        double hit = data.get().getHitPoints(damageType);
        double witness = data.get().getWitnessPoints(damageType);
        // An entity with no points in this type takes the hit unchanged and leaves no ADAPTED_HITS
        // entry.
        if (hit <= 0.0D && witness <= 0.0D) {
            return;
        }
        float original = event.getAmount();
        // The level comes from hit and witness points added together. An 8-point magic hit at
        // level 10 queues a heal of 4.
        if (kind == DamageClassifier.Kind.MAGIC && AdaptationMath.levelForPoints(hit + witness) >= 10) {
            // At level 10 or above, magic damage heals half of the incoming hit.
            float heal = original * 0.5F;
            if (Float.isFinite(heal) && heal > 0.0F) {
                // The heal is queued to run after this damage has been applied; execute would run
                // it at once on the server thread, before the damage, where max health can cap it.
                level.m_7654_().m_6937_(new TickTask(level.m_7654_().m_129921_(), () -> {
                    // Checked when the task runs, because the hit may have killed the victim by
                    // then.
                    if (victim.m_6084_()) {
                        victim.m_5634_(heal);
                    }
                }));
            }
            if (AdaptationConfig.debug()) {
                SeabornAdaptation.LOGGER.info("{} queued magic adaptation heal {} (original {})",
                    victim.m_6095_(), heal, original);
            }
        }
        float reduced = AdaptationMath.applyDamage(original, hit, witness, kind);
        // An attacker with the killer enchantment halves the reduction. Original 10 reduced to 4
        // becomes 10 - 6 * 0.5 = 7.
        if (hasSeabornKiller(level, event.getSource())) {
            reduced = original - (original - reduced) * 0.5F;
        }
        // Hits that were not lowered store nothing, so the floor never touches them.
        if (reduced >= original) {
            return;
        }
        event.setAmount(reduced);
        Entity sourceEntity = event.getSource().m_7639_();
        UUID sourceId = sourceEntity == null ? null : sourceEntity.m_20148_();
        // Picked up by applyPostArmorFloor in the damage event of this same game tick.
        ADAPTED_HITS.put(victim, new AdaptedHit(level.m_46467_(), original, damageType, sourceId));
        if (AdaptationConfig.debug()) {
            SeabornAdaptation.LOGGER.info("{} took {} -> {} from {} (hit={}, witness={}, level={}, percent={}%)",
                victim.m_6095_(), original, reduced, damageType.m_135782_(), hit, witness,
                AdaptationMath.levelForPoints(hit + witness),
                AdaptationMath.damagePercent(hit, witness, kind));
        }
    }

    /**
     * Advances capability data once per tick, only for living server-side entities that are
     * adaptive or bosses while the gate is active.
     */
    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity.m_9236_() instanceof ServerLevel level) || !entity.m_6084_()
            || !AdaptationGate.isActive(level) || !isAdaptiveOrBoss(entity)) {
            return;
        }
        AdaptationCapability.get(entity).ifPresent(data -> data.tick(entity, level));
    }

    /**
     * The entry is removed whether or not it matches. The floor applies only when the game time,
     * damage type and source UUID all match, with two null UUIDs counting as equal. Example: floor
     * 1.0, original 10, armor leaves 0.4, so the amount becomes 1.0. An original of 0.5, below the
     * floor, is left alone. A non-finite amount is also set to the floor.
     */
    private static void applyPostArmorFloor(LivingDamageEvent event, LivingEntity victim, ServerLevel level) {
        AdaptedHit adapted = ADAPTED_HITS.remove(victim);
        if (adapted == null || adapted.gameTime() != level.m_46467_()) {
            return;
        }
        ResourceKey<DamageType> damageType = DamageTypeKeys.keyOrNull(event.getSource());
        Entity sourceEntity = event.getSource().m_7639_();
        UUID sourceId = sourceEntity == null ? null : sourceEntity.m_20148_();
        if (damageType == null || !damageType.equals(adapted.damageType())
            || !Objects.equals(sourceId, adapted.sourceId())) {
            return;
        }
        double floor = AdaptationMath.minDamage();
        if (floor <= 0.0D || adapted.original() < floor) {
            return;
        }
        float amount = event.getAmount();
        if (!Float.isFinite(amount) || amount < floor) {
            event.setAmount((float) floor);
        }
    }

    private static boolean isAdaptiveOrBoss(LivingEntity entity) {
        return AdaptationEligibility.isAdaptive(entity) || BossEligibility.isBoss(entity.m_6095_());
    }

    // True if the attacker holds an item with the caerula_arbor Oceanospr Killer enchantment in either hand.
    private static boolean hasSeabornKiller(ServerLevel level, DamageSource source) {
        // Only a living causing entity can hold the enchantment. Damage with no entity, or from a
        // non-living entity, returns false.
        if (!(source.m_7639_() instanceof LivingEntity attacker)) {
            return false;
        }
        // Looked up by id in the enchantment registry on every call. If it isn't registered, the
        // lookup gives null and the check is false.
        Enchantment killer = level.m_7654_()
            .m_206579_()
            .m_175515_(Registries.f_256762_)
            .m_7745_(ResourceLocation.m_135820_("caerula_arbor:oceanospr_killer"));
        if (killer == null) {
            return false;
        }
        ItemStack mainHand = attacker.m_21205_();
        if (EnchantmentHelper.m_44843_(killer, mainHand) > 0) {
            return true;
        }
        ItemStack offHand = attacker.m_21206_();
        return EnchantmentHelper.m_44843_(killer, offHand) > 0;
    }

    /**
     * Prefers the direct entity, such as a projectile, over the causing entity, and falls back to
     * the victim's own position so a flight always has a point to move away from.
     */
    private static Vec3 threatPosition(DamageSource source, LivingEntity fallback) {
        if (source != null) {
            Entity direct = source.m_7640_();
            if (direct != null) {
                return direct.m_20182_();
            }
            Entity owner = source.m_7639_();
            if (owner != null) {
                return owner.m_20182_();
            }
        }
        return fallback.m_20182_();
    }

    // Not persisted. Carries a reduced hit from LivingHurtEvent to the
    // LivingDamageEvent of the same tick.
    private record AdaptedHit(long gameTime, float original,
                              ResourceKey<DamageType> damageType,
                              UUID sourceId) {
    }
}
