/*
 * Tracks a per-entity flee record in a weak map and steers mobs away from a fixed threat position
 * until a deadline passes or health recovers. tryFlee and tryFleeAtHealth gate on boss status, a
 * health threshold and a random chance, then hand off to startFlee, which stores the record,
 * applies the FLEE effect and picks a first destination. tick must be called repeatedly by the
 * caller: it ends the flee at the deadline or at half of m_21233_, and otherwise re-picks or
 * re-sends a destination. retarget scores eight points on a circle around the entity against the
 * nearest player, the threat and nearby adaptive allies.
 */
package com.jaltarex.seabornadaptation.logic;

import com.jaltarex.seabornadaptation.SeabornAdaptation;
import com.jaltarex.seabornadaptation.config.AdaptationConfig;
import com.jaltarex.seabornadaptation.effect.ModMobEffects;
import com.jaltarex.seabornadaptation.world.AdaptationGameRules;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Seaborn Flee Behavior.
 *
 * A low-HP Seaborn may run away from a threat for a limited time.
 *
 * Core rules:
 *   - Direction is re-chosen every 20 ticks from a set of 8 directions.
 *   - Bosses are excluded via BossEligibility.
 *   - Fleeing ends when the timer runs out or health is back to half.
 */
public final class FleeHelper {

    /**
     * Weak keys let an entity that is no longer referenced elsewhere drop out of the map even if
     * stop or tick never removes it.
     */
    private static final Map<LivingEntity, State> ACTIVE = new WeakHashMap<>();
    /**
     * Ticks between destination re-picks: a retarget at now = 100 schedules the next one for 120.
     */
    private static final int RETARGET_INTERVAL = 20;
    /**
     * Candidate headings are 2π/8 apart, that is 45 degrees.
     */
    private static final int DIRECTIONS = 8;
    private static final double NAV_SPEED = 1.3;

    private FleeHelper() {}

    /**
     * until is the tick at which fleeing ends and nextRetarget the tick at which retarget next
     * runs. The threat fields stay fixed for the whole flee, and the target fields hold the last
     * chosen destination, meaningful only once hasTarget is true.
     */
    private static final class State {
        long until;
        long nextRetarget;
        double threatX;
        double threatY;
        double threatZ;
        boolean hasTarget;
        double targetX;
        double targetY;
        double targetZ;
    }

    public static boolean tryFlee(LivingEntity entity, ServerLevel level,
                                   double threatX, double threatY, double threatZ) {
        // The entity's own m_21223_ value becomes the health tested against the threshold rule.
        return tryFleeAtHealth(entity, level, threatX, threatY, threatZ, entity.m_21223_());
    }

    /**
     * Callers can supply the health value to test instead of the entity's current one.
     */
    public static boolean tryFleeAtHealth(LivingEntity entity, ServerLevel level,
                                           double threatX, double threatY, double threatZ,
                                           double health) {
        if (BossEligibility.isBoss(entity.m_6095_())) return false;
        double threshold = AdaptationGameRules.fleeHealthThreshold(level);
        // A threshold of 0 turns the health gate off. With the default rule of 10, health 9.5
        // passes and 10 returns false.
        if (threshold > 0.0D && health >= threshold) return false;

        double chance = AdaptationGameRules.fleeChance(level);
        if (!Double.isFinite(chance) || chance <= 0.0D) return false;
        // fleeChance is already a 0..1 fraction, so with the default 0.1 a draw of 0.05 continues
        // and 0.3 stops.
        if (entity.m_217043_().m_188500_() >= chance) return false;

        return startFlee(entity, level, threatX, threatY, threatZ);
    }

    /**
     * Skips the health and chance gates and keeps only the boss check. Calling it for an entity
     * that is already fleeing replaces its record, which resets both the deadline and the threat.
     */
    public static boolean startFlee(LivingEntity entity, ServerLevel level,
                                    double threatX, double threatY, double threatZ) {
        if (BossEligibility.isBoss(entity.m_6095_())) return false;

        int duration = AdaptationGameRules.fleeDurationTicks(level);
        long now = level.m_46467_();

        State state = new State();
        state.threatX = threatX;
        state.threatY = threatY;
        state.threatZ = threatZ;
        // duration is clamped to 20..2400, so the default 1200 at now = 5000 gives until = 6200.
        // The FLEE effect gets the same duration, so both run out together unless tick ends the
        // record early and removes the effect itself.
        state.until = now + duration;
        // Because nextRetarget equals now, the first later tick call also runs retarget, and the
        // 20-tick cadence counts from there.
        state.nextRetarget = now;
        ACTIVE.put(entity, state);

        if (entity instanceof Mob mob) {
            // Clear the entity's own combat state; Flee is a separate decision loop.
            mob.m_6710_(null);
            // A new record is put even when the entity is not a Mob, but such entities never get a
            // destination because retarget only steers Mobs.
            mob.m_6703_(null);
        }

        // Use the registered gameplay effect for status visibility.
        entity.m_7292_(new MobEffectInstance(
                ModMobEffects.FLEE.get(),
                duration,
                0,
                false,
                true
        ));

        // Pick the first destination immediately.
        retarget(entity, level, state);

        if (AdaptationConfig.debug()) {
            SeabornAdaptation.LOGGER.info("{} flees from {} for {} ticks",
                entity.m_6095_(), new Vec3(threatX, threatY, threatZ), duration);
        }
        // True means a record was stored, whether or not a destination was found.
        return true;
    }

    /**
     * Checks run in a fixed order: expiry, then health recovery, then steering. Nothing advances
     * unless the caller keeps calling this.
     */
    public static void tick(LivingEntity entity, ServerLevel level) {
        State state = ACTIVE.get(entity);
        if (state == null) return;

        long now = level.m_46467_();
        // The map entry and the FLEE effect are removed together, so isFleeing and the visible
        // status stay in agreement.
        if (now >= state.until) {
            ACTIVE.remove(entity);
            entity.m_21195_(ModMobEffects.FLEE.get());
            return;
        }

        // Health recovered enough: cancel.
        if (entity.m_21223_() >= entity.m_21233_() * 0.5f) {
            // With m_21233_ at 40 and the default entry threshold of 10, a flee can start at
            // health 9 and is cancelled only once health reaches 20. This exit point is separate
            // from the entry threshold.
            ACTIVE.remove(entity);
            entity.m_21195_(ModMobEffects.FLEE.get());
            return;
        }

        // Between re-picks, the stored destination is sent again whenever m_26571_ on the
        // navigation returns true. This does not wait for the next 20-tick re-pick.
        if (now >= state.nextRetarget) {
            state.nextRetarget = now + RETARGET_INTERVAL;
            retarget(entity, level, state);
        } else if (state.hasTarget && entity instanceof Mob mob && mob.m_21573_().m_26571_()) {
            mob.m_21573_().m_26519_(state.targetX, state.targetY, state.targetZ, NAV_SPEED);
        }
    }

    public static boolean isFleeing(LivingEntity entity) {
        return ACTIVE.containsKey(entity);
    }

    /**
     * Removing a record that does not exist is harmless, so this can be called for entities that
     * are not fleeing.
     */
    public static void stop(LivingEntity entity) {
        ACTIVE.remove(entity);
        entity.m_21195_(ModMobEffects.FLEE.get());
    }

    /**
     * Drops every record without removing the FLEE effect from any entity.
     */
    public static void clearAll() {
        ACTIVE.clear();
    }

    private static void retarget(LivingEntity entity, ServerLevel level, State state) {
        double radius = AdaptationConfig.FLEE_TARGET_RADIUS.get();
        double groupRadius = AdaptationConfig.FLEE_SEABORN_RADIUS.get();
        Vec3 origin = entity.m_20182_();

        // Allies are gathered once per retarget, inside the bounding box grown by groupRadius, and
        // are then counted per candidate.
        List<LivingEntity> allies = level.m_6443_(
            LivingEntity.class,
            entity.m_20191_().m_82400_(groupRadius),
            other -> other != entity
                && other.m_6084_()
                && AdaptationEligibility.isAdaptive(other));
        // A null result, when no player is within 64 blocks, is handled below by scoring every
        // candidate's player distance as 0.
        Player nearestPlayer = level.m_45930_(entity, 64.0D);
        Vec3 threat = new Vec3(state.threatX, state.threatY, state.threatZ);

        // Starting at negative infinity lets the first candidate always win, so best is non-null
        // after the loop.
        double bestPlayerDistance = Double.NEGATIVE_INFINITY;
        double bestThreatDistance = Double.NEGATIVE_INFINITY;
        int bestAllies = -1;
        Vec3 best = null;

        for (int i = 0; i < DIRECTIONS; i++) {
            // At i = 2 the angle is π/2, which places the candidate at (origin x, origin z +
            // radius).
            double angle = (Math.PI * 2.0D / DIRECTIONS) * i;
            double x = origin.f_82479_ + Math.cos(angle) * radius;
            double z = origin.f_82481_ + Math.sin(angle) * radius;
            // y is taken from the MOTION_BLOCKING_NO_LEAVES heightmap of the floored column, so
            // candidates sit on that surface while x and z stay unfloored.
            int y = level.m_6924_(
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (int) Math.floor(x),
                (int) Math.floor(z));
            Vec3 candidate = new Vec3(x, y, z);
            double playerDistance = nearestPlayer == null ? 0.0D : candidate.m_82554_(nearestPlayer.m_20182_());
            double threatDistance = candidate.m_82554_(threat);
            int nearbyAllies = 0;
            for (LivingEntity ally : allies) {
                // Comparing squared distances avoids a square root. groupRadius serves both to
                // gather allies and as the per-candidate counting radius.
                if (ally.m_20182_().m_82557_(candidate) <= groupRadius * groupRadius) {
                    ++nearbyAllies;
                }
            }

            // Prefer distance from the nearest player, then distance from the threat, then more nearby allies.
            if (playerDistance > bestPlayerDistance + 1.0e-6D
                || Math.abs(playerDistance - bestPlayerDistance) <= 1.0e-6D && (
                    threatDistance > bestThreatDistance + 1.0e-6D
                        || Math.abs(threatDistance - bestThreatDistance) <= 1.0e-6D && nearbyAllies > bestAllies)) {
                // The 1e-6 tolerance turns near-equal distances into ties that fall through to the
                // next criterion. Only strictly more allies break a full tie, so the earliest
                // direction, starting at angle 0, keeps equal scores.
                bestPlayerDistance = playerDistance;
                bestThreatDistance = threatDistance;
                bestAllies = nearbyAllies;
                best = candidate;
            }
        }

        // When the entity is not a Mob, hasTarget stays false, and tick does only its expiry and
        // health checks for it.
        if (best != null && entity instanceof Mob mob) {
            state.hasTarget = true;
            state.targetX = best.f_82479_;
            state.targetY = best.f_82480_;
            state.targetZ = best.f_82481_;
            mob.m_21573_().m_26519_(best.f_82479_, best.f_82480_, best.f_82481_, NAV_SPEED);
        }
    }
}
