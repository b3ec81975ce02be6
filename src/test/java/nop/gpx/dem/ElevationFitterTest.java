/*
 * Checks ElevationFitter.smooth on five points built by line at one position, so only their set
 * total distances and elevations matter.
 */
package nop.gpx.dem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.List;

import nop.gpx.track.Point;

import org.junit.jupiter.api.Test;

class ElevationFitterTest {

    private static List<Point> line(double[] distances, double[] elevations) {
        Point[] points = new Point[distances.length];
        for (int i = 0; i < points.length; i++) {
            points[i] = new Point(49.5, 11.5, 0, elevations[i], null);
            points[i].setTotalDistance(distances[i]);
        }
        return List.of(points);
    }

    private static double[] elevations(List<Point> points) {
        return points.stream().mapToDouble(Point::getElevation).toArray();
    }

    @Test
    void smoothsOverDistance() {
        List<Point> points = line(new double[] { 0, 10, 20, 30, 45 }, new double[] { 0, 10, 20, 30, 100 });
        // A window of 0 leaves every elevation as it was.
        ElevationFitter.smooth(points, 0);
        assertArrayEquals(new double[] { 0, 10, 20, 30, 100 }, elevations(points));
        // Window of +-10 m, borders included, means of the original elevations.
        ElevationFitter.smooth(points, 20);
        // At 0 m, the window 0..10 holds 0 and 10, giving 5; at 30 m, the window 20..40 holds 20
        // and 30, giving 25; the point at 45 m has no neighbour within 10 m and stays at 100.
        assertArrayEquals(new double[] { 5, 10, 20, 25, 100 }, elevations(points), 1e-9);
    }
}
