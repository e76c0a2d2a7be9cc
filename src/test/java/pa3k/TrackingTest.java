/*
 * Tests SelfTracking and GlobalTracking on TestRobot. An opponent's energy drop becomes an
 * incoming bullet that later counts as a miss on us. Our fired bullets are filed as hits or misses
 * from the events Robocode sends. The radar turns toward the living opponent scanned longest ago.
 * Results land in DataStorage's static lists, which outlive each test, so every test uses its own
 * opponent names.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.RobotDeathEvent;

/**
 * SelfTracking and GlobalTracking as the robot joins them.
 */
public class TrackingTest {
	private TestRobot robot;
	private GlobalTracking tracking;
	private RobotModule[] modules;

	@Before
	public void setUp() {
		robot = new TestRobot();
		SelfTracking self = new SelfTracking(robot);
		tracking = new GlobalTracking(robot, self);
		modules = new RobotModule[] { self, tracking };
		RobotModule.init(modules);
	}

	@Test
	public void enemyShotBecomesAWaveAndThenAMissOnUs() {
		// At 20 - 3 * 2 = 14 per turn, a bullet covers 300 in about 22 turns, so by turn 30 its
		// arrival has passed.
		for (robot.time = 1; robot.time <= 30; robot.time++) {
			if (robot.time <= 2) {
				// 300 east of us, its energy drops by 2 between two scans
				robot.scan(tracking, "shooter", 102.0 - 2 * robot.time, Math.PI / 2, 300, 0, 0);
			}
			RobotModule.turn(modules);
			if (robot.time == 2) {
				BulletTracking wave = tracking.getClosestBullet();
				assertNotNull(wave);
				assertEquals(2.0, wave.getEnergy(), 1e-9);
				assertSame(tracking.getByName("shooter"), wave.getOwner());
			}
		}
		// The wave is gone from the incoming bullets and was filed exactly once as a miss on us.
		assertNull(tracking.getClosestBullet());
		assertEquals(1, DataStorage.getIncommingMisses("shooter").size());
	}

	private static Bullet bullet(int id) {
		// Power 1.8, fired from our position at 400/300 by pa3k; only the id differs between
		// bullets.
		return new Bullet(0.0, 400, 300, 1.8, "pa3k.Pa3k*", null, true, id);
	}

	private BulletTracking fire(Opponent target, int id) {
		BulletTracking bt = target.getSelfAiming().getBestAimingAngle(new Position(robot), target, 1.8, robot.time);
		// Ties the tracking to the bullet's id, so BulletTracking.remove can find it from the
		// Bullet an event carries.
		bt.setValues(bullet(id), robot.time);
		tracking.bulletFired(bt, target);
		return bt;
	}

	@Test
	public void ourBulletsHitAndMissLandInTheTargetsLists() {
		robot.time = 1;
		robot.scan(tracking, "target", 100, 0, 200, 0, 0);
		Opponent target = tracking.getByName("target");
		BulletTracking first = fire(target, 1);
		BulletTracking second = fire(target, 2);
		// Robocode hands a new Bullet in each event, equal to the fired one by its id
		tracking.onBulletHit(new BulletHitEvent("target", 96, bullet(1)));
		tracking.onBulletMissed(new BulletMissedEvent(bullet(2)));
		// Each list holds only its own bullet, so neither event filed the other's tracking.
		assertEquals(Arrays.asList(first), DataStorage.getOutgoingHits("target"));
		assertEquals(Arrays.asList(second), DataStorage.getOutgoingMisses("target"));
	}

	@Test
	public void radarSweepsAcrossTheMostOverdueLivingOpponent() {
		// the radar points north
		robot.others = 2;
		robot.time = 1;
		robot.scan(tracking, "east", 100, Math.PI / 2, 200, 0, 0);
		robot.time = 5;
		robot.scan(tracking, "south-east", 100, Math.PI * 3 / 4, 200, 0, 0);
		robot.time = 10;
		// At time 10, east was last seen at 1 and south-east at 5, so east is most overdue; from
		// north it lies to the right.
		tracking.turn();
		assertTrue("turns right, to east", robot.radarTurn > 0);

		robot.scan(tracking, "west", 100, -Math.PI / 2, 200, 0, 0);
		tracking.onRobotDeath(new RobotDeathEvent("east"));
		tracking.onRobotDeath(new RobotDeathEvent("south-east"));
		robot.others = 1;
		tracking.turn();
		// With east and south-east dead, west is the only living opponent, and from north the
		// radar turns left to reach it.
		assertTrue("turns left, to west", robot.radarTurn < 0);
	}
}
