/*
 * Tests Moving behind SelfTracking and GlobalTracking on TestRobot, which records the turn and
 * distance Moving sets instead of moving. One test makes an opponent fire through an energy drop
 * between two scans and checks the hideout chosen. The others check the drive toward the centre,
 * the reverse after a collision, and the turn away from the last shooter.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import robocode.Bullet;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;

/**
 * Moving, fed by SelfTracking and GlobalTracking as the robot joins them.
 */
public class MovingTest {
	private TestRobot robot;
	private GlobalTracking tracking;
	private Moving moving;
	private RobotModule[] modules;

	@Before
	public void setUp() {
		robot = new TestRobot();
		SelfTracking self = new SelfTracking(robot);
		tracking = new GlobalTracking(robot, self);
		moving = new Moving(robot, tracking);
		modules = new RobotModule[] { self, tracking, moving };
		RobotModule.init(modules);
	}

	@Test
	public void dodgesTheWaveToAReachableHideout() {
		// at the centre, with a shooter 300 east of us
		for (robot.time = 1; robot.time <= 2; robot.time++) {
			// Energy 100 at time 1, then 98 at time 2: a drop of 2 that tracking reads as a shot.
			robot.scan(tracking, "dodged", 102.0 - 2 * robot.time, Math.PI / 2, 300, 0, 0);
			RobotModule.turn(modules);
		}
		BulletTracking wave = tracking.getClosestBullet();
		Position me = new Position(robot);
		assertNotNull(moving.hideout);
		assertEquals(wave.getDistance(), wave.getSource().distance(moving.hideout), 1e-6);
		// At top speed 8, the hideout must be reachable before the wave arrives at us.
		assertTrue(me.distance(moving.hideout) / 8.0 <= wave.getETA(me) - robot.time);
		assertTrue(robot.ahead != 0.0);
	}

	@Test
	public void headsForTheCentreAndReversesOnCollision() {
		robot.x = 200;
		robot.heading = Math.PI / 2;
		robot.time = 1;
		moving.turn();
		// From x 200 facing east, the centre at x 400 lies 200 ahead.
		assertEquals(200.0, robot.ahead, 1e-9);

		moving.onHitRobot(new HitRobotEvent("rammed", 0, 100, true));
		robot.time = 2;
		moving.turn();
		// After the collision, the same 200 is driven in reverse.
		assertEquals(-200.0, robot.ahead, 1e-9);
	}

	@Test
	public void turnsOutOfTheConeTowardsTheLastShooter() {
		// the centre lies straight ahead, north, and so does the opponent that hit us
		robot.y = 200;
		robot.time = 1;
		robot.scan(tracking, "shooter", 100, 0.1, 300, 0, 0);
		// onHitByBullet sets lastHitBy before matching, so the shooter counts even though a single
		// scan gave no tracked bullet.
		tracking.onHitByBullet(new HitByBulletEvent(0.1, new Bullet(Math.PI, 430, 480, 1, "shooter", "pa3k.Pa3k*", true, 1)));
		moving.turn();
		assertEquals(Math.toRadians(10), robot.turn, 1e-9);
	}
}
