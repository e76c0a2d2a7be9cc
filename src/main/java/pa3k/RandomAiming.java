package pa3k;

import robocode.AdvancedRobot;
import robocode.util.Utils;

public class RandomAiming extends Aiming {

	public RandomAiming(AdvancedRobot robot, String opponentName, boolean outging) {
		super(robot, opponentName, outging);
	}

	@Override
	public BulletTracking getBestAimingAngle(Position source, Opponent target, double energy, long currentTime) {

		BulletTracking bt = new BulletTracking(energy, source, target, currentTime);
		// Picks an angle uniformly at random between the negative and the positive angle limits.
		double angle = bt.getNegativeAngle();
		double dis = Utils.getRandom().nextDouble();
		angle += Utils.normalRelativeAngle(bt.getPositiveAngle()-bt.getNegativeAngle())*dis;
		Log.log(2, "Random firing angle "+(int)(dis*100)+"%");
		bt.setFiringAngle(Utils.normalAbsoluteAngle(angle));
		return bt;
		
	}

	@Override
	public Position[] getBestEscapePositions(BulletTracking bt, Position currentPosition) {
		Position escape = new Position(bt.getSource());
		double angle = bt.getNegativeAngle();
		double dis = Utils.getRandom().nextDouble();
		angle += Utils.normalRelativeAngle(bt.getPositiveAngle()-bt.getNegativeAngle())*dis;
		// Places a single escape point at the target's distance from the source, along a random
		// angle within the same limits.
		escape.modify(1, escape.distance(bt.getTarget()), angle);
		Position ret[] = new Position[1]; 
		ret[0] = escape;
		return ret;
	}
}
