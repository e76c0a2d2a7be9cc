/*
 * Static debug output: log prints level-filtered console lines prefixed with the caller's class
 * and method. The paint helpers queue crosses and filled triangles that onPaint draws. Queued
 * points are drawn once and dropped, while triangles stay for several frames.
 */
package pa3k;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;

public class Log {
    public static Deque<Position> points = null;
    public static ArrayList<Arc> arcs = null;
    /**
     * log prints levels up to 4, while paintArc and paintPoint accept only levels below 4.
     */
    public static final int logLevel = 4;

    public static void onPaint(Graphics2D g) {
        if (points != null) {
            Position p = null;
            g.setColor(Color.WHITE);
            // pollFirst empties the queue, so each point appears in one frame only.
            while ((p = points.pollFirst()) != null) {
                g.drawLine((int) p.x - 2, (int) p.y - 2, (int) p.x + 2,
                        (int) p.y + 2);
                g.drawLine((int) p.x - 2, (int) p.y + 2, (int) p.x + 2,
                        (int) p.y - 2);
            }
        }
        if (arcs != null) {
            for (int i = 0; i < arcs.size(); i++) {
                Arc a = arcs.get(i);
                // The arc is still drawn on the frame it is removed, and i-- keeps the loop on the
                // element that moved into its slot. With lasts set to 9 by paintArc, an arc is
                // drawn 10 times.
                if (a.lasts-- <= 0) {
                    arcs.remove(a);
                    i--;
                }
                g.setColor(a.color);
                g.fillPolygon(new int[] { (int) a.p[0].x, (int) a.p[1].x,
                        (int) a.p[2].x }, new int[] { (int) a.p[0].y,
                        (int) a.p[1].y, (int) a.p[2].y }, 3);

            }
        }
    }

    public static void paintArc(int level, Position source, double angle,
            double size, double length, Color color) {
        if (level >= logLevel) {
            return;
        }

        Position p1 = new Position(source);
        Position p2 = new Position(source);
        p1.modify(1, length, angle);
        p2.modify(1, length, angle + size);
        Arc a = new Arc(new Position[] { source, p1, p2 });
        a.lasts = 9;
        a.color = color;
        if (arcs == null) {
            arcs = new ArrayList<Arc>();
        }
        arcs.add(a);
    }

    public static void paintPoint(int level, Position p) {
        if (level >= logLevel) {
            return;
        }
        if (Log.points == null) {
            Log.points = new LinkedList<Position>();
        }
        points.add(new Position(p));
    }

    public static void log(int level, String message) {
        if (level > logLevel) {
            return;
        }
        StackTraceElement[] stackTraceElements = Thread.currentThread()
                .getStackTrace();
        // Index 0 is getStackTrace and 1 is log itself, so 2 is the caller.
        StackTraceElement caller = stackTraceElements[2];
        // Takes the last dot-separated part, the simple class name.
        String[] cls = caller.getClassName().split("\\.");
        System.out.println(cls[cls.length - 1] + "."
                + caller.getMethodName() + "(): " + message);

    }
}
