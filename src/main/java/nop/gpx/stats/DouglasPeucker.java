package nop.gpx.stats;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import nop.gpx.track.Point;

/**
 * Douglas-Peucker line simplification: a point is dropped when it lies closer than the maximum
 * distance to the line between the points kept around it.
 */
public class DouglasPeucker {

    private static final double METRES_PER_DEGREE = 6371000.0 * Math.PI / 180;

    private double maxDistance = 20;

    public void setMaxDistance(int metres) {
        maxDistance = metres;
    }

    /**
     * Simplifies the list in place of the point list.
     *
     * @return the number of points removed.
     */
    public int simplify(PointList pointList) {
        ArrayList<Point> points = pointList.getPoints();
        int size = points.size();
        if (size < 3)
            return 0;
        boolean[] keep = new boolean[size];
        keep[0] = keep[size - 1] = true;
        Deque<int[]> ranges = new ArrayDeque<>();
        ranges.push(new int[] { 0, size - 1 });
        while (!ranges.isEmpty()) {
            int[] range = ranges.pop();
            int farthest = -1;
            double farthestDistance = maxDistance;
            for (int i = range[0] + 1; i < range[1]; i++) {
                double distance = distanceToLine(points.get(i), points.get(range[0]), points.get(range[1]));
                if (distance >= farthestDistance) {
                    farthestDistance = distance;
                    farthest = i;
                }
            }
            if (farthest > 0) {
                keep[farthest] = true;
                ranges.push(new int[] { range[0], farthest });
                ranges.push(new int[] { farthest, range[1] });
            }
        }
        ArrayList<Point> kept = new ArrayList<>();
        for (int i = 0; i < size; i++)
            if (keep[i])
                kept.add(points.get(i));
        pointList.setPoints(kept);
        return size - kept.size();
    }

    /** Distance in metres of p from the line a-b, on a plane around a. */
    static double distanceToLine(Point p, Point a, Point b) {
        double scale = Math.cos(Math.toRadians(a.getPosition().getLatitude()));
        double bx = (b.getPosition().getLongitude() - a.getPosition().getLongitude()) * scale;
        double by = b.getPosition().getLatitude() - a.getPosition().getLatitude();
        double px = (p.getPosition().getLongitude() - a.getPosition().getLongitude()) * scale;
        double py = p.getPosition().getLatitude() - a.getPosition().getLatitude();
        double length = bx * bx + by * by;
        double t = length == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / length));
        return Math.hypot(px - t * bx, py - t * by) * METRES_PER_DEGREE;
    }
}
