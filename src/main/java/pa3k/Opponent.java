package pa3k;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

public class Opponent {

	/**
	 * Opponents name
	 */
	protected String name;
	
	/**
	 * History arrays with observed opponent data
	 */
	protected double[]    lastHeading;
	protected double[]    lastVelocity;
	protected Position [] lastPosition;
	protected long []     lastTime;
	
	/**
	 * Current index into the arrays
	 */
	protected int     lastIndex;
	
	/**
	 * Buffer size for all arrays or past samples
	 */
	protected final int HISTORY = 10;
	
	/**
	 * History of energy information 
	 */
	protected int lastEnergyIndex;
	protected double lastEnergy;
	protected double[] lastEnergyDrop;
	protected long[] lastEnergyDropTime;
	
	/**
	 * Aiming instances: our aiming at this opponent and this opponents aiming at us
	 * DO NOT CONFUSE these ...
	 */
	protected Aiming selfAiming, opponentAiming;
	
	/** 
	 * Energy this opponent lost through our bullets since the last scan.
	 * Used to track energy changes and updated 
	 * when our bullets hit it
	 */
	protected double solicitedEnergyLost;
	
	/**
	 * flag if the opponent is already dead
	 */
	protected boolean dead;
		
	public Opponent(String n, AdvancedRobot r) {
		
		name   = n;
		
		lastIndex = 0;
		lastEnergyIndex = 0;
		lastHeading  = new double[HISTORY];
		lastVelocity = new double[HISTORY];
		lastPosition = new Position[HISTORY];
		lastTime     = new long[HISTORY];
		lastEnergy   = 100.0;
		lastEnergyDrop = new double[HISTORY];
		lastEnergyDropTime = new long[HISTORY];

		// initialize all positions
		for (int i=0; i<lastPosition.length; i++) {
			lastPosition[i] = new Position();
		}
		
		// the first sample is considered to be taken at time 0
		lastTime[0]  =  0;
		
		// reset collected statistics
		this.solicitedEnergyLost = 0.0;
		
		// instantiate shooting behavior tracking
		this.selfAiming = new TronAiming(r, n, true);
		this.opponentAiming = new TronAiming(r, n, false);
		
		this.dead = false;
	}
	
	/**
	 * Get priority index how urgent it is to get a background
	 * scan for this oponent
	 * @param time
	 * @return
	 */
	public int getScanPriority(long time) {
		if (this.dead) return -1;
		// return how much time passed since last scan
		return (int) (time - this.getLastTime());
	}
	
	/**
	 * Notify opponent that our bullet hit it
	 * @param b
	 */
	public void bulletHit(BulletTracking b) {
		if (b.getTargetOpponent() == this) {
			selfAiming.hit(b);
		} else {
			selfAiming.possibleHit(b);
		}
		// we need to know exactly how much we cause this opponent to lose
		// mind you, THIS is the maximum it CAN get!
		this.solicitedEnergyLost += b.getDamage();		
	}
	
	/**
	 * Notify opponent that our bullet probably hit it
	 */
	public void bulletPossibleHit(BulletTracking b) {
		assert(b.getTargetOpponent() == this);
		selfAiming.possibleHit(b);
	}
	
	/**
	 * report that a fired bullet missed
	 * @param b
	 */
	public void bulletMiss(BulletTracking b) {
		selfAiming.miss(b);
	}
	
	/**
	 * returns the time since what this opponent was last seen
	 * @param time
	 * @return
	 */
	public long lastSeen(long time) {
		return time - lastTime[lastIndex];
	}

	
	/**
	 * Update opponent information to the new value from e
	 * @param e The scanned robot event
	 * @param bearing Absolute bearing of opponent
	 * @return If this was a hit sample, returns a bullet tracking instance
	 *         If this wasn't a hit sample, returns null 
	 */
	public BulletTracking updateInfo(ScannedRobotEvent e, double bearing, Position p) {
		// With a single scan the gap is the time since tick 0, which lastTime[0] holds from the
		// constructor.
		long timeDelta = e.getTime() - lastTime[lastIndex];
		if (timeDelta > 1) {
			// some scans were skipped
			Log.log(3, e.getTime()+": "+(timeDelta-1)+" scan(s) skipped");
		}
		// Ring buffer of HISTORY samples; lastIndex always points at the newest one.
		lastIndex++;
		lastIndex %= HISTORY;
		
		// update opponents information
		lastHeading[lastIndex]  = e.getHeadingRadians();
		lastVelocity[lastIndex] = e.getVelocity();
		lastTime[lastIndex]     = e.getTime();
		// Absolute bearing uses 0 = up with clockwise angles, so sin gives x and cos gives y.
		lastPosition[lastIndex].x = p.x + Math.sin(bearing)*e.getDistance();
		lastPosition[lastIndex].y = p.y + Math.cos(bearing)*e.getDistance();
		
		// see if we have a sample bullet at this time slot
		if ( e.getEnergy() + this.solicitedEnergyLost < this.lastEnergy && timeDelta == 1 ) {
			// dang ... the opponent because of another reason than us hitting it, lost energy here!
			
			// remember how much energy we have lost 
			this.lastEnergyIndex += 1;
			this.lastEnergyIndex %= HISTORY;
			this.lastEnergyDrop[this.lastEnergyIndex] = this.lastEnergy - e.getEnergy() - this.solicitedEnergyLost;
			this.lastEnergyDropTime[this.lastEnergyIndex] = e.getTime();
			
			// Only a drop between 0.1 and 3.0 is read as firing; for example a loss of 2.0 means a
			// bullet of power 2.0, fired one tick before this scan.
			if (lastEnergyDrop[lastEnergyIndex] >= Rules.MIN_BULLET_POWER && lastEnergyDrop[lastEnergyIndex] <= Rules.MAX_BULLET_POWER) {
				// this is a bullet fire sample!
				
				this.lastEnergy = e.getEnergy();
				this.solicitedEnergyLost = 0.0;
				
				return new BulletTracking( lastEnergyDrop[this.lastEnergyIndex], e.getTime()-1 );
			}
			
		}
		// Damage credited to us is cleared on every scan, whether or not a bullet was inferred.
		this.solicitedEnergyLost = 0.0; // some amount of inflicted damage may remain unknown here
		this.lastEnergy = e.getEnergy();
		return null;
	}
	
	/**
	 * Get opponents estimated position at the given time
	 */
	public Position getLastPosition(long time) throws Exception {
		// Walks backwards through the ring from the newest sample; adding HISTORY-1 modulo HISTORY
		// steps back by one index.
		int last = this.lastIndex;
		for (int i=0; i<HISTORY; i++) {
			if (this.lastTime[last] == time) {
				// we got exactly the wanted position
				return this.lastPosition[last];
			}
			if (this.lastTime[last] < time) {
				// A match after the first step means the wanted time lies between this sample and
				// the next newer one, so their midpoint is used whatever the exact time is.
				if (i>0) {
					// found position in the past, interpolate between last[last] and last[last+1]
					return this.lastPosition[last].getAverage(this.lastPosition[(last+1)%HISTORY]);
				}
				
				// no newer position is available ... extrapolate from last available info
				Position estimate = new Position(this.lastPosition[last]);
				estimate.modify(
					time - this.lastTime[last],
					this.lastVelocity[last],
					this.lastHeading[last] );
				return estimate;
			}
			
			// compute next index
			last += HISTORY-1;
			last %= HISTORY;
		}
		
		// no sample old enough in the history
		throw new Exception();
	}
	
	/**
	 * Get opponents estimated heading at the given time
	 */
	public double getLastHeading(long time) throws Exception {
		int last = this.lastIndex;
		for (int i=0; i<HISTORY; i++) {
			if (this.lastTime[last] == time) {
				// we got exactly the wanted heading
				return this.lastHeading[last];
			}
			if (this.lastTime[last] < time) {
				if (i>0) {
					// found heading in the past, interpolate between last[last] and last[last+1]
					return Utils.normalAbsoluteAngle(this.lastHeading[last] + 
						Utils.normalRelativeAngle(this.lastHeading[(last+1)%HISTORY] - this.lastHeading[last])/2);
				}
				
				// found nothing to interpolate between, so extrapolate
				int idxBefore = (last+HISTORY-1)%HISTORY;
				// Linear extrapolation from the last two samples; if those share a time stamp the
				// divisor is zero.
				return Utils.normalAbsoluteAngle(lastHeading[last] + 
					Utils.normalRelativeAngle(lastHeading[last] - lastHeading[idxBefore]) * 
					(time - lastTime[last]) /
					(lastTime[last] - lastTime[idxBefore]));
			}
			
			// compute next index
			last += HISTORY-1;
			last %= HISTORY;
		}
		
		// no sample old enough in the history
		throw new Exception();
	}
	
	/**
	 * Get opponents estimated velocity at the given time
	 */
	public double getLastVelocity(long time) throws Exception {
		int last = this.lastIndex;
		for (int i=0; i<HISTORY; i++) {
			if (this.lastTime[last] == time) {
				// we got exactly the wanted velocity
				return this.lastVelocity[last];
			}
			if (this.lastTime[last] < time) {
				if (i>0) {
					// found velocity in the past, interpolate between last[last] and last[last+1]
					return ((this.lastVelocity[last] + 
							this.lastVelocity[(last+1)%HISTORY])/2);
				}
				// found nothing to interpolate between, so extrapolate
				int idxBefore = (last+HISTORY-1)%HISTORY;
				return lastVelocity[last] + 
					(lastVelocity[last] - lastVelocity[idxBefore]) * 
					(time - lastTime[last]) /
					(lastTime[last] - lastTime[idxBefore]);
			}
			
			// compute next index
			last += HISTORY-1;
			last %= HISTORY;
		}
		
		// no sample old enough in the history
		throw new Exception();
	}

	public void bulletMissedMe(BulletTracking b) {
		this.opponentAiming.miss( b );
	}
	
	public void bulletHitMe(BulletTracking b) {
		this.opponentAiming.hit( b );
	}

	public void death() {
		this.dead = true;
		Log.log(1, "Opponent "+this+" died");
		Log.log(1, "Opponents aming:");
		this.opponentAiming.dumpStats();
		Log.log(1, "Our aming at opponent:");
		this.selfAiming.dumpStats();
	}

	/**
	 * Compute this opponents max velocity
	 * consider that this might not be a real robot (e.g. disabled)
	 * @return
	 */
	public double getMaxVelocity() {
		// An opponent with no energy is treated as almost stationary, and the small nonzero value
		// keeps later divisions by this velocity finite.
		if (this.lastEnergy == 0) {
			// no energy left, the opponent hardly moves
			return 0.01;
		}
		return Rules.MAX_VELOCITY;
	}

	public Aiming getSelfAiming() {
		return selfAiming;
	}

	public Aiming getOpponentAiming() {
		return opponentAiming;
	}

	public long getLastTime() {
		return this.lastTime[lastIndex];
	}

	public Position getLastPosition() {
		return this.lastPosition[lastIndex];
	}

	public double getLastEnergy() {
		return this.lastEnergy;
	}
	
	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * report that a fired bullet may have hit us (hard to track which bullets missed...)
	 * @param possibleHit
	 */
	public void bulletPossibleHitMe(BulletTracking possibleHit) {
		this.opponentAiming.possibleHit(possibleHit);
	}


}
