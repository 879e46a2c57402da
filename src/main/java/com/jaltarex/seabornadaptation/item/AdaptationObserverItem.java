/*
 * An item that reports a living entity's adaptation state to the server player using it. Using it
 * on an entity, or aiming it at one within 8 blocks, both lead to inspect. inspect first turns
 * away entities that are not adaptive or have no AdaptationData, then reads the level's game rules
 * and sends chat lines in a fixed order: health header, rule settings, hit status, advancement
 * lock, boss settings, pending points and per-damage-type levels. Damage types classified TRUE are
 * left out of every sum and list.
 */
package com.jaltarex.seabornadaptation.item;

import com.jaltarex.seabornadaptation.capability.AdaptationCapability;
import com.jaltarex.seabornadaptation.capability.AdaptationData;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.logic.AdaptationEligibility;
import com.jaltarex.seabornadaptation.logic.AdaptationGate;
import com.jaltarex.seabornadaptation.logic.AdaptationMath;
import com.jaltarex.seabornadaptation.logic.BossEligibility;
import com.jaltarex.seabornadaptation.logic.DamageClassifier;
import com.jaltarex.seabornadaptation.world.AdaptationGameRules;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;

import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class AdaptationObserverItem extends Item {
    public AdaptationObserverItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Requires both a ServerPlayer and a ServerLevel, because inspect sends messages to that
        // player and reads server game rules; on the client no inspection happens.
        if (player instanceof ServerPlayer serverPlayer && player.m_9236_() instanceof ServerLevel) {
            inspect(serverPlayer, target);
        }
        return InteractionResult.m_19078_(player.m_9236_().m_5776_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel) {
            // Reach is 8 blocks. pick traces only blocks, so living entities are traced up to its
            // end; a block hit or miss with no entity before it falls through to the yellow
            // no-target message.
            HitResult hit = player.m_19907_(8.0D, 0.0F, false);
            Vec3 eye = player.m_20299_(0.0F);
            EntityHitResult entityHit = ProjectileUtil.m_37287_(player, eye, hit.m_82450_(),
                player.m_20191_().m_82369_(hit.m_82450_().m_82546_(eye)).m_82400_(1.0D),
                LivingEntity.class::isInstance, eye.m_82557_(hit.m_82450_()));
            if (entityHit != null && entityHit.m_82443_() instanceof LivingEntity target) {
                inspect(serverPlayer, target);
            } else {
                serverPlayer.m_5661_(
                    Component.m_237115_("message.seaborn_adaptation.observer.no_target").m_130940_(ChatFormatting.YELLOW),
                    true);
            }
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Two tooltip lines from lang keys; the second is darker, as a secondary note.
        tooltip.add(Component.m_237115_("item.seaborn_adaptation.adaptation_observer.tooltip")
            .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.seaborn_adaptation.adaptation_observer.tooltip2")
            .m_130940_(ChatFormatting.DARK_GRAY));
    }

    private static void inspect(ServerPlayer player, LivingEntity target) {
        ServerLevel level = player.m_284548_();
        // Eligibility is checked before the capability, so a non-adaptive entity gets the
        // not_target message naming it rather than no_data.
        if (!AdaptationEligibility.isAdaptive(target)) {
            player.m_213846_(
                Component.m_237110_("message.seaborn_adaptation.observer.not_target", target.m_5446_())
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        // An eligible target may still lack the capability; in that case the no_data line is the
        // only output.
        Optional<AdaptationData> optional = AdaptationCapability.get(target).resolve();
        if (optional.isEmpty()) {
            player.m_213846_(
                Component.m_237115_("message.seaborn_adaptation.observer.no_data").m_130940_(ChatFormatting.RED));
            return;
        }

        AdaptationData data = optional.get();
        // Rule values are read once for the rule line, which turns red when adaptation is
        // disabled; the sections after it still print either way.
        boolean enabled = AdaptationGameRules.isEnabled(level);
        boolean outOfCombat = AdaptationGameRules.requiresOutOfCombat(level);
        int uploadTicks = AdaptationGameRules.adaptationTimeTicks(level);

        player.m_213846_(Component.m_237110_("message.seaborn_adaptation.observer.header",
                target.m_5446_(), number(target.m_21223_()), number(target.m_21233_()))
            .m_130940_(ChatFormatting.AQUA));
        player.m_213846_(Component.m_237110_("message.seaborn_adaptation.observer.rule",
                onOff(enabled), onOff(outOfCombat), Integer.toString(uploadTicks))
            .m_130940_(enabled ? ChatFormatting.DARK_AQUA : ChatFormatting.RED));
        // The gate, boss, pending and damage sections each print nothing when there is nothing to
        // report, so the message count varies from one target to another.
        appendHitStatus(player, data);
        appendGateStatus(player, level);
        appendBossStatus(player, target);
        appendPending(player, data, target, level);
        appendDamageDetails(player, data);
    }

    private static void appendHitStatus(ServerPlayer player, AdaptationData data) {
        // Sums stored hit points over non-TRUE types; for example {fire: 3.0, a TRUE type: 5.0}
        // gives 3.00.
        double permanent = 0.0D;
        for (Map.Entry<ResourceKey<DamageType>, Double> entry : data.getHitPointMap().entrySet()) {
            if (DamageClassifier.classify(entry.getKey()) != DamageClassifier.Kind.TRUE) {
                permanent += entry.getValue();
            }
        }

        // Same filter and sum over points that are still pending upload.
        double pending = 0.0D;
        for (Map.Entry<ResourceKey<DamageType>, Double> entry : data.getPendingHitMap().entrySet()) {
            if (DamageClassifier.classify(entry.getKey()) != DamageClassifier.Kind.TRUE) {
                pending += entry.getValue();
            }
        }

        // Shows yes in green when either sum is positive. Empty maps, or maps holding only TRUE
        // types, show no in dark gray.
        boolean hasAny = permanent > 0.0D || pending > 0.0D;
        player.m_213846_(Component.m_237110_("message.seaborn_adaptation.observer.hit_status",
                hasAny ? Component.m_237115_("message.seaborn_adaptation.observer.yes")
                    : Component.m_237115_("message.seaborn_adaptation.observer.no"),
                number(permanent), number(pending))
            .m_130940_(hasAny ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY));
    }

    private static void appendGateStatus(ServerPlayer player, ServerLevel level) {
        // The locked line appears only when the game rule asks for an advancement, one is
        // configured (a blank id skips the gate), and the cached state says it is not unlocked.
        if (AdaptationGameRules.requiresAdvancement(level)
                && AdaptationGate.unlockAdvancementId() != null
                && !AdaptationUnlockState.cachedUnlocked(level.m_7654_())) {
            player.m_213846_(Component.m_237115_("message.seaborn_adaptation.observer.locked")
                .m_130940_(ChatFormatting.RED));
        }
    }

    private static void appendBossStatus(ServerPlayer player, LivingEntity target) {
        // Only boss types get this line. It shows the instant-upload flag, the scan radius to two
        // decimals, and the witness layer cap, all taken from config rather than from the entity.
        if (!BossEligibility.isBoss(target.m_6095_())) {
            return;
        }

        player.m_213846_(Component.m_237110_("message.seaborn_adaptation.observer.boss",
                onOff(AdaptationConfig.BOSS_INSTANT_UPLOAD.get()),
                number(AdaptationConfig.BOSS_SCAN_RADIUS.get()),
                Integer.toString(AdaptationConfig.MAX_BOSS_WITNESS_LAYERS.get()))
            .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    private static void appendLegacyStatus(ServerPlayer player, AdaptationData data) {
        int grace = Math.max(0, AdaptationConfig.LEGACY_GRACE_TICKS.get());
        double capPoints = Math.max(0.0D, AdaptationConfig.LEGACY_MAX_LEVEL.get());
        int lifetime = data.getLifetimeTicks();
        if (data.isLegacyCapped()) {
            player.m_213846_(Component.m_237110_("message.seaborn_adaptation.observer.legacy",
                    number(capPoints), Integer.toString(lifetime))
                .m_130940_(ChatFormatting.DARK_PURPLE));
        } else if (data.getHitPointMap().isEmpty()
                && data.getWitnessPointMap().isEmpty()
                && data.getPendingHitMap().isEmpty()
                && data.getPendingWitnessMap().isEmpty()) {
            player.m_213846_(Component.m_237110_("message.seaborn_adaptation.observer.legacy_wait",
                    Integer.toString(grace), Integer.toString(lifetime))
                .m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }

    private static void appendDamageDetails(ServerPlayer player, AdaptationData data) {
        // Types are gathered from both the hit and witness maps, so a type seen only by witness
        // still gets a line.
        Set<ResourceKey<DamageType>> types = allTypes(data.getHitPointMap(), data.getWitnessPointMap());
        if (types.isEmpty()) {
            return;
        }

        player.m_213846_(Component.m_237115_("message.seaborn_adaptation.observer.damage_header")
            .m_130940_(ChatFormatting.GOLD));
        for (ResourceKey<DamageType> type : types) {
            DamageClassifier.Kind kind = DamageClassifier.classify(type);
            if (kind == DamageClassifier.Kind.TRUE) {
                continue;
            }
            double hit = data.getHitPoints(type);
            double witness = data.getWitnessPoints(type);
            // The level shown comes from the combined total, while damagePercent is given the hit
            // and witness parts and the kind separately, not the total.
            double total = hit + witness;
            int adaptationLevel = AdaptationMath.levelForPoints(total);
            double damagePercent = AdaptationMath.damagePercent(hit, witness, kind);
            // Magic types print in blue and all others in white.
            player.m_213846_(Component.m_237110_("message.seaborn_adaptation.observer.damage_line",
                    type.m_135782_().toString(), Integer.toString(adaptationLevel), number(total), percent(damagePercent))
                .m_130940_(kind == DamageClassifier.Kind.MAGIC ? ChatFormatting.BLUE : ChatFormatting.WHITE));
        }
    }

    private static void appendPending(ServerPlayer player, AdaptationData data, LivingEntity target, ServerLevel level) {
        // Pending types are gathered the same way; TRUE types are already dropped by allTypes.
        Set<ResourceKey<DamageType>> types = allTypes(data.getPendingHitMap(), data.getPendingWitnessMap());
        if (types.isEmpty()) {
            return;
        }

        player.m_213846_(Component.m_237115_("message.seaborn_adaptation.observer.pending")
            .m_130940_(ChatFormatting.YELLOW));
        for (ResourceKey<DamageType> type : types) {
            DamageClassifier.Kind kind = DamageClassifier.classify(type);
            // getOrDefault prints 0.00 for a type that is pending on only one side.
            player.m_213846_(Component.m_237110_("message.seaborn_adaptation.observer.pending_line",
                    type.m_135782_().toString(),
                    number(data.getPendingHitMap().getOrDefault(type, 0.0D)),
                    number(data.getPendingWitnessMap().getOrDefault(type, 0.0D)))
                .m_130940_(kind == DamageClassifier.Kind.MAGIC ? ChatFormatting.BLUE : ChatFormatting.WHITE));
        }

        // Shown only when the data reports uploadable points. The line gives calm ticks so far
        // against the ticks required for this target and level, and whether the target has fled
        // since its last upload.
        if (data.hasUploadablePoints()) {
            player.m_213846_(Component.m_237110_("message.seaborn_adaptation.observer.upload",
                    Integer.toString(data.getCalmTicks()),
                    Integer.toString(data.getUploadTicksRequired(target, level)),
                    onOff(data.hasFledSinceUpload()))
                .m_130940_(ChatFormatting.DARK_AQUA));
        }
    }

    private static Set<ResourceKey<DamageType>> allTypes(Map<ResourceKey<DamageType>, Double> first,
                                                         Map<ResourceKey<DamageType>, Double> second) {
        // LinkedHashSet keeps insertion order and drops repeats. The first map's keys come first,
        // sorted by id string, then keys found only in the second map, in their own sorted order.
        // For example, first {b, c} and second {a, c} yields b, c, a.
        Set<ResourceKey<DamageType>> types = new LinkedHashSet<>();
        first.keySet().stream()
            .filter(key -> DamageClassifier.classify(key) != DamageClassifier.Kind.TRUE)
            .sorted(Comparator.comparing(key -> key.m_135782_().toString()))
            .forEach(types::add);
        second.keySet().stream()
            .filter(key -> DamageClassifier.classify(key) != DamageClassifier.Kind.TRUE)
            .sorted(Comparator.comparing(key -> key.m_135782_().toString()))
            .forEach(types::add);
        return types;
    }

    private static Component onOff(boolean value) {
        return Component.m_237115_(value
            ? "message.seaborn_adaptation.observer.on"
            : "message.seaborn_adaptation.observer.off");
    }

    /**
     * Locale.ROOT keeps a dot as the decimal separator on any server locale; 3.456 prints as 3.46.
     */
    private static String number(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    /**
     * The value is already a percentage, so it is not scaled; 62.5 prints as 62.50%.
     */
    private static String percent(double percentOfOriginal) {
        return String.format(Locale.ROOT, "%.2f%%", percentOfOriginal);
    }
}
