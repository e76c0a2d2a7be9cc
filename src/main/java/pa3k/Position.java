package pa3k;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import robocode.Bullet;
import robocode.Robot;
import robocode.Rules;
import robocode.util.Utils;

public class Position extends Point2D.Double {

    private static double BATTLEFIELD_WIDTH, BATTLEFIELD_HEIGHT;
    
    public static void setBattleField(Robot r) {
        BATTLEFIELD_WIDTH  = r.getBattleFieldWidth();
        BATTLEFIELD_HEIGHT = r.getBattleFieldHeight();
    }
    
    /** Serial UID */
	private static final long serialVersionUID = 5324881552676729162L;


	/**
	 * Creates position instance from robots X and Y values
	 * @param r Instance of robot
	 */
	public Position(Robot r) {
		super();
		this.x = r.getX();
		this.y = r.getY();
	}
	
	/**
	 * Creates position instance from callers position
	 * @param p Position to copy values from
	 */
	public Position(Position p) {
		super();
		this.x = p.x;
		this.y = p.y;
	}
	
	/**
	 * Creates position at 0/0
	 */
	public Position() {
		super();
		this.x = 0.0;
		this.y = 0.0;
	}
	
	/**
	 * Creates position at X/Y
	 * @param x
	 * @param y
	 */
	public Position(double x, double y) {
		super(x, y);
	}
	
	/**
	 * Create position of given bullet
	 * @param bullet
	 */
	public Position(Bullet bullet) {
	    super(bullet.getX(), bullet.getY());
    }
	
	/**
	 * Computes direction from this position to given other position
	 * @param position Position to compute direction to
	 * @return
	 */
	public double getDirectionTo(Position position) {
		// Returns a heading in radians with 0 = up and clockwise angles increasing; a point
		// straight to the right gives PI/2.
		double diffX = position.x - this.x;
		double diffY = position.y - this.y;
		double dir;
		
		if (diffX == 0) {
			// avoid division by zero, determine simple up/down cases
			return (diffY > 0) ? 0 : Math.PI;
		} else {
			// get direction from position given by this movement
			dir = Math.atan(diffY/diffX);
			if (diffX < 0) {
				// because of the nature of atan, we fix this here 
				dir += Math.PI;
			}
			// convert the mathematical angle into a heading with 0.0 = UP:
			// subtract 90 degrees
			dir -= Math.PI / 2;
			// then mirror
			dir *= -1;
		}
		
		return(Utils.normalAbsoluteAngle(dir));
	}
	
	/**
	 * Computes the (possibly best) escape position
	 * @param bulletSource Source where an ennemy is shooting at you from
	 * @param bulletTarget Origin target of the bullet
	 * @param bulletSpeed Speed of the bullet
	 * @param velocity Your robots current velocity
	 * @param heading Your robots heading
	 * @param direction Your robots direction
	 * @param maxVelocity The maximum velocity your robot can get
	 * @return
	 */
	public Position computeEscapePosition(Position bulletSource, Position bulletTarget, double bulletSpeed, double velocity, double heading, int direction, double maxVelocity) {
		Position r = new Position(this);
		double angle = r.getDirectionTo(bulletSource);
		double angle1 = Utils.normalAbsoluteAngle(angle + Math.PI/2);
		double angle2 = Utils.normalAbsoluteAngle(angle - Math.PI/2);
		// Chooses whichever perpendicular to the shooter line needs the smaller turn from the
		// current heading.
		if (Math.abs(Utils.normalRelativeAngle(heading-angle1)) < Math.abs(Utils.normalRelativeAngle(heading-angle2))) {
			angle = angle1;
		} else {
			angle = angle2;
		}
		
		double acceleration = 1.0;
		double bulletSpeedSQ = Math.pow(bulletSpeed, 2);
		// ticks until the bullet arrives
		double time = bulletSource.distance(bulletTarget)/bulletSpeed - 1;
		double timeSQ = Math.pow(time, 2);
		double maxVelocitySQ = Math.pow(maxVelocity, 2);
		// ticks needed to reach full speed in the wanted direction
		double stoptime = 0.0;
		// distance covered until full speed is reached
		double distStop = 0.0;
		 
		if (direction == 1) {
			// direction is forward
		    stoptime = (maxVelocity - Math.abs(velocity)) / acceleration;
	        distStop = (maxVelocity + Math.abs(velocity)) / 2.0 * stoptime;
		} else {
		    // opposite direction: decelerate first, then accelerate
			stoptime = Math.abs(velocity) / 2.0;
			distStop = -Math.abs(velocity) / 2.0 * stoptime;
			double cts = maxVelocity / acceleration;
			stoptime += cts;
			distStop += maxVelocity / 2.0 * cts;
		}
		double stoptimeSQ = Math.pow(stoptime, 2);
		
		double A = bulletSpeedSQ - maxVelocitySQ;
		double B = 2.0*(
				time*bulletSpeedSQ - 
				maxVelocitySQ*time + maxVelocitySQ*stoptime - maxVelocity*distStop
			);
		double C =  -timeSQ*maxVelocitySQ
				  + 2.0*maxVelocitySQ*time*stoptime
				  - stoptimeSQ*maxVelocitySQ
				  - 2.0*time*maxVelocity*distStop
				  + 2.0*stoptime*maxVelocity*distStop
				  - distStop*distStop;
		
		// solve formula
		double x = 
			(-B + Math.sqrt(B*B - 4.0*A*C)  ) / (2.0*A);
		
		assert(!java.lang.Double.isNaN(x));
		
		if (velocity >= 0.0) {
			r.modify(1, direction*((time+x-stoptime)*maxVelocity + distStop), angle);
		} else {
			r.modify(1, -1*direction*((time+x-stoptime)*maxVelocity + distStop), angle);
		}
		r.adjustForWalls(this, 1, bulletSource, bulletSpeed);
		return r;
	}

	/**
	 * Adjust position to being possible if heading/velocity want to cross a wall
	 * 
	 * @param prev Previous position
	 * 
	 * @return True if adjusted, false if there is nothing to adjust
	 */
	public boolean adjustForWalls(Position prev, int bounce, Position bulletSource, double bulletSpeed) {
		// Positions are kept 18 pixels from each wall.
		final int Walldistance = 18;
		double d = this.distance(prev);
		assert(d!=0);
		double origHeading = prev.getDirectionTo(this);
		int maxReruns = 5;
		boolean corrected = false;
		while (true) {
			double heading = origHeading;
			double correction = heading;
			int b = bounce;
			if (this.x < Walldistance) {
				// On a wall hit, the heading is turned so the step of the same length d from prev
				// ends exactly at the wall margin; bounce chooses which way along the wall it
				// turns. From more than d beyond the margin, the step heads straight off the wall.
				correction = Math.acos(Math.max(-1, (prev.x-Walldistance)/d));
				if (this.y < prev.y) {
					b *= -1;
				}
				correction = 3*Math.PI/2 + b*correction;
				corrected = true;
			} else if (this.x > BATTLEFIELD_WIDTH-Walldistance) {
				correction = Math.acos(Math.max(-1, (BATTLEFIELD_WIDTH-Walldistance-prev.x)/d));
				if (this.y > prev.y) {
					b *= -1;
				}
				correction = Math.PI/2 + b*correction;
				corrected = true;
			} else if (this.y > BATTLEFIELD_HEIGHT - Walldistance) {
				correction = Math.acos(Math.max(-1, (BATTLEFIELD_HEIGHT-Walldistance-prev.y)/d));
				if (this.x < prev.x) {
					b*=-1;
				}
				correction = Utils.normalAbsoluteAngle(2*Math.PI+b*correction);
				corrected = true;
			} else if (this.y < Walldistance) {
				correction = Math.acos(Math.max(-1, (prev.y-Walldistance)/d));
				if (this.x > prev.x) {
					b *= -1;
				}
				correction = Math.PI + b*correction;
				corrected = true;
			}
			
			// Stops when no wall is hit or after 5 corrections.
			if (correction == heading || 0 >= maxReruns) return corrected;
			
			maxReruns--;
	
			Log.log(4, "correction = "+correction);
			
			double diff = correction - heading;
			heading += diff;
			
			Log.log(4, "Wall hit, new heading: "+heading);
			Position p = new Position(prev);
			p.modify(1, d, heading);
			
			this.x = p.x;
			this.y = p.y;
			
			if (bulletSource != null) {
				// we check an escape position, so we have to check if the position is still possible in time
				// bullet travel time to the corrected position
				double t1 = this.distance(bulletSource)/bulletSpeed;
				// time to get to that position, assuming full speed
				double t2 = this.distance(prev)/Rules.MAX_VELOCITY;
				// Ratio of bullet time to our travel time; outside 0.9 to 1.1 the step length is
				// adjusted and the original heading is tried again.
				double r = t1/t2;
				if (r < 0.9 || r > 1.1) {
					Log.log(4, "Wall correction updating, r = "+r);
					d -= (1-r)*d/4;
					
					Position pp = new Position(prev);
					pp.modify(1, d, origHeading);
					
					this.x = pp.x;
					this.y = pp.y;
				} else {
					return corrected;
				}
			} else {
				return corrected;
			}
		}
	}
	
	/**
	 * Compute bullet evading movement by moving perpendicular to the bullet source
	 * and simulating the own movement until the bullet will reach you
	 * @param velocity Own velocity
	 * @param heading Own heading in radians to north
	 * @param bulletSource Enemy shooting at you
	 * @param bulletVelocity Enemy bullet absolute velocity in pixels per tick
	 * @param direction The general direction this position was computed into (1 = forward, -1 = backward)
	 * @param maxVelocity Maximum allowed velocity
	 */
	public Position computeEscapePosition(double velocity, double heading, Position bulletSource, double bulletVelocity, int direction, double maxVelocity) {
		// iterative approach: simulate the movement tick by tick
		double origVelocity = velocity;
		Position r = new Position(this);
		// Simulates one tick per loop until the bullet would arrive, measured again from the
		// moving position each tick.
		for (int i=0; i<bulletSource.distance(r)/bulletVelocity-1; i++) {
			double angle = r.getDirectionTo(bulletSource);
			double angle1 = Utils.normalAbsoluteAngle(angle + Math.PI/2);
			double angle2 = Utils.normalAbsoluteAngle(angle - Math.PI/2);
			if (Math.abs(Utils.normalRelativeAngle(heading-angle1)) < Math.abs(Utils.normalRelativeAngle(heading-angle2))) {
				angle = angle1;
			} else {
				angle = angle2;
			}

			double mod = Utils.normalRelativeAngle(angle-heading);
			// The simulated turn limit is 10 - 0.75*|v| degrees.
			double maxMod = Math.toRadians(10-0.75*Math.abs(velocity));
			if      (mod>0 && mod>maxMod) mod=maxMod;
			else if (mod<0 && mod<-maxMod) mod=-maxMod;
			heading = Utils.normalAbsoluteAngle(heading+mod);
			
			if (direction == 1) {
				// we want to move forward
				if (origVelocity >= 0.0) {
					// forward
					if (velocity < maxVelocity) velocity += 1;
				} else {
					if (velocity > -maxVelocity) velocity -= 1;
				}
				
			} else {
				// we want to move backwards
				if (origVelocity >= 0.0) {
					// moving forward
					if (velocity > 0.0) {
						// Braking runs at 2 per tick and acceleration at 1 per tick.
						velocity -= 2;
					} else {
						velocity -= 1;
					}
				} else {
					// original velocity <0
					if (velocity < 0.0) {
						velocity += 2;
					} else {
						velocity += 1;
					}
				}
			}
			// clip
			if (velocity > maxVelocity) velocity = maxVelocity;
			else if (velocity < -maxVelocity) velocity = -maxVelocity;
			
			if (velocity != 0.0) {
				Position prev = new Position(r);
				r.modify(1, velocity, heading);
				r.adjustForWalls(prev, 1, null, 0);
			}
			Log.paintPoint(3, r);
		}
		
		return r;
	}
	
	/**
	 * Modify own position
	 * @param TimeDelta
	 * @param Velocity
	 * @param Bearing
	 */
	public void modify(long TimeDelta, double Velocity, double Bearing) {
		// Uses the same heading convention as getDirectionTo: 0 = up, so sin gives x and cos gives
		// y.
		x = x + (TimeDelta * Velocity * Math.sin(Bearing));
		y = y + (TimeDelta * Velocity * Math.cos(Bearing));
	}
	
	/**
	 * toString returns formated (1 digit after decimal point) coordinates separated by a comma 
	 */
	public String toString() {
		return String.format("%.1f,%.1f", x, y);
	}
	
	/**
	 * Draw a cross on the battlefield for easier debugging
	 * @param g Graphics Context
	 * @param size Width and height of the cross
	 */
	public void drawCross(Graphics2D g, int size) {
		g.drawLine( ((int) x)-size/2, ((int) y)-size/2, ((int) x)+size/2, ((int) y)+size/2 );
		g.drawLine( ((int) x)-size/2, ((int) y)+size/2, ((int) x)+size/2, ((int) y)-size/2 );
	}
	
	/**
	 * Computes average position between this and given position
	 * @param position
	 * @return
	 */
	public Position getAverage(Position position) {
		return new Position((this.x + position.x)/2.0, (this.y + position.y)/2.0);
	}

}
