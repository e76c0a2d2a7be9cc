/*
 * Runs a real two-round Robocode battle on an 800 by 600 field between pa3k and sample.Crazy, with
 * the engine rooted in the working directory. A battle listener gathers pa3k's printed output
 * every turn and its results at the end. The test then checks the log for targeting and firing
 * lines, checks that pa3k dealt bullet damage, and checks that the word Exception never appears in
 * its output.
 */
package pa3k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;

/**
 * Robocode loads pa3k and it fights a sample robot in the real engine.
 */
public class Pa3kBattleTest {

	@Test
	public void loadsScansFiresAndHits() {
		final StringBuilder output = new StringBuilder();
		// One-element arrays, because the anonymous listener can only use final locals, but it can
		// still write into them.
		final BattleResults[] results = new BattleResults[1];
		RobocodeEngine engine = new RobocodeEngine(new File("").getAbsoluteFile());
		engine.addBattleListener(new BattleAdaptor() {
			@Override
			public void onTurnEnded(TurnEndedEvent e) {
				for (IRobotSnapshot robot : e.getTurnSnapshot().getRobots()) {
					// Matched by prefix, since the repository selects pa3k.Pa3k* and the full name
					// can carry more after it.
					if (robot.getName().startsWith("pa3k.Pa3k")) {
						output.append(robot.getOutputStreamSnapshot());
					}
				}
			}

			@Override
			public void onBattleCompleted(BattleCompletedEvent e) {
				for (BattleResults r : e.getIndexedResults()) {
					if (r.getTeamLeaderName().startsWith("pa3k.Pa3k")) {
						results[0] = r;
					}
				}
			}
		});
		BattleSpecification battle = new BattleSpecification(2, new BattlefieldSpecification(800, 600),
				engine.getLocalRepository("pa3k.Pa3k*,sample.Crazy"));
		// true blocks until the battle is over, so results and output are complete before the
		// checks.
		engine.runBattle(battle, true);
		engine.close();

		assertTrue("pa3k was not in the battle", results[0] != null);
		String log = output.toString();
		assertTrue("no target scanned", log.contains("Targeting sample.Crazy"));
		assertTrue("nothing fired", log.contains("Fired at sample.Crazy"));
		assertTrue("no bullet damage", results[0].getBulletDamage() > 0);
		assertEquals("exception in the robot's output", -1, log.indexOf("Exception"));
	}
}
