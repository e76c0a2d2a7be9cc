package pa3k;

import robocode.util.Utils;

/**
 * Stats of angles in radians: the average is the circular mean, so 350 and 10 degrees average to
 * 0, and the spread is taken from the angular differences to it.
 */
public class StatsRadians extends Stats {

	@Override
	public double getD0Average() {
		// Without values atan2(0, 0) is 0, so the empty average is 0 as in Stats.
		double sin = 0.0, cos = 0.0;
		for (double v : values) {
			sin += Math.sin(v);
			cos += Math.cos(v);
		}
		// Result in [0, 2π); sines and cosines sum so 350° and 10° cancel to north.
		return Utils.normalAbsoluteAngle(Math.atan2(sin, cos));
	}

	@Override
	protected double difference(double value, double average) {
		return AngleUtils.difference(value, average);
	}
}
