package pa3k;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;

/**
 * An AdvancedRobot without Robocode's peer: the test sets its state, and its radar turn, its
 * turn and its distance ahead are recorded.
 */
class TestRobot extends AdvancedRobot {
	/**
	 * Starts at the centre of the 800 × 600 field, heading 0, north.
	 */
	double x = 400, y = 300, heading, velocity;
	long time;
	int others = 1;
	double radarTurn, turn, ahead;

	TestRobot() {
		// As Pa3k.run does, so Positions in tests see this field.
		Position.setBattleField(this);
	}

	/**
	 * Hands a scan of name to tracking at this time, the way Robocode does
	 */
	void scan(Tracking tracking, String name, double energy, double bearing, double distance,
			double heading, double velocity) {
		// Events built outside the engine have no time until it is set.
		ScannedRobotEvent e = new ScannedRobotEvent(name, energy, bearing, distance, heading, velocity);
		e.setTime(time);
		tracking.onScannedRobot(e);
	}

	@Override
	public double getX() { return x; }
	@Override
	public double getY() { return y; }
	@Override
	public long getTime() { return time; }
	@Override
	public double getHeadingRadians() { return heading; }
	@Override
	public double getVelocity() { return velocity; }
	@Override
	public double getRadarHeadingRadians() { return 0.0; }
	@Override
	public double getGunHeadingRadians() { return 0.0; }
	@Override
	public double getGunHeat() { return 0.0; }
	@Override
	public double getEnergy() { return 100.0; }
	@Override
	public int getOthers() { return others; }
	@Override
	public double getBattleFieldWidth() { return 800; }
	@Override
	public double getBattleFieldHeight() { return 600; }
	@Override
	public void setTurnRadarRightRadians(double radians) { radarTurn = radians; }
	/**
	 * Recorded as a negative right turn, so one field shows the direction.
	 */
	@Override
	public void setTurnRadarLeftRadians(double radians) { radarTurn = -radians; }
	/**
	 * Gun turns are ignored.
	 */
	@Override
	public void setTurnGunRightRadians(double radians) {}
	@Override
	public void setTurnRightRadians(double radians) { turn = radians; }
	@Override
	public void setAhead(double distance) { ahead = distance; }
}
