/*
 * Tests aiming and escape choice through Opponent objects, each made by a single scan seen from
 * TestRobot at the field centre, 400/300 on an 800 by 600 field. The helpers give an opponent
 * standing 250 away and a 2.0-power bullet it fired at us. The tests record hits, ask the
 * opponent's aiming for a firing angle or hideouts, and check the ratios and arcs that come back.
 * Two tests also check hit counting and the circular mean of StatsRadians.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import robocode.ScannedRobotEvent;

/**
 * Aiming, RandomAiming, TronAiming and Stats, through Opponent as the robot joins them.
 */
public class AimingTest {
	private final TestRobot robot = new TestRobot();

	/**
	 * An opponent scanned standing 250 from us, at this absolute bearing
	 */
	private Opponent opponent(String name, double bearing) {
		Opponent o = new Opponent(name, robot);
		// Energy 100, distance 250, heading PI/2 and velocity 0: the opponent stands still, facing
		// east.
		ScannedRobotEvent e = new ScannedRobotEvent(name, 100, bearing, 250, Math.PI / 2, 0);
		e.setTime(1);
		o.updateInfo(e, bearing, new Position(robot));
		return o;
	}

	/**
	 * A bullet that o fired at us
	 */
	private BulletTracking shot(Opponent o) throws Exception {
		SelfTracking self = new SelfTracking(robot);
		// init fills the whole self history with the robot's current state, so the bullet's target
		// is our position at whatever turn it asks for.
		self.init();
		BulletTracking bt = new BulletTracking(2.0, 1);
		bt.setValues(o.getLastPosition(), self, o);
		return bt;
	}

	@Test
	public void tronAimsWhereOurHitsWentAlsoInTheNextRound() {
		Opponent o = opponent("tron target", 0);
		Position source = new Position(robot);
		for (int i = 0; i < 3; i++) {
			// 0.6 of the way from the middle to the positive edge inverts TronAiming.getAngle's
			// upper half: 0.5 + 0.6 / 2 = 0.8.
			BulletTracking bt = new BulletTracking(2.0, source, o, 1);
			// aiming ratio 0.8
			bt.setFiringAngle(bt.getMiddleAngle() + 0.6 * AngleUtils.difference(bt.getPositiveAngle(), bt.getMiddleAngle()));
			o.bulletHit(bt);
		}
		// A fresh Opponent under the same name, as in a new round; it has to find the three hits
		// through the name alone.
		Opponent nextRound = opponent("tron target", 0);
		BulletTracking aimed = nextRound.getSelfAiming().getBestAimingAngle(source, nextRound, 2.0, 1);
		// All three hits fall in bin (int) (0.8 * 11) = 8, so Tron fires at 8.5 / 11 ≈ 0.773,
		// within half a bin (0.5 / 11 ≈ 0.045) of 0.8.
		assertEquals(0.8, aimed.getAimingRatio(), 0.5 / TronAiming.BINS);
	}

	@Test
	public void tronHidesAwayFromTheSideThatHitUs() throws Exception {
		Opponent o = opponent("tron shooter", 0);
		// Ratios 0.05, 0.15, 0.25, 0.35 and 0.45 put one hit in each of bins 0 to 4, leaving bins
		// 5 to 10 empty.
		for (double ratio = 0.05; ratio < 0.5; ratio += 0.1) {
			BulletTracking bt = shot(o);
			bt.setFiringAngle(bt.getNegativeAngle() + 2 * ratio * AngleUtils.difference(bt.getMiddleAngle(), bt.getNegativeAngle()));
			o.bulletHitMe(bt);
		}
		BulletTracking wave = shot(o);
		Position[] escapes = wave.getHideout(new Position(robot));
		assertTrue(escapes.length > 0);
		for (Position p : escapes) {
			// The emptiest bins are 5 to 10, whose centres start at 5.5 / 11 = 0.5, above every
			// ratio that hit us.
			assertTrue(wave.getAimingRatio(p) > 0.45);
			assertEquals(wave.getDistance(), wave.getSource().distance(p), 1e-6);
		}
	}

	/**
	 * d has the sign of width when the angle lies on the positive-edge side of the negative edge,
	 * and |d| <= |width| keeps it short of the positive edge; the 1e-9 absorbs rounding at that
	 * edge.
	 */
	private static void assertInArc(BulletTracking bt, double angle) {
		double width = AngleUtils.difference(bt.getPositiveAngle(), bt.getNegativeAngle());
		double d = AngleUtils.difference(angle, bt.getNegativeAngle());
		assertTrue(angle + " outside " + bt, d * width >= 0 && Math.abs(d) <= Math.abs(width) + 1e-9);
	}

	@Test
	public void randomAimAndEscapeStayInAnArcAcrossNorth() throws Exception {
		// nothing learned yet: TronAiming is random
		Opponent north = opponent("random target", 0);
		// Bearing 0 puts the target due north, so its arc straddles the wrap from 2π to 0, where
		// comparing raw angles would fail.
		BulletTracking bt = north.getSelfAiming().getBestAimingAngle(new Position(robot), north, 2.0, 1);
		assertInArc(bt, bt.getFiringAngle());

		// A shooter due south looks north at us, so this wave's arc crosses 0 as well.
		BulletTracking wave = shot(opponent("random shooter", Math.PI));
		Position escape = wave.getHideout(new Position(robot))[0];
		assertInArc(wave, wave.getSource().getDirectionTo(escape));
	}

	@Test
	public void escapesCountTheSpeedReachedAndStayFiniteInACorner() {
		// 42 from a shot at speed 10, already running at 4 across its line: 24 until the shot arrives
		Position escape = new Position(robot).computeEscapePosition(new Position(400, 342), new Position(robot), 10, 4, Math.PI / 2, 1, 8);
		// We stand at x 400, so 24 across the shot's line gives x 424.
		assertEquals(424.0, escape.x, 1e-9);

		// at 25/25, running at full speed south-west into the corner
		Opponent o = new Opponent("cornered", robot);
		// From 400/300 to 25/25 is 375 west and 275 south; Robocode's compass bearing takes the x
		// offset first.
		double bearing = Math.atan2(-375, -275);
		ScannedRobotEvent e = new ScannedRobotEvent("cornered", 100, bearing, Math.hypot(375, 275), Math.PI * 5 / 4, 8);
		e.setTime(1);
		o.updateInfo(e, bearing, new Position(robot));
		BulletTracking bt = new BulletTracking(2.0, new Position(robot), o, 1);
		assertFalse(Double.isNaN(bt.getPositiveAngle()) || Double.isNaN(bt.getNegativeAngle()));
	}

	@Test
	public void hittingRatioIsHitsOverShots() {
		Aiming aiming = new Aiming(robot, "six of nine", true);
		// With no shots yet the ratio is 1.0 rather than a division by zero.
		assertEquals(1.0, aiming.getHittingRatio(), 1e-9);
		for (int i = 0; i < 9; i++) {
			if (i < 6) {
				aiming.hit(new BulletTracking(1.0, i));
			} else {
				aiming.miss(new BulletTracking(1.0, i));
			}
		}
		// 6 hits and 3 misses: 6 / (6 + 3).
		assertEquals(6.0 / 9.0, aiming.getHittingRatio(), 1e-9);
	}

	@Test
	public void anglesAverageAcrossNorth() {
		Stats stats = new StatsRadians();
		stats.addValue(Math.toRadians(350), 0);
		stats.addValue(Math.toRadians(10), 1);
		assertEquals(0.0, AngleUtils.difference(stats.getD0Average(), 0.0), 1e-9);
		// 350° and 10° each lie 10° from the circular mean of 0°, so the deviation is 10°; a plain
		// mean would give 180° with a deviation of 170°.
		assertEquals(Math.toRadians(10), stats.getD0STD(), 1e-9);
	}
}
