package pa3k;

import robocode.AdvancedRobot;

/**
 * Keeps a short history of our own state, the way Opponent does for an opponent. Run first every
 * turn, so the other modules see this turn's sample.
 */
public class SelfTracking extends RobotModule {

	/**
	 * Buffer size of the history
	 */
	protected final int HISTORY = 10;

	/**
	 * History arrays with our own samples
	 */
	protected Position[] lastPosition;
	protected double[]   lastVelocity;
	protected double[]   lastHeading;

	/**
	 * Index of the newest sample
	 */
	protected int lastIndex;

	public SelfTracking(AdvancedRobot robot) {
		super(robot);
	}

	/**
	 * Fills the whole history with the current state, so every index is valid from the start
	 */
	@Override
	public void init() {
		lastPosition = new Position[HISTORY];
		lastVelocity = new double[HISTORY];
		lastHeading  = new double[HISTORY];
		// lastIndex is the loop counter so record() fills every slot with the current state.
		for (lastIndex = 0; lastIndex < HISTORY; lastIndex++) {
			record();
		}
		// Slot 0 becomes the newest sample; turn() next writes slot 1.
		lastIndex = 0;
	}

	/**
	 * Records this turn's sample
	 */
	@Override
	public void turn() {
		lastIndex++;
		// Ring buffer: after slot 9 the next sample overwrites slot 0.
		lastIndex %= HISTORY;
		record();
	}

	private void record() {
		lastPosition[lastIndex] = new Position(robot);
		lastVelocity[lastIndex] = robot.getVelocity();
		lastHeading[lastIndex]  = robot.getHeadingRadians();
	}

	/**
	 * @param turnsBack How many turns back, 0 is the newest sample
	 * @return index of that sample in the history arrays
	 */
	private int index(int turnsBack) {
		// Valid for turnsBack 0 to HISTORY - 1; adding HISTORY keeps the sum non-negative. With
		// lastIndex 2 and turnsBack 5: (2 + 10 - 5) % 10 = 7.
		return (lastIndex + HISTORY - turnsBack) % HISTORY;
	}

	public Position getLastPosition(int turnsBack) {
		return lastPosition[index(turnsBack)];
	}

	public double getLastVelocity(int turnsBack) {
		return lastVelocity[index(turnsBack)];
	}

	public double getLastHeading(int turnsBack) {
		return lastHeading[index(turnsBack)];
	}
}
