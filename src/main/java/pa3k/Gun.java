/*
 * Base class for guns: a subclass puts a shot in newBullet, and turn rotates the gun to its firing
 * angle. One turn later it fires if the gun heading then equals that angle exactly, passing the
 * fired bullet to tracking. A hot gun or a heading mismatch drops the pending shot, so the
 * subclass must queue it again.
 */
package pa3k;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.RobotDeathEvent;
import robocode.util.Utils;

public abstract class Gun extends RobotModule {
    protected Opponent target;
    protected Tracking tracking;
    /**
     * 0 while turning toward a new shot, and 1 on the following turn, when firing is attempted.
     */
    private int toFire;
    protected BulletTracking newBullet;

    public Gun(AdvancedRobot robot, Tracking tracking) {
        super(robot);
        target = null;
        this.tracking = tracking;
        toFire = 0;
        newBullet = null;
    }

    public Opponent getTarget() {
        return target;
    }

    @Override
    public void turn() {
        if (newBullet != null) {
            double dir = robot.getGunHeadingRadians();
            dir = Utils.normalRelativeAngle(newBullet.getFiringAngle() - dir);
            robot.setTurnGunRightRadians(dir);

            if (robot.getGunHeat() > 0.0) {
                // don't know if this can happen, but safety first!
                Log.log(1, "Trying to fire from heated gun");
                newBullet = null;
            } else {
                if (toFire == 1) {
                    if (robot.getGunHeadingRadians() == newBullet
                            .getFiringAngle()) {
                        // setFireBullet returns null when Robocode cannot fire. Then nothing is
                        // recorded, though newBullet is still cleared.
                        Bullet b = robot.setFireBullet(newBullet.getEnergy());
                        if (b != null) {
                            newBullet.setValues(b, robot.getTime());
                            tracking.bulletFired(newBullet, target);
                        }
                    } else {
                        Log.log(2, "Missed fire, gun not turned");
                    }
                    toFire = 0;
                    newBullet = null;
                } else {
                    toFire = 1;
                }
            }
        }
    }

    public void robotDeath(RobotDeathEvent e) {
        Opponent o = tracking.getByName(e.getName());
        if (o == target) {
            target = null;
        }
    }

    public void hitRobot(Opponent o) {
        // The previous target is passed to setOpponentOfInterest before switching to o.
        tracking.setOpponentOfInterest(target);
        target = o;
    }
}
