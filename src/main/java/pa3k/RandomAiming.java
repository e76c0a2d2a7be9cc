/*
 * Both methods pick a uniformly random angle between a bullet's negative and positive bounding
 * angles, used either as our firing angle or to place one guessed escape point for an incoming
 * bullet.
 */
package pa3k;

import robocode.AdvancedRobot;
import robocode.util.Utils;

public class RandomAiming extends Aiming {

	public RandomAiming(AdvancedRobot robot, String opponentName, boolean outgoing) {
		super(robot, opponentName, outgoing);
	}

	@Override
	public BulletTracking getBestAimingAngle(Position source, Opponent target, double energy, long currentTime) {

		BulletTracking bt = new BulletTracking(energy, source, target, currentTime);
		double angle = bt.getNegativeAngle();
		double fraction = Utils.getRandom().nextDouble();
		// Scaling the signed shorter span keeps the result between the bounds, e.g. negative 0.2,
		// positive 0.6, fraction 0.5 gives 0.4.
		angle += Utils.normalRelativeAngle(bt.getPositiveAngle()-bt.getNegativeAngle())*fraction;
		Log.log(2, "Random firing angle "+(int)(fraction*100)+"%");
		bt.setFiringAngle(Utils.normalAbsoluteAngle(angle));
		return bt;
		
	}

	@Override
	public Position[] getBestEscapePositions(BulletTracking bt, Position currentPosition) {
		Position escape = new Position(bt.getSource());
		double angle = bt.getNegativeAngle();
		double fraction = Utils.getRandom().nextDouble();
		angle += Utils.normalRelativeAngle(bt.getPositiveAngle()-bt.getNegativeAngle())*fraction;
		// Stepping from the source by the source-to-target distance puts the point at the target's
		// range.
		escape.modify(1, escape.distance(bt.getTarget()), angle);
		return new Position[] { escape };
	}
}
