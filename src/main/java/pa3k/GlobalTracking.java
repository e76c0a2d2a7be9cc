package pa3k;

import java.util.Iterator;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.util.Utils;

/*
 * Each turn: while some opponents are still unknown, spin the radar to find them,
 * otherwise sweep the radar across the opponent with the highest scan priority value, the one
 * whose scan is most overdue.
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
        Opponent highestPriority = null;
        while (i.hasNext()) {
        	Opponent o = i.next();
        	// A priority of -1 marks a dead opponent, so it loses the comparison below.
        	if (o.getScanPriority(ct) != -1) {
        		known++;
        	}
        	if (highestPriority == null || highestPriority.getScanPriority(ct) < o.getScanPriority(ct)) {
        		highestPriority = o;
        	}
        }
        
        // Spins the radar at full rate until every living opponent has been scanned.
        if (robot.getOthers() > known) {
        	robot.setTurnRadarRightRadians(Rules.RADAR_TURN_RATE_RADIANS);
        } else {
            Position p = new Position(robot);
            // Turns toward that opponent, and past it on the next turn: the radar sweeps across it.
            double d = Utils.normalRelativeAngle(p.getDirectionTo(highestPriority.getLastPosition()) - robot.getRadarHeadingRadians());
            if (d > 0) {
            	robot.setTurnRadarRightRadians(Rules.RADAR_TURN_RATE_RADIANS);
            } else { 
            	robot.setTurnRadarLeftRadians(Rules.RADAR_TURN_RATE_RADIANS);
            }
        }
        
        turnBulletTracking();
	}
}
