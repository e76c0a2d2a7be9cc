/*
 * Wires the modules together and feeds them. run builds them sharing one robot and one tracking
 * object, then loops forever: RobotModule.turn runs the modules in array order and execute ends
 * the turn. Each event goes to tracking first; moving and the gun then get what tracking found,
 * such as the matched bullet that hit us or the opponent looked up by name.
 */
package pa3k;

import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;

/**
 * The robot Robocode starts: builds the modules, runs them every turn and hands them the events.
 */
public class Pa3k extends AdvancedRobot {

	protected SelfTracking selfTracking;
	protected GlobalTracking tracking;
	protected Moving moving;
	protected BestAngleGun gun;

	/**
	 * The modules, in the order they run every turn
	 */
	protected RobotModule[] modules;

	@Override
	public void run() {
		Position.setBattleField(this);
		// the modules aim gun and radar separately from the body
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);

		selfTracking = new SelfTracking(this);
		tracking = new GlobalTracking(this, selfTracking);
		moving = new Moving(this, tracking);
		gun = new BestAngleGun(this, tracking);
		// The array order is the turn order, so tracking runs before moving and the gun in every
		// turn.
		modules = new RobotModule[] { selfTracking, tracking, moving, gun };
		RobotModule.init(modules);

		while (true) {
			RobotModule.turn(modules);
			// execute applies the queued set commands and hands the turn back to Robocode; without
			// it the loop would never let time advance.
			execute();
		}
	}

	@Override
	public void onScannedRobot(ScannedRobotEvent e) {
		tracking.onScannedRobot(e);
	}

	@Override
	public void onBulletHit(BulletHitEvent e) {
		tracking.onBulletHit(e);
	}

	@Override
	public void onBulletMissed(BulletMissedEvent e) {
		tracking.onBulletMissed(e);
	}

	@Override
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		tracking.onBulletHitBullet(e);
	}

	@Override
	public void onHitByBullet(HitByBulletEvent e) {
		// onHitByBullet returns null when the shooter or its bullet is not tracked, and moving is
		// handed that null as well.
		moving.bulletHitMe(tracking.onHitByBullet(e));
	}

	@Override
	public void onRobotDeath(RobotDeathEvent e) {
		tracking.onRobotDeath(e);
		gun.robotDeath(e);
	}

	@Override
	public void onHitRobot(HitRobotEvent e) {
		moving.onHitRobot(e);
		// getByName returns null for a robot never scanned, and that null goes to the gun.
		gun.hitRobot(tracking.getByName(e.getName()));
	}

	@Override
	public void onPaint(Graphics2D g) {
		RobotModule.onPaint(modules, g);
		Log.onPaint(g);
	}
}
