package pa3k;

import java.util.ArrayList;

/**
 * Average and standard deviation of a series of values (D0: of the values themselves)
 */
public class Stats {

	protected ArrayList<Double> values = new ArrayList<Double>();

	/**
	 * @param value The value
	 * @param index Its place in the series, 0, 1, 2...
	 */
	public void addValue(double value, long index) {
		values.add(value);
	}

	/**
	 * @return The values' mean, 0 without values
	 */
	public double getD0Average() {
		if (values.isEmpty()) {
			return 0.0;
		}
		double sum = 0.0;
		for (double v : values) {
			sum += v;
		}
		return sum / values.size();
	}

	/**
	 * @return The values' standard deviation from their mean, 0 without values
	 */
	public double getD0STD() {
		if (values.isEmpty()) {
			return 0.0;
		}
		double average = getD0Average();
		double sum = 0.0;
		for (double v : values) {
			// difference() is overridden so angles are measured across north.
			sum += Math.pow(difference(v, average), 2);
		}
		// Divides by n, not n - 1: a single value has a deviation of 0.
		return Math.sqrt(sum / values.size());
	}

	/**
	 * @return How far value lies from average
	 */
	protected double difference(double value, double average) {
		return value - average;
	}
}
