/*
 * Signed angle difference in radians, wrapped to [-π, π]: difference(0.1, 2π − 0.1) gives 0.2.
 */
package pa3k;

import robocode.util.Utils;

public class AngleUtils {
    static double difference(double angle1, double angle2) {
        double d = Utils.normalAbsoluteAngle(angle1) - Utils.normalAbsoluteAngle(angle2);
        if (d > Math.PI) {
            d -= Math.PI * 2;
        }
        if (d < -Math.PI) {
            d += Math.PI * 2;
        }
        return d;
    }
}
