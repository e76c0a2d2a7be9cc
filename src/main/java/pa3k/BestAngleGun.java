/*
 * Picks a target and a bullet power each turn and leaves the shot in newBullet for Gun.turn, which
 * is called last, to aim and fire. All estimates use as their source the robot's position shifted
 * by its current velocity and heading. A target's score is its random hit probability at power 1.8
 * plus its own hitting ratio, with 0.4 more for the opponent that last hit us.
 */
package pa3k;

import robocode.AdvancedRobot;
import robocode.Rules;

/*
 * Re-selects a target every 30 turns (or when the current one is lost),
 * then fires with an energy chosen from the random hit probability.
 */

public class BestAngleGun extends Gun {
    /**
     * Set to 30 when a shot is queued and counted down on turns that don't fire. While it is above
     * zero, firing also needs the hit probability to have fallen since last turn or to exceed 0.4.
     */
    protected int waiting;
    protected double lastHitProbability;
    /**
     * Starts at 0, so the first turn selects a target.
     */
    protected long targetReevaluate;

    public BestAngleGun(AdvancedRobot robot, Tracking tracking) {
        super(robot, tracking);
    }

    @Override
    public void init() {
        waiting = 0;
        lastHitProbability = 0.0;
    }

    @Override
    public void turn() {
        /*
         * Targeting
         */
        Position futurePos = new Position(robot);
        futurePos.modify(1, robot.getVelocity(),robot.getHeadingRadians());

        double bestP;
        if (targetReevaluate <= 0
                || target == null
                || target.lastSeen(robot.getTime()) > 3) {
            targetReevaluate = 30;

            Object ops[] = tracking.getTargets();
            // bestP starts at 0, so a score of 0 never wins. If nobody scores above 0, the
            // previous target stays.
            bestP = 0.0;
            for (int i = 0; i < ops.length; i++) {
                Opponent o = (Opponent) ops[i];
                if (o.lastSeen(robot.getTime()) >= 3) {
                    continue;
                }
                BulletTracking bt = new BulletTracking(1.8, futurePos, o,
                        robot.getTime());
                double angleP = bt.getRandomHitProbability();
                double hitP = o.getSelfAiming().getHittingRatio();
                if (tracking.getLastHitBy() == o) {
                    hitP += 0.4;
                }
                Log.log(3, "Opponent " + o + ", r. hit prob. " + angleP
                        + ", hit history " + hitP);
                if (bestP < angleP + hitP) {
                    bestP = angleP + hitP;
                    target = o;
                    lastHitProbability = angleP;
                }
            }
            if (target != null) {
                tracking.setOpponentOfInterest(target);
                Log.log(2, "Targeting " + target + " random hit probability "
                        + lastHitProbability);
            }
        }

        if (target != null && newBullet == null) {
            BulletTracking bt = new BulletTracking(1.8, futurePos, target,
                    robot.getTime());

            double hitP = bt.getRandomHitProbability();
            if (robot.getGunHeat() == 0.0
                    && (waiting == 0 || lastHitProbability > hitP
                    || hitP > 0.4)) {
                // Power follows the hit probability: under 0.05 gives 0.6, above 0.3 up to 0.4
                // gives 2.4, over 0.4 gives MAX_BULLET_POWER, and anything else gives 1.8. The
                // result is then capped at own energy minus 0.1; for example, hitP 0.35 with 10
                // energy gives 2.4.
                double energy = 1.8;
                if (hitP > 0.3) {
                    energy = 2.4;
                }
                if (hitP > 0.4) {
                    energy = Rules.MAX_BULLET_POWER;
                }
                if (hitP < 0.05) {
                    energy = 0.6;
                }
                if (energy > robot.getEnergy() - 0.1) {
                    energy = robot.getEnergy() - 0.1;
                }
                // Below the minimum power no shot is queued, and waiting is not decremented this
                // turn.
                if (energy >= Rules.MIN_BULLET_POWER) {
                    // Power is lowered to a quarter of the target's energy, with MIN_BULLET_POWER
                    // as the floor, so a target at 2.0 energy gets 0.5.
                    double energyNeeded = target.getLastEnergy() / 4.0;
                    if (energyNeeded < energy) {
                        energy = energyNeeded;
                        if (energy < Rules.MIN_BULLET_POWER) {
                            energy = Rules.MIN_BULLET_POWER;
                        }
                    }

                    bt = target.getSelfAiming().getBestAimingAngle(futurePos,
                            target, energy, robot.getTime());
                    newBullet = bt;
                    waiting = 30;
                }
            } else if (waiting > 0) {
                waiting--;
            }
            // Stored every turn so the next turn can tell whether the probability fell.
            lastHitProbability = hitP;
        }
        targetReevaluate--;

        super.turn();
    }
}
