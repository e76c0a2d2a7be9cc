package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;

import robocode.AdvancedRobot;
import robocode.HitRobotEvent;
import robocode.Rules;
import robocode.util.Utils;

public class Moving extends RobotModule {

	public final int MAX_WALL_DISTANCE = 22;
	public final int BLIND_STICK = 150;
		
	/**
	 * direction: 1 = forward, -1 = backward
	 */
	protected int direction = 1;
	
	protected double newHeading;
	
	/**
	 * Tracking instance to gather information about enemies
	 */
	protected Tracking tracking;
	
	/**
	 * Marker where to dodge to when someone shoots ... this is used to compute the moving direction
	 */
	protected Position hideout = null;
	
	/**
	 * Pointer to the bullet we are trying to evade
	 */
	protected BulletTracking wave = null;
	
	/**
	 * General position to move towards when not evading, also used to rank escape positions
	 */
	protected Position generalPosition;
	
	/**
	 * margin on which it is acceptable to dive to an enemy
	 */
	protected double diveAllowance;
	
	/**
	 * Frames left until the direction may be changed again without a hideout
	 */
	protected int lastDirectionChange;

	/**
	 * Creating move module
	 * @param robot Pointer to robot instance we control
	 * @param tracking Tracking instance holding information about enemies
	 */
	public Moving(AdvancedRobot robot, Tracking tracking) {
		super(robot);
		this.newHeading = 0.0;
		this.generalPosition = null;
		this.tracking = tracking;
		this.diveAllowance = Math.PI/4;
		this.lastDirectionChange = 0;
	}
	
	/**
	 * We hit a robot, so reverse direction
	 */
	public void onHitRobot(HitRobotEvent e) {
		// reverse direction 
		this.changeDirection();
	}
	
	/**
	 * Module init, sets movement parameters
	 */
	public void init() {
		this.generalPosition = new Position(this.robot.getBattleFieldWidth()/2, this.robot.getBattleFieldHeight()/2);
	}
	
	/**
	 * Execute movements
	 */
	public void turn() {
		Position myPos = new Position(this.robot);
		long now = robot.getTime();
		double speed = 0.0;
		
		if (this.lastDirectionChange > 0) {
			this.lastDirectionChange--;
		}
		
		// Treats the wave as over one tick before its arrival, since no move made this late can
		// change the outcome; the heading is reset to the current body direction for the current
		// travel direction.
		if ( this.wave != null && now > this.wave.getETA(myPos) - 1) {
			// we were just hit or it is good as already happened ...
			// so reset movements, will be recomputed below
			this.wave.setEvaded();
			this.wave = null;
			this.hideout = null;
			if (direction == 1) {
				this.newHeading = robot.getHeadingRadians();
			} else {
				this.newHeading = Utils.normalAbsoluteAngle(robot.getHeadingRadians() + Math.PI);
			}
		}
		
		if (this.wave == null) {
			this.wave = tracking.getClosestBullet();
			
			if (this.wave != null) {

				// we got a new wave to evade
				Log.log(3, "Starting evasive manouver to evade: "+this.wave);
	
				// first choose the hide out closest to the side position
				Position [] escapes = this.wave.getHideout(myPos);
				
				// find the five best reachable evasive positions 
				Position [] bestEscapes = new Position [5];
				for (int i=0; i<bestEscapes.length; i++) {
					bestEscapes[i] = null;
				}
				int possibleEscapes = 0;
				for (Position e: escapes) {
					long eta = this.wave.getETA(myPos);
					// Counts only escapes reachable at full speed of 8 per tick before the wave
					// arrives; at 40 pixels away with 5 ticks left the escape is still reachable.
					if (myPos.distance(e)/Rules.MAX_VELOCITY <= eta - now) {
						possibleEscapes++;
						Position tmp = e;
						// Insertion pass that keeps the array sorted by distance to the general
						// position; a displaced entry moves down one slot and the farthest falls
						// off the end.
						for (int slot = 0; slot < bestEscapes.length && tmp != null; slot++) {
							if (bestEscapes[slot] == null || bestEscapes[slot].distance(generalPosition) > tmp.distance(generalPosition)) {
								Position n = tmp;
								tmp = bestEscapes[slot];
								bestEscapes[slot] = n;
							}
						}
					}
				}
				// now bestEscapes contains the best escape positions, sorted by distance to the general position
				// CAVEAT: bestEscapes can contain NULLs if no hideout was found!

				this.hideout = (possibleEscapes > 0)
					? bestEscapes[ Utils.getRandom().nextInt( ((possibleEscapes<bestEscapes.length) ? possibleEscapes : bestEscapes.length) ) ]
					: null;

				if (this.hideout == null) {
					Log.log(3, "  Too late to get to any safe position");
				}
			}
		}
		
		if (this.hideout == null) {
			// we currently got no hideout, so default to general direction
			Log.log(4, "Following general direction");
			this.newHeading = myPos.getDirectionTo(this.generalPosition);
			// The sign of the distance follows the travel direction, so when reversing the robot
			// backs up toward the target.
			speed             = myPos.distance(this.generalPosition)*this.direction;
		} else {
			// hideout
			this.newHeading = myPos.getDirectionTo(this.hideout);
			speed             = myPos.distance(this.hideout)*this.direction;
		}
		
		// fix heading to prevent flipping into the walls
		double changeNeeded = 0.0;
		// Projects a point 10 pixels ahead and pulls it off the walls; the heading toward that
		// corrected point replaces the wanted heading.
		Position blindStick = new Position(myPos);
		blindStick.modify(1, 10.0, this.newHeading);
		boolean wallCorrected = blindStick.adjustForWalls(myPos, 1, null, 0);
		this.newHeading = myPos.getDirectionTo(blindStick);
		if (wallCorrected) {
			Log.log(4, "Wall corrected");
		}
		
		// compute how much we need to turn
		double currentHeading = this.robot.getHeadingRadians();
		// When backing up, the body's rear is the effective heading, so the turn is measured from
		// the reversed heading.
		if (this.direction == -1) {
			currentHeading = Utils.normalAbsoluteAngle(currentHeading + Math.PI);
		}
		changeNeeded = Utils.normalRelativeAngle(this.newHeading - currentHeading);
		
		// is the turn very large, and we should for once attempt to avoid
		// turning, change direction!
		if (Math.abs(changeNeeded) > Math.PI/2 &&
			(this.hideout != null || this.lastDirectionChange == 0))
		{
			this.changeDirection();
		} else {
			// check if current heading is not too close to diving into
			// the last enemy that hit us, and correct it
			if (tracking.getLastHitBy() != null) {
				double diveProtection =		
					AngleUtils.difference(
						this.newHeading,
						myPos.getDirectionTo(tracking.getLastHitBy().getLastPosition()));
				// Heading lies within diveAllowance on either side of the line toward the last
				// shooter, so it is pushed out to the edge of that cone.
				if (
					(diveProtection > 0 && diveProtection < this.diveAllowance) ||
					(diveProtection < 0 && diveProtection > -this.diveAllowance)
				) {
					// heading would bring us too close to the opponent...
					
					if (wallCorrected) {
						// ... but also if we hit a wall, so just change direction immediately
						this.changeDirection();
					} else {
						this.newHeading = Utils.normalAbsoluteAngle(this.newHeading + this.diveAllowance - diveProtection);
					}
				} else if (
					(diveProtection < 0 && diveProtection < -(Math.PI-this.diveAllowance)) ||
					(diveProtection > 0 && diveProtection >  (Math.PI-this.diveAllowance))
				) {
					// rotate away from opponent
					if (wallCorrected) {
						this.changeDirection();
					} else {
						this.newHeading = Utils.normalAbsoluteAngle(this.newHeading - (diveProtection+(Math.PI-this.diveAllowance)));
					}
				}
				changeNeeded = Utils.normalRelativeAngle(this.newHeading - currentHeading);
			}
		}
		
		// limit turn amount depending on velocity
		double maxTurn    = (10-0.375*Math.abs(robot.getVelocity()))*Math.PI/180;
		if (changeNeeded  > maxTurn) changeNeeded =  maxTurn;
		else if (changeNeeded < -maxTurn) changeNeeded = -maxTurn;
		
		// execute movements
		robot.setTurnRightRadians(changeNeeded);
		robot.setAhead(speed);
	}
	
	private void changeDirection() {
		this.direction *= -1;
		// Blocks the next voluntary reversal for 25 ticks so the robot does not flip direction
		// every tick.
		this.lastDirectionChange = 25;		
	}
	

	@Override
	public void onPaint(Graphics2D g) {
		if (this.hideout != null) {
			g.setColor(new Color(255, 255, 255, 128));
			this.hideout.drawCross(g, 8);
			Position myPos = new Position(this.robot);
			g.drawLine( (int) myPos.x, (int) myPos.y, (int) this.hideout.x, (int) this.hideout.y);
		}
	}

	public void bulletHitMe(BulletTracking b) {
		// Compared by reference, so only the wave currently being evaded clears the plan.
		if (b == this.wave) {
			// we just got hit
			this.wave = null;
			this.hideout = null;
		}
		
	}
}
