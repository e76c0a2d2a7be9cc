package pa3k;

import java.awt.Color;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.util.Utils;

/**
 * Learns from the recorded hits where on the escape arc bullets hit: we fire where our bullets hit
 * most, and hide where the opponent's bullets hit least. Random while there are no hits to learn
 * from.
 */
public class TronAiming extends RandomAiming {

	/**
	 * Number of bins the aiming ratios 0..1 are counted in
	 */
	public static final int BINS = 11;

	public TronAiming(AdvancedRobot robot, String opponentName, boolean outgoing) {
		super(robot, opponentName, outgoing);
	}

	/**
	 * @return How many of the recorded hits fell in each bin of aiming ratios
	 */
	protected int[] countHits() {
		int[] bins = new int[BINS];
		for (BulletTracking hit : hits) {
			// A ratio of 1.0 would give bin 11, so it is clamped into the last bin; 0.8 × 11 = 8.8
			// lands in bin 8.
			bins[Math.min((int) (hit.getAimingRatio() * BINS), BINS - 1)]++;
		}
		return bins;
	}

	/**
	 * The inverse of BulletTracking.getAimingRatio(double)
	 * @return The angle on bt's escape arc at this aiming ratio
	 */
	protected static double getAngle(BulletTracking bt, double ratio) {
		// Each half of the arc maps to half the ratio range: 0 is the negative angle, 0.5 the
		// middle, 1 the positive angle; 0.25 lies halfway from negative to middle.
		if (ratio < 0.5) {
			return Utils.normalAbsoluteAngle(bt.getNegativeAngle()
					+ AngleUtils.difference(bt.getMiddleAngle(), bt.getNegativeAngle()) * ratio * 2);
		}
		return Utils.normalAbsoluteAngle(bt.getMiddleAngle()
				+ AngleUtils.difference(bt.getPositiveAngle(), bt.getMiddleAngle()) * (ratio - 0.5) * 2);
	}

	/**
	 * Fires at the middle of the bin that most hits fell in
	 */
	@Override
	public BulletTracking getBestAimingAngle(Position source, Opponent target, double energy, long currentTime) {
		if (hits.isEmpty()) {
			return super.getBestAimingAngle(source, target, energy, currentTime);
		}
		int[] bins = countHits();
		int best = 0;
		// Ties keep the lowest bin.
		for (int i = 1; i < BINS; i++) {
			if (bins[i] > bins[best]) {
				best = i;
			}
		}
		BulletTracking bt = new BulletTracking(energy, source, target, currentTime);
		// Middle of the bin: bin 8 gives 8.5 / 11, about 0.77.
		bt.setFiringAngle(getAngle(bt, (best + 0.5) / BINS));
		Log.log(2, "Tron firing angle " + (int) ((best + 0.5) * 100 / BINS) + "%");

		// The painted arc spans the chosen bin from its lower to its upper edge.
		double from = getAngle(bt, (double) best / BINS);
		Log.paintArc(3, source, from, AngleUtils.difference(getAngle(bt, (best + 1.0) / BINS), from),
				bt.getDistance(), new Color(255, 255, 0, 96));
		return bt;
	}

	/**
	 * Escape positions at the target's distance from the source, in the middle of each bin that
	 * the fewest hits fell in
	 */
	@Override
	public Position[] getBestEscapePositions(BulletTracking bt, Position currentPosition) {
		if (hits.isEmpty()) {
			return super.getBestEscapePositions(bt, currentPosition);
		}
		int[] bins = countHits();
		// Every bin with the fewest hits yields a position, so several escapes may return, all
		// empty bins if any.
		int least = bins[0];
		for (int count : bins) {
			least = Math.min(least, count);
		}
		ArrayList<Position> escapes = new ArrayList<Position>();
		for (int i = 0; i < BINS; i++) {
			if (bins[i] == least) {
				Position escape = new Position(bt.getSource());
				escape.modify(1, escape.distance(bt.getTarget()), getAngle(bt, (i + 0.5) / BINS));
				escapes.add(escape);
			}
		}
		return escapes.toArray(new Position[escapes.size()]);
	}
}
