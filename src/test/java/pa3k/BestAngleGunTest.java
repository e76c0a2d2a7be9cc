/*
 * Checks that BestAngleGun picks the opponent with the best score, not the first one seen: of two
 * opponents scanned at turn 1, it targets the one 100 away over the one 350 away at turn 2.
 */
package pa3k;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class BestAngleGunTest {

	@Test
	public void targetsTheBestScoreNotTheFirstSeen() {
		TestRobot robot = new TestRobot();
		SelfTracking self = new SelfTracking(robot);
		GlobalTracking tracking = new GlobalTracking(robot, self);
		BestAngleGun gun = new BestAngleGun(robot, tracking);
		RobotModule.init(new RobotModule[] { self, tracking, gun });
		robot.others = 2;
		robot.time = 1;
		robot.scan(tracking, "far away", 100, Math.PI / 2, 350, 0, 0);
		robot.scan(tracking, "close by", 100, -Math.PI / 2, 100, 0, 0);
		robot.time = 2;
		gun.turn();
		assertSame(tracking.getByName("close by"), gun.getTarget());
	}
}
