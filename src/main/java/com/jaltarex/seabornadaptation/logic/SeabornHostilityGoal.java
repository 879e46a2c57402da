/*
 * Goal that makes a mob target other Seaborn, meaning entities AdaptationEligibility treats as
 * adaptive or whose type is in the caerula_arbor:oceanoffspring tag. m_8036_ chooses target, and
 * only on ticks where f_19797_ is a multiple of 20. It keeps a living Seaborn target, yields to a
 * living Player target, and otherwise takes the nearest Seaborn in range. m_8056_ and m_8037_
 * apply target through m_6710_, after ensureNotAllied. m_8045_ keeps it while both are alive and
 * within 32 blocks, and m_8041_ releases it. ENFORCE_SEABORN_HOSTILITY gates both starting and
 * continuing.
 */
package com.jaltarex.seabornadaptation.logic;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Seaborn-to-Seaborn hostility enforcer. */
public final class SeabornHostilityGoal extends Goal {

    /**
     * Acquisition searches a box grown by 24, so a candidate 24 blocks off on both x and z (about
     * 34 blocks away) can be chosen. m_8045_ then fails at once, since that exceeds the squared
     * keep radius of 1024.
     */
    private static final double ACQUIRE_RADIUS = 24.0D;
    private static final double KEEP_RADIUS_SQR = 32.0D * 32.0D;

    // Entity types in caerula_arbor:oceanoffspring also count as Seaborn.
    private static final TagKey<EntityType<?>> CAERULA_SEABORN_TAG = TagKey.m_203882_(
            Registries.f_256939_,
            new ResourceLocation("caerula_arbor", "oceanoffspring"));

    private final Mob mob;
    /**
     * Shared by the goal methods: set in m_8036_, applied in m_8056_ and m_8037_, and cleared in
     * m_8041_.
     */
    private LivingEntity target;

    public SeabornHostilityGoal(Mob mob) {
        this.mob = mob;
    }

    @Override
    public boolean m_8036_() {
        // The modulo check limits entity scans to one tick in twenty. A current target that is
        // dead or null falls through to a fresh search.
        if (!AdaptationConfig.ENFORCE_SEABORN_HOSTILITY.get()
                || !(mob.m_9236_() instanceof ServerLevel)
                || !mob.m_6084_()
                || mob.f_19797_ % 20 != 0) {
            return false;
        }

        LivingEntity current = mob.m_5448_();
        // Keep valid Seaborn-vs-Seaborn fights alive, but never override Player
        // targeting.
        if (current != null && current.m_6084_()) {
            if (isSeaborn(current)) {
                target = current;
                return true;
            }
            if (current instanceof Player) {
                return false;
            }
        }
        // Also reached when the current target is alive but is neither Seaborn nor a Player, so
        // such targets get replaced.
        target = findNearestSeaborn();
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        // f_19797_ is not rechecked here, so a running goal keeps its target on every tick until
        // one of these conditions fails.
        return AdaptationConfig.ENFORCE_SEABORN_HOSTILITY.get()
                && target != null
                && target.m_6084_()
                && mob.m_6084_()
                && mob.m_20280_(target) <= KEEP_RADIUS_SQR;
    }

    @Override
    public void m_8056_() {
        if (target == null) {
            return;
        }
        // Team removal runs before m_6710_, so the mob is already out of a shared team when it
        // takes the target.
        ensureNotAllied();
        mob.m_6710_(target);
        if (AdaptationConfig.debug()) {
            SeabornAdaptation.LOGGER.info("Hostility goal: {} targets {}", mob.m_6095_(), target.m_6095_());
        }
    }

    @Override
    public void m_8037_() {
        if (target == null || !target.m_6084_()) {
            return;
        }
        // Another goal may retarget the mob; the target is reasserted each tick while this goal
        // stays active, except over a Player target, which is never overridden.
        if (mob.m_5448_() != target && !(mob.m_5448_() instanceof Player)) {
            ensureNotAllied();
            mob.m_6710_(target);
        }
    }

    @Override
    public void m_8041_() {
        // The target is cleared only if it is still the one this goal set, so a target chosen by
        // another goal survives.
        if (mob.m_5448_() == target) {
            mob.m_6710_(null);
        }
        target = null;
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public boolean m_6767_() {
        return false;
    }

    /**
     * Picks the smallest m_20280_ value among matches; on equal distances the first one in list
     * order is kept.
     */
    private LivingEntity findNearestSeaborn() {
        if (!(mob.m_9236_() instanceof ServerLevel level)) {
            return null;
        }
        LivingEntity nearest = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity candidate : level.m_6443_(
                LivingEntity.class,
                mob.m_20191_().m_82400_(ACQUIRE_RADIUS),
                other -> other != mob && other.m_6084_() && isSeaborn(other))) {
            double distance = mob.m_20280_(candidate);
            if (distance < best) {
                best = distance;
                nearest = candidate;
            }
        }
        return nearest;
    }

    private void ensureNotAllied() {
        // Does nothing unless the mob is on a team and the target's team is the identical object.
        if (target == null || !(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Mobs sharing a scoreboard team won't fight each other, so take this
        // mob out of its team when the target is in the same one.
        if (mob.m_5647_() != null && mob.m_5647_() == target.m_5647_()) {
            // Only this mob, named by m_6302_, leaves the team; the target keeps its membership.
            level.m_7654_().m_129896_().m_83495_(mob.m_6302_());
            if (AdaptationConfig.debug()) {
                SeabornAdaptation.LOGGER.info("Hostility goal: removed {} from its shared scoreboard team", mob.m_6095_());
            }
        }
    }

    /**
     * Null returns false. Tag membership lets tagged types count as Seaborn even when they are not
     * adaptive.
     */
    public static boolean isSeaborn(Entity entity) {
        return entity != null
                && (AdaptationEligibility.isAdaptive(entity)
                || entity.m_6095_().m_204039_(CAERULA_SEABORN_TAG));
    }
}
