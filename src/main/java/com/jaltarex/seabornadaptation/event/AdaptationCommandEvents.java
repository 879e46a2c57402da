/*
 * Adds an operator command tree that inspects and edits adaptation data held in the global species
 * pools, the unlock state and the per-entity capability. Each subcommand resolves its arguments,
 * writes to AdaptationUnlockState or GlobalAdaptationManager, and mirrors tuning values into the
 * matching game rule. It returns 1 on success and 0 when the target is rejected. Setters send
 * their feedback with the flag true and read-only queries with false.
 */
package com.jaltarex.seabornadaptation.event;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.capability.AdaptationCapability;
import com.jaltarex.seabornadaptation.capability.AdaptationData;
import com.jaltarex.seabornadaptation.logic.AdaptationEligibility;
import com.jaltarex.seabornadaptation.logic.AdaptationMath;
import com.jaltarex.seabornadaptation.world.AdaptationGameRules;
import com.jaltarex.seabornadaptation.world.AdaptationUnlockState;
import com.jaltarex.seabornadaptation.world.GlobalAdaptationManager;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribing on the Forge bus is what makes onRegisterCommands run when the server builds its
 * command dispatcher.
 */
@Mod.EventBusSubscriber(modid = SeabornAdaptation.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AdaptationCommandEvents {
    private AdaptationCommandEvents() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The requires predicate sits on the root literal, so every subcommand below inherits it.
        // The integer and double arguments are unbounded, so negative or oversized values reach
        // the handlers, which deal with them themselves.
        dispatcher.register(Commands.m_82127_("seabornadaptation")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("version")
                        .executes(AdaptationCommandEvents::getVersion))
                .then(Commands.m_82127_("reset")
                        .executes(AdaptationCommandEvents::resetAllAdaptation))
                .then(Commands.m_82127_("layers")
                        .then(Commands.m_82129_("target", EntityArgument.m_91449_())
                                .then(Commands.m_82129_("damage_type", ResourceLocationArgument.m_106984_())
                                        .then(Commands.m_82129_("layers", IntegerArgumentType.integer())
                                                .executes(AdaptationCommandEvents::setLayers)))))
                .then(Commands.m_82127_("maxlayers")
                        .then(Commands.m_82129_("layers", IntegerArgumentType.integer())
                                .executes(AdaptationCommandEvents::setMaxLayers)))
                .then(Commands.m_82127_("calmticks")
                        .then(Commands.m_82129_("ticks", IntegerArgumentType.integer())
                                .executes(AdaptationCommandEvents::setCalmTicks)))
                .then(Commands.m_82127_("reduction")
                        .executes(AdaptationCommandEvents::getReduction)
                        .then(Commands.m_82127_("physical")
                                .then(Commands.m_82129_("percent", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> setReduction(ctx, false))))
                        .then(Commands.m_82127_("magic")
                                .then(Commands.m_82129_("percent", DoubleArgumentType.doubleArg())
                                        .executes(ctx -> setReduction(ctx, true)))))
                );
    }

    /**
     * The global pools and the unlock progress are cleared first, then the capability data of the
     * entities each level yields is reset.
     */
    private static int resetAllAdaptation(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();

        // 清空全世界物种适应池
        GlobalAdaptationManager.get(server).clearAll();

        // 清空 Boss、解锁进度
        AdaptationUnlockState.get(server).resetAdaptationProgress();

        int resetEntities = 0;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                // Only living entities are checked, and only those that carry the capability are
                // reset and counted.
                if (entity instanceof LivingEntity living) {
                    LazyOptional<AdaptationData> optional = AdaptationCapability.get(living);
                    if (optional.isPresent()) {
                        optional.ifPresent(AdaptationData::resetAdaptation);
                        resetEntities++;
                    }
                }
            }
        }

        // The counter changes inside the loop, so it is copied to a final local before the
        // feedback lambda captures it.
        final int count = resetEntities;
        ctx.getSource().m_288197_(() -> Component.m_237113_("已重置所有物种适应池、Boss/解锁进度和已加载海嗣的待上传数据；已加载实体数："
                + count + "。管理员调参保留。"), true);
        return 1;
    }


    /**
     * The calm tick value shown here comes from the game rules of the source's level, while the
     * other numbers come from the saved state. Ratios are shown as percentages, so 0.05 prints as
     * 5.0000%.
     */
    private static int getVersion(CommandContext<CommandSourceStack> ctx) {
        AdaptationUnlockState state = AdaptationUnlockState.get(ctx.getSource().m_81377_());
        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format(
                "深蓝之树：适应性进化 %s ｜ 机制 %s ｜ 层数上限 %d ｜ 脱战 %d tick ｜ 物理/魔法每级减伤 %.4f%% / %.4f%%",
                SeabornAdaptation.VERSION,
                SeabornAdaptation.MECHANISM,
                state.maxAdaptationLayers(),
                AdaptationGameRules.calmTicks(ctx.getSource().m_81372_()),
                state.physicalReductionPerLevel() * 100.0D,
                state.magicReductionPerLevel() * 100.0D)), false);
        return 1;
    }

    /**
     * A target that is not living or fails AdaptationEligibility.isAdaptive gets an error and a
     * result of 0, and nothing is written.
     */
    private static int setLayers(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity target = EntityArgument.m_91452_(ctx, "target");
        if (!(target instanceof LivingEntity living) || !AdaptationEligibility.isAdaptive(living)) {
            ctx.getSource().m_81352_(Component.m_237113_("目标不是海嗣。"));
            return 0;
        }
        ResourceLocation typeId = ResourceLocationArgument.m_107011_(ctx, "damage_type");
        // The id is wrapped as a key in the damage type registry without a lookup, so any
        // well-formed id is accepted.
        ResourceKey<DamageType> type = ResourceKey.m_135785_(Registries.f_268580_, typeId);
        int layers = IntegerArgumentType.getInteger(ctx, "layers");
        // The layer count is turned into points by AdaptationMath, and those points are stored in
        // the global manager under living.m_6095_(). The target's own capability data is left
        // untouched.
        double points = AdaptationMath.pointsForLevel(layers);
        GlobalAdaptationManager.get(ctx.getSource().m_81377_()).setSpeciesPoints(living.m_6095_(), type, points);
        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format("%s 的 %s 适应层数已设为 %d（%.2f 点）", living.m_6095_(), typeId, layers, points)), true);
        return 1;
    }

    /**
     * The state is updated first, then state.maxAdaptationLayers() is written to the game rule
     * instead of the raw argument, so the rule matches whatever value the state kept.
     */
    private static int setMaxLayers(CommandContext<CommandSourceStack> ctx) {
        int max = IntegerArgumentType.getInteger(ctx, "layers");
        AdaptationUnlockState state = AdaptationUnlockState.get(ctx.getSource().m_81377_());
        state.setMaxAdaptationLayers(max);
        // Game rules are where the cap is read; onServerTick copies them over the state.
        ctx.getSource().m_81377_().m_129900_().m_46170_(AdaptationGameRules.MAX_LAYERS).m_151489_(state.maxAdaptationLayers(), ctx.getSource().m_81377_());
        ctx.getSource().m_288197_(() -> Component.m_237113_("适应层数上限已设为 " + max), true);
        return 1;
    }

    /**
     * The state setter runs before the rule is copied from state.uploadCalmTicks(). For a negative
     * argument, the message reports that resulting state value as the config default.
     */
    private static int setCalmTicks(CommandContext<CommandSourceStack> ctx) {
        int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
        AdaptationUnlockState state = AdaptationUnlockState.get(ctx.getSource().m_81377_());
        state.setUploadCalmTicks(ticks);
        ctx.getSource().m_81377_().m_129900_().m_46170_(AdaptationGameRules.CALM_TICKS).m_151489_(state.uploadCalmTicks(), ctx.getSource().m_81377_());
        String message = ticks < 0 ? "脱战时间已恢复为配置文件默认值：" + state.uploadCalmTicks() + " tick" : "脱战时间已设为 " + ticks + " tick";
        ctx.getSource().m_288197_(() -> Component.m_237113_(message), true);
        return 1;
    }

    private static int setReduction(CommandContext<CommandSourceStack> ctx, boolean magic) {
        double percent = DoubleArgumentType.getDouble(ctx, "percent");
        // The percent is clamped into a 0 to 1 ratio: 150 becomes 1.0, -5 becomes 0.0 and 12.5
        // becomes 0.125.
        double ratio = Math.max(0.0D, Math.min(1.0D, percent / 100.0D));
        AdaptationUnlockState state = AdaptationUnlockState.get(ctx.getSource().m_81377_());
        state.setReductionPerLevel(magic, ratio);
        // The game rule holds an integer, so it gets the rounded whole percent: a ratio of 0.125
        // is stored as 13, while the state keeps 0.125.
        ctx.getSource().m_81377_().m_129900_().m_46170_(magic ? AdaptationGameRules.MAGIC_REDUCTION : AdaptationGameRules.PHYSICAL_REDUCTION)
                .m_151489_((int) Math.round(ratio * 100.0D), ctx.getSource().m_81377_());
        String prefix = magic ? "魔法" : "物理";
        // Damage taken per level is the complement of the reduction, so a 12.5% reduction reports
        // 87.5%.
        double remaining = (1.0D - ratio) * 100.0D;
        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format("%s每级减伤已设为 %.4f%%（每级承伤 %.4f%%）", prefix, ratio * 100.0D, remaining)), true);
        return 1;
    }

    /**
     * Values are read into locals before the lambda captures them, and feedback is not broadcast
     * because nothing changes.
     */
    private static int getReduction(CommandContext<CommandSourceStack> ctx) {
        AdaptationUnlockState state = AdaptationUnlockState.get(ctx.getSource().m_81377_());
        double physical = state.physicalReductionPerLevel() * 100.0D;
        double magic = state.magicReductionPerLevel() * 100.0D;
        int max = state.maxAdaptationLayers();
        ctx.getSource().m_288197_(() -> Component.m_237113_(String.format("物理每级减伤：%.4f%%；魔法每级减伤：%.4f%%；层数上限：%d", physical, magic, max)), false);
        return 1;
    }
}
