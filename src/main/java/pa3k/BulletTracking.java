/*
 * Describes one bullet, ours or an opponent's: its source, power and fire time, plus the target's
 * last position, velocity and heading. computeEscapes turns these into two positions the target
 * could reach in opposite directions. The bearings from the source to those two positions and to
 * the target form the negative, middle and positive angles. The random hit probability and the
 * aiming ratio are measured against that angular span. Objects made with the two-argument
 * constructor need setValues with a source and tracking data before anything that calls
 * computeEscapes.
 */
package pa3k;

import java.awt.Graphics2D;
import java.util.Deque;
import java.util.Iterator;

import robocode.Bullet;
import robocode.Rules;
import robocode.util.Utils;

public class BulletTracking {
    protected double energy;
    protected Position source, target;
    protected long time;
    protected double targetVelocity, targetHeading;
    protected Opponent owner;
    protected Position positiveEscapePosition, negativeEscapePosition;
    protected double positiveAngle, middleAngle, negativeAngle;
    protected Bullet bullet;
    protected Opponent targetOpponent;
    protected double firingAngle;
    protected boolean evaded;
    /**
     * aimingRatio and distance use -1.0 as a not-yet-computed marker and are filled on first use.
     */
    protected double aimingRatio = -1.0;
    protected double distance = -1.0;

    @Override
    public BulletTracking clone() {
        // Fields are copied by reference, so the copy shares Position objects. The two cached
        // values are not copied and get recomputed.
        BulletTracking copy = new BulletTracking(energy, time);
        copy.source = source;
        copy.target = target;
        copy.targetVelocity = targetVelocity;
        copy.targetHeading = targetHeading;
        copy.owner = owner;
        copy.positiveEscapePosition = positiveEscapePosition;
        copy.negativeEscapePosition = negativeEscapePosition;
        copy.positiveAngle = positiveAngle;
        copy.middleAngle = middleAngle;
        copy.negativeAngle = negativeAngle;
        copy.bullet = bullet;
        copy.targetOpponent = targetOpponent;
        copy.firingAngle = firingAngle;
        copy.evaded = evaded;
        return copy;
    }

    public BulletTracking(double energy, Position source, Opponent target,
            long currentTime) {
        this.source = new Position(source);
        this.targetOpponent = target;
        this.time = currentTime;
        // If a lookup throws, its trace is printed and the remaining target fields stay unset.
        try {
            this.target = new Position(target.getLastPosition(currentTime));
            this.targetVelocity = target.getLastVelocity(currentTime);
            this.targetHeading = target.getLastHeading(currentTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.energy = energy;
        bullet = null;

        evaded = false;

        computeEscapes();
    }

    public BulletTracking(double energy, long time) {
        this.energy = energy;
        this.time = time;
        bullet = null;

        evaded = false;
    }

    /**
     * Target state comes from st with argument 1, and targetOpponent is cleared so that
     * computeEscapes falls back to Rules.MAX_VELOCITY.
     */
    public void setValues(Position source, SelfTracking st, Opponent owner)
            throws Exception {
        this.source = new Position(source);
        try {
            this.target = new Position(st.getLastPosition(1));
            this.targetVelocity = st.getLastVelocity(1);
            this.targetHeading = st.getLastHeading(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.owner = owner;
        targetOpponent = null;

        computeEscapes();
    }

    /**
     * Recomputes the escapes from the current source and target with the new time; owner is
     * cleared.
     */
    public void setValues(Bullet bullet, long time) {
        this.time = time;
        this.bullet = bullet;
        owner = null;

        computeEscapes();
    }

    private void computeEscapes() {
        double maxVelocity = Rules.MAX_VELOCITY;
        if (targetOpponent != null) {
            maxVelocity = targetOpponent.getMaxVelocity();
        }

        // computeEscapePosition is called with -1 and then +1 as its direction argument, and with
        // the bullet speed from getVelocity.
        negativeEscapePosition = target.computeEscapePosition(targetVelocity,
                targetHeading, source, getVelocity(), -1, maxVelocity);
        positiveEscapePosition = target.computeEscapePosition(targetVelocity,
                targetHeading, source, getVelocity(), 1, maxVelocity);
        positiveAngle = source.getDirectionTo(positiveEscapePosition);
        negativeAngle = source.getDirectionTo(negativeEscapePosition);
        middleAngle = source.getDirectionTo(target);
        assert (!Double.isNaN(positiveAngle));
        assert (!Double.isNaN(middleAngle));
        assert (!Double.isNaN(negativeAngle));
    }

    /**
     * Angular width of 36 units (twice the 18 half-width) seen at the target's distance. It is
     * signed like the positive-minus-negative difference so that the ratio below comes out
     * non-negative; at distance 360 it is about 0.0997 radians.
     */
    public double getAngleAdvance() {
        if (AngleUtils.difference(positiveAngle, negativeAngle) > 0) {
            return Math.atan2(18.0 * 2, source.distance(target));
        } else {
            return -Math.atan2(18.0 * 2, source.distance(target));
        }
    }

    /**
     * Width over escape span, clamped to [0, 1], so 0.1 radians over a 0.5 span gives 0.2. An
     * empty span takes the negative branch above and divides by zero to negative infinity, so it
     * returns 0.0.
     */
    public double getRandomHitProbability() {
        double p = getAngleAdvance()
                / Utils.normalRelativeAngle(positiveAngle - negativeAngle);
        if (p > 1.0) {
            p = 1.0;
        }
        if (p < 0.0) {
            p = 0.0;
        }
        return p;
    }

    /**
     * Robocode's 20 − 3 × power, so power 1.8 gives 14.6 per turn.
     */
    public double getVelocity() {
        return Rules.getBulletSpeed(energy);
    }

    public double getAimingRatio(Position position) {
        return getAimingRatio(source.getDirectionTo(position));
    }

    public double getAimingRatio() {
        if (aimingRatio == -1.0)
            aimingRatio = getAimingRatio(firingAngle);

        return aimingRatio;
    }

    /**
     * Piecewise linear map: the negative edge gives 0, the middle 0.5 and the positive edge 1,
     * clamped outside that range. With angles 0, 0.2 and 0.4, firing at 0.1 gives negAiming 0.5
     * and returns 0.25. Firing at 0.3 gives posAiming 0.5 and returns 0.75.
     */
    public double getAimingRatio(double firingAngle) {
        double negAiming = AngleUtils.difference(firingAngle, negativeAngle)
                / AngleUtils.difference(middleAngle, negativeAngle);
        double posAiming = AngleUtils.difference(firingAngle, middleAngle)
                / AngleUtils.difference(positiveAngle, middleAngle);

        if (negAiming < 0.0) {
            return 0.0;
        } else if (posAiming > 1.0) {
            return 1.0;
        } else if (negAiming < 1.0) {
            return negAiming / 2.0;
        } else {
            return posAiming / 2.0 + 0.5;
        }
    }

    public static BulletTracking remove(Deque<BulletTracking> queue, Bullet b) {
        BulletTracking bt = null;

        Iterator<BulletTracking> i = queue.iterator();
        while (i.hasNext()) {
            bt = i.next();
            if (b.equals(bt.getBullet())) {
                queue.remove(bt);
                // Stops right after the removal so the iterator is not advanced over the changed
                // deque.
                break;
            }
        }

        return bt;
    }

    /**
     * Fire time plus rounded flight turns minus one: distance 146 at power 1.8 (speed 14.6), fired
     * at 100, gives 109.
     */
    public long getETA(Position p) {
        return time + Math.round(source.distance(p) / getVelocity()) - 1;
    }

    public double getEnergy() {
        return energy;
    }

    public Opponent getOwner() {
        return owner;
    }

    public long getTime() {
        return time;
    }

    public Position getSource() {
        return source;
    }

    public Bullet getBullet() {
        return bullet;
    }

    public Opponent getTargetOpponent() {
        return targetOpponent;
    }

    public void onPaint(Graphics2D g) {
        g.drawLine((int) source.x, (int) source.y,
                (int) negativeEscapePosition.x, (int) negativeEscapePosition.y);
        g.drawLine((int) source.x, (int) source.y,
                (int) positiveEscapePosition.x, (int) positiveEscapePosition.y);
    }

    public double getDamage() {
        return Rules.getBulletDamage(energy);
    }

    public Position getPositiveEscapePosition() {
        return positiveEscapePosition;
    }

    public double getFiringAngle() {
        return firingAngle;
    }

    public void setFiringAngle(double firingAngle) {
        this.firingAngle = firingAngle;
    }

    public Position getNegativeEscapePosition() {
        return negativeEscapePosition;
    }

    public Position getTarget() {
        return target;
    }

    /**
     * Needs owner, which is set by setValues with an Opponent or copied by clone; setValues with a
     * Bullet clears it.
     */
    public Position[] getHideout(Position current) {
        return owner.getOpponentAiming().getBestEscapePositions(this, current);
    }

    public double getPositiveAngle() {
        return positiveAngle;
    }

    public double getMiddleAngle() {
        return middleAngle;
    }

    public double getNegativeAngle() {
        return negativeAngle;
    }

    @Override
    public String toString() {
        return "Source " + source + "@" + time + "(" + energy + ") -> "
                + negativeAngle + ", " + middleAngle + ", " + positiveAngle;
    }

    public void setEvaded() {
        evaded = true;
    }

    public boolean getEvaded() {
        return evaded;
    }

    public double getDistance() {
        if (distance == -1.0)
            distance = source.distance(target);
        return distance;
    }
}
