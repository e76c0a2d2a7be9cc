package pa3k;

import java.util.Iterator;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.util.Utils;

/*
 * Each turn: while some opponents are still unknown, spin the radar to find them,
 * otherwise sweep the radar towards the opponent with the lowest scan priority value.
 */

public class GlobalTracking extends Tracking {
	public GlobalTracking(AdvancedRobot robot, SelfTracking selfTracking) {
		super(robot, selfTracking);		
	}
	
	@Override
	public void turn() {
		long ct = robot.getTime();
        Iterator<Opponent> i = opponents.values().iterator();
        int known = 0;
        Opponent hp = null;
        while (i.hasNext()) {
        	Opponent o = i.next();
        	// A priority of -1 marks an opponent not yet scanned. Such opponents also win the
        	// lowest-value comparison below.
        	if (o.getScanPriority(ct) != -1) {
        		known++;
        	}
        	if (hp == null || hp.getScanPriority(ct) > o.getScanPriority(ct)) {
        		hp = o;
        	}
        }
        
        // Spins the radar at full rate until every living opponent has been scanned.
        if (robot.getOthers() > known) {
        	robot.setTurnRadarRightRadians(Rules.RADAR_TURN_RATE_RADIANS);
        } else {
            Position p = new Position(robot);
            // Turns toward hp; if hp has no known position this fails.
            double d = Utils.normalRelativeAngle(robot.getRadarHeadingRadians() - p.getDirectionTo(hp.getLastPosition()));
            if (d > 0) {
            	robot.setTurnRadarRightRadians(Rules.RADAR_TURN_RATE_RADIANS);
            } else { 
            	robot.setTurnRadarLeftRadians(Rules.RADAR_TURN_RATE_RADIANS);
            }
        }
        
        turnBulletTracking();
	}
}
