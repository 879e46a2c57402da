/*
 * On the server, and only while ENFORCE_SEABORN_HOSTILITY is on, makes chosen mobs hunt seaborn
 * creatures. The chosen mobs are any type in the caerula_arbor:inquisition tag plus two chitin
 * golem types. On join, a mob gets a SeabornHostilityGoal in its f_21346_ goal collection. The
 * tick handler re-checks the same filters, adds the goal if it is missing, and directly assigns
 * the nearest seaborn entity in range as the target. Both paths rely on
 * SeabornHostilityGoal.isSeaborn to decide what counts as seaborn.
 */
package com.jaltarex.seabornadaptation.event;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.logic.SeabornHostilityGoal;

import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = SeabornAdaptation.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class HostilityCompatibilityEvents {
    /**
     * Tag membership is checked first in isCompatibilityUnit; the golem ids are a fallback for
     * types outside the tag.
     */
    private static final TagKey<EntityType<?>> INQUISITION_TAG = TagKey.m_203882_(
        Registries.f_256939_, new ResourceLocation("caerula_arbor", "inquisition"));
    private static final Set<ResourceLocation> CHITIN_GOLEMS = Set.of(
        new ResourceLocation("caerula_arbor", "chitin_golem"),
        new ResourceLocation("caerula_arbor", "complex_chitin_golem")
    );
    /**
     * Passed to m_82400_ on the mob's bounding box to form the area scanned for seaborn
     * candidates.
     */
    private static final double ACQUIRE_RADIUS = 24.0D;

    private HostilityCompatibilityEvents() {
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Non-server levels and non-mob entities are skipped, so only server-side mobs get the
        // goal.
        if (!(event.getLevel() instanceof ServerLevel) || !(event.getEntity() instanceof Mob mob)) {
            return;
        }

        if (AdaptationConfig.ENFORCE_SEABORN_HOSTILITY.get() && isCompatibilityUnit(mob)) {
            installGoal(mob);
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Throttles the scan: work continues only when f_19797_ is a multiple of 20 (0, 20, 40,
        // ...), not on every call.
        if (!mob.m_6084_() || mob.f_19797_ % 20 != 0) {
            return;
        }

        if (!AdaptationConfig.ENFORCE_SEABORN_HOSTILITY.get() || !isCompatibilityUnit(mob)) {
            return;
        }

        // Installing here too covers mobs that were already in the level while the config was off;
        // installGoal adds nothing if the goal is present.
        installGoal(mob);

        // A live current target is kept if it is seaborn or a player; a dead target, no target, or
        // any other target falls through to the search.
        LivingEntity current = mob.m_5448_();
        if (current != null && current.m_6084_()) {
            if (SeabornHostilityGoal.isSeaborn(current)) {
                return;
            }
            if (current instanceof Player) {
                return;
            }
        }

        LivingEntity nearest = null;
        // MAX_VALUE lets the first candidate win. The debug log prints Math.sqrt of this value as
        // blocks, so it is treated as a squared distance; comparing squares still finds the same
        // nearest entity.
        double nearestDistance = Double.MAX_VALUE;
        List<LivingEntity> found = level.m_6443_(LivingEntity.class,
            mob.m_20191_().m_82400_(ACQUIRE_RADIUS),
            entity -> entity != mob && entity.m_6084_() && SeabornHostilityGoal.isSeaborn(entity));
        for (LivingEntity candidate : found) {
            double distance = mob.m_20280_(candidate);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }

        // With nothing seaborn in range, the current target is left as it was.
        if (nearest == null) {
            return;
        }

        // As the log states, a mob related to its target through m_7307_ is taken off its
        // scoreboard team before the target is set.
        if (mob.m_7307_(nearest)) {
            level.m_7654_().m_129896_().m_83495_(mob.m_6302_());
            if (AdaptationConfig.debug()) {
                SeabornAdaptation.LOGGER.info("Removed {} from its scoreboard team so it can target {}", mob.m_6095_(), nearest.m_6095_());
            }
        }

        mob.m_6710_(nearest);
        if (AdaptationConfig.debug()) {
            SeabornAdaptation.LOGGER.info("Hostility compatibility: {} acquired seaborn target {} at {} blocks", mob.m_6095_(), nearest.m_6095_(), Math.sqrt(nearestDistance));
        }
    }

    private static void installGoal(Mob mob) {
        // Checks the wrapped goals for an existing SeabornHostilityGoal, so repeated calls every
        // 20 counts never stack duplicates.
        boolean alreadyInstalled = mob.f_21346_.m_148105_().stream()
            .anyMatch(wrapped -> wrapped.m_26015_() instanceof SeabornHostilityGoal);
        if (!alreadyInstalled) {
            mob.f_21346_.m_25352_(0, new SeabornHostilityGoal(mob));
        }
    }

    private static boolean isCompatibilityUnit(Mob mob) {
        if (mob.m_6095_().m_204039_(INQUISITION_TAG)) {
            return true;
        }
        // A null registry id counts as not a compatibility unit.
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(mob.m_6095_());
        return id != null && CHITIN_GOLEMS.contains(id);
    }
}
