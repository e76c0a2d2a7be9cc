/*
 * Holds one opponent's bullet outcome lists, taken from DataStorage as outgoing or incoming
 * according to the constructor flag, appends new outcomes to them and answers aiming queries.
 * Because the lists come from DataStorage, additions go to whatever lists it hands out for that
 * opponent name. getBestAimingAngle aims straight at the target's last known position, and
 * getBestEscapePositions proposes only the current position. getHittingRatio and dumpStats
 * summarise the lists.
 */
package pa3k;

import java.util.AbstractList;
import java.util.Iterator;

import robocode.AdvancedRobot;

public class Aiming {
    protected AbstractList<BulletTracking> hits, misses, possibleHits;

    /**
     * With outgoing true the three outgoing lists are fetched by opponentName; with false, the
     * three incoming ones.
     */
    public Aiming(AdvancedRobot robot, String opponentName, boolean outgoing) {
        if (outgoing) {
            hits = DataStorage.getOutgoingHits(opponentName);
            misses = DataStorage.getOutgoingMisses(opponentName);
            possibleHits = DataStorage.getOutgoingPossibleHits(opponentName);
        } else {
            hits = DataStorage.getIncommingHits(opponentName);
            misses = DataStorage.getIncommingMisses(opponentName);
            possibleHits = DataStorage.getIncommingPossibleHits(opponentName);
        }

        Log.log(2, "Opponent " + opponentName + ", " + (outgoing ? "outgoing" : "incomming") + " aiming");
        Log.log(2, "  hits " + hits.size());
        Log.log(2, "  misses " + misses.size());
        Log.log(2, "  possible hits " + possibleHits.size());
    }

    public void hit(BulletTracking bt) {
        hits.add(bt);
        Log.log(3, "Hit added");
    }

    public void miss(BulletTracking bt) {
        misses.add(bt);
        Log.log(3, "Miss added");
    }

    public void possibleHit(BulletTracking bt) {
        possibleHits.add(bt);
        Log.log(3, "Possible hit added");
    }

    public BulletTracking getBestAimingAngle(Position source, Opponent target, double energy, long currentTime) {
        BulletTracking bt = new BulletTracking(energy, source, target, currentTime);
        try {
            // If getLastPosition throws, the trace is printed and firingAngle keeps its default of
            // 0.0.
            bt.setFiringAngle(source.getDirectionTo(target.getLastPosition(currentTime)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bt;
    }

    public Position[] getBestEscapePositions(BulletTracking bt, Position currentPosition) {
        // Always a one-element array built from currentPosition, whatever bt holds.
        return new Position[] { new Position(currentPosition) };
    }

    /**
     * Hits divided by shots (hits and misses). With no misses it returns 1.0 even when there are no
     * hits. Example: 6 hits and 3 misses give 0.67.
     */
    public double getHittingRatio() {
        if (misses.isEmpty()) {
            return 1.0;
        }
        return (double) hits.size() / (hits.size() + misses.size());
    }

    public void dumpStats() {
        Log.log(1, "Hits/misses " + hits.size() + "/" + misses.size()
                + ", " + ((int)(getHittingRatio() * 100)) + "%");

        Stats firing = new StatsRadians();
        // Only hits feed the statistics, and each firing angle gets a running index of 0, 1, 2 and
        // so on. The average is multiplied by 100 and truncated to int before printing.
        Iterator<BulletTracking> i = hits.iterator();
        long index = 0;
        while (i.hasNext()) {
            firing.addValue(i.next().getFiringAngle(), index++);
        }
        
        Log.log(1, "Hitting angle: average " + ((int)(firing.getD0Average() * 100)) + "%, STD "
                + firing.getD0STD());
    }
}
