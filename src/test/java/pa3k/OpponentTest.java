/*
 * Checks how Opponent reads scans: a shot's power is the energy drop minus the damage our hit
 * caused, and heading and velocity are interpolated between samples and stepped on past the last
 * one.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import robocode.ScannedRobotEvent;

public class OpponentTest {
	private final TestRobot robot = new TestRobot();

	private BulletTracking scan(Opponent o, long time, double energy, double heading, double velocity) {
		ScannedRobotEvent e = new ScannedRobotEvent(o.toString(), energy, 0, 200, heading, velocity);
		e.setTime(time);
		return o.updateInfo(e, 0, new Position(robot));
	}

	@Test
	public void shotPowerLeavesOutTheDamageOfOurHits() {
		Opponent o = new Opponent("hit and firing", robot);
		scan(o, 1, 100.0, 0, 0);
		// our bullet of power 1 takes 4
		o.bulletHit(new BulletTracking(1.0, 1));
		BulletTracking shot = scan(o, 2, 94.0, 0, 0);
		assertNotNull(shot);
		// 100 - 94 = 6, less the 4 our hit took, leaves a shot of 2.0.
		assertEquals(2.0, shot.getEnergy(), 1e-9);
	}

	@Test
	public void estimatesBetweenTheSamplesAcrossSouthAndOneStepPerTurnAfterThem() throws Exception {
		Opponent o = new Opponent("turning south", robot);
		scan(o, 1, 100.0, 3.1, 2.0);
		scan(o, 3, 100.0, 3.2, 3.0);
		assertEquals(3.15, o.getLastHeading(2), 1e-9);
		// Heading moved 0.1 over two turns: 3.15 at turn 2, halfway, and 3.25 at turn 4, one turn
		// past the last sample; velocity 3.0 plus one step of 0.5 gives 3.5.
		assertEquals(3.25, o.getLastHeading(4), 1e-9);
		assertEquals(3.5, o.getLastVelocity(4), 1e-9);
	}
}
