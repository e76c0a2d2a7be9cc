package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/**
 * Tracks the opponents, our own bullets in flight and the bullets the opponents fired at us.
 * Subclasses decide how the radar finds the opponents.
 */
public abstract class Tracking extends RobotModule {

	/**
	 * Largest differences in power and in turns for a Bullet of an event to match a tracked
	 * bullet of the opponents
	 */
	protected static final double MATCH_POWER = 0.1;
	/**
	 * findIncoming accepts at most MATCH_TURNS turns between a tracked bullet's arrival time and
	 * now.
	 */
	protected static final long MATCH_TURNS = 3;

	/**
	 * Our own state, the target of the opponents' bullets
	 */
	protected SelfTracking selfTracking;

	/**
	 * The opponents seen so far, by name
	 */
	protected Map<String, Opponent> opponents;

	/**
	 * Our bullets in flight
	 */
	protected LinkedList<BulletTracking> bullets;

	/**
	 * Bullets the opponents fired at us that have not yet passed us
	 */
	protected LinkedList<BulletTracking> incomingBullets;

	protected Opponent lastHitBy;
	protected Opponent opponentOfInterest;

	public Tracking(AdvancedRobot robot, SelfTracking selfTracking) {
		super(robot);
		this.selfTracking = selfTracking;
	}

	@Override
	public void init() {
		// Insertion order, so getTargets lists opponents in the order first scanned.
		opponents = new LinkedHashMap<String, Opponent>();
		bullets = new LinkedList<BulletTracking>();
		incomingBullets = new LinkedList<BulletTracking>();
		lastHitBy = null;
		opponentOfInterest = null;
	}

	/**
	 * Updates the scanned opponent; an energy drop read as a shot becomes an incoming bullet
	 */
	public void onScannedRobot(ScannedRobotEvent e) {
		Opponent o = opponents.get(e.getName());
		if (o == null) {
			o = new Opponent(e.getName(), robot);
			opponents.put(e.getName(), o);
		}
		// Absolute bearing: our heading plus the scan's relative bearing, normalised to [0, 2π).
		double bearing = Utils.normalAbsoluteAngle(robot.getHeadingRadians() + e.getBearingRadians());
		// Non-null only when updateInfo reads the energy drop as a shot.
		BulletTracking bt = o.updateInfo(e, bearing, new Position(robot));
		if (bt != null) {
			// getLastPosition can throw when there is no sample at the firing time; the shot is
			// then dropped and only logged.
			try {
				bt.setValues(o.getLastPosition(bt.getTime()), selfTracking, o);
				incomingBullets.add(bt);
				Log.log(3, "Bullet fired by " + o + ": " + bt);
			} catch (Exception ex) {
				Log.log(2, "No position of " + o + " at " + bt.getTime());
			}
		}
	}

	/**
	 * @return Of the incoming bullets not yet evaded, the one that reaches us first, or null
	 */
	public BulletTracking getClosestBullet() {
		Position p = new Position(robot);
		BulletTracking closest = null;
		for (BulletTracking bt : incomingBullets) {
			// Ties keep the bullet found first; evaded bullets stay listed until they pass us.
			if (!bt.getEvaded() && (closest == null || bt.getETA(p) < closest.getETA(p))) {
				closest = bt;
			}
		}
		return closest;
	}

	/**
	 * An incoming bullet whose arrival time has passed without hitting us missed
	 */
	protected void turnBulletTracking() {
		Position p = new Position(robot);
		Iterator<BulletTracking> i = incomingBullets.iterator();
		while (i.hasNext()) {
			BulletTracking bt = i.next();
			// Strictly before now, so a bullet due this turn stays one more turn for a hit event
			// to claim it. The iterator's remove avoids a concurrent modification.
			if (bt.getETA(p) < robot.getTime()) {
				bt.getOwner().bulletMissedMe(bt);
				i.remove();
			}
		}
	}

	/**
	 * The incoming bullet of owner that b is: about the same power, and due about where b is now
	 */
	protected BulletTracking findIncoming(Opponent owner, Bullet b) {
		Position p = new Position(b);
		BulletTracking match = null;
		// Starts one past MATCH_TURNS, so only matches within MATCH_TURNS count; the one closest
		// in time wins, ties keep the first.
		long best = MATCH_TURNS + 1;
		for (BulletTracking bt : incomingBullets) {
			// Turns between when the tracked bullet is due where b is now and the current time.
			long off = Math.abs(bt.getETA(p) - robot.getTime());
			if (bt.getOwner() == owner && Math.abs(bt.getEnergy() - b.getPower()) <= MATCH_POWER && off < best) {
				match = bt;
				best = off;
			}
		}
		return match;
	}

	public void bulletFired(BulletTracking bt, Opponent target) {
		bullets.add(bt);
		Log.log(3, "Fired at " + target + ": " + bt);
	}

	public void onBulletHit(BulletHitEvent e) {
		// Null when the event's bullet is not one we tracked.
		BulletTracking bt = BulletTracking.remove(bullets, e.getBullet());
		Opponent o = opponents.get(e.getName());
		// A hit on an opponent never scanned is not recorded, but the bullet still leaves the
		// list.
		if (bt != null && o != null) {
			o.bulletHit(bt);
		}
	}

	public void onBulletMissed(BulletMissedEvent e) {
		BulletTracking bt = BulletTracking.remove(bullets, e.getBullet());
		if (bt != null) {
			bt.getTargetOpponent().bulletMiss(bt);
		}
	}

	/**
	 * Our bullet may have been on its way to hit its target, and the opponent's bullet on its way
	 * to hit us
	 */
	public void onBulletHitBullet(BulletHitBulletEvent e) {
		BulletTracking bt = BulletTracking.remove(bullets, e.getBullet());
		if (bt != null) {
			bt.getTargetOpponent().bulletPossibleHit(bt);
		}
		Opponent o = opponents.get(e.getHitBullet().getName());
		BulletTracking theirs = findIncoming(o, e.getHitBullet());
		if (theirs != null) {
			o.bulletPossibleHitMe(theirs);
			// Removed so turnBulletTracking does not count it again as a miss.
			incomingBullets.remove(theirs);
		}
	}

	/**
	 * @return The tracked bullet that hit us, with the angle it was fired at, or null
	 */
	public BulletTracking onHitByBullet(HitByBulletEvent e) {
		Opponent o = opponents.get(e.getName());
		if (o == null) {
			return null;
		}
		// Set even when no tracked bullet matches.
		lastHitBy = o;
		BulletTracking bt = findIncoming(o, e.getBullet());
		if (bt != null) {
			// The real firing angle is known only now, from the heading of the bullet that hit us.
			bt.setFiringAngle(e.getBullet().getHeadingRadians());
			o.bulletHitMe(bt);
			// Removed so it is not later recorded as a miss.
			incomingBullets.remove(bt);
		}
		return bt;
	}

	public void onRobotDeath(RobotDeathEvent e) {
		Opponent o = opponents.get(e.getName());
		if (o != null) {
			o.death();
		}
	}

	public Object[] getTargets() {
		// Dead opponents stay in the map, so they are included.
		return opponents.values().toArray();
	}

	public Opponent getByName(String name) {
		return opponents.get(name);
	}

	public Opponent getLastHitBy() {
		return lastHitBy;
	}

	public void setOpponentOfInterest(Opponent o) {
		opponentOfInterest = o;
	}

	@Override
	public void onPaint(Graphics2D g) {
		g.setColor(Color.RED);
		for (BulletTracking bt : incomingBullets) {
			bt.onPaint(g);
		}
	}
}
