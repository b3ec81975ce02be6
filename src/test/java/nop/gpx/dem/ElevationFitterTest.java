package nop.gpx.dem;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.List;

import nop.gpx.track.Point;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ElevationFitterTest {

    @AfterEach
    void restoreCache() {
        DemTile.cacheDir = DemTileTest.CACHE;
    }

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
        ElevationFitter.smooth(points, 0);
        assertArrayEquals(new double[] { 0, 10, 20, 30, 100 }, elevations(points));
        // Window of +-10 m, borders included, means of the original elevations.
        ElevationFitter.smooth(points, 20);
        assertArrayEquals(new double[] { 5, 10, 20, 25, 100 }, elevations(points), 1e-9);
    }

    @Test
    void fitsDemElevationsAndCountsMissing(@TempDir File dir) throws Exception {
        DemTileTest.writeTile(dir, 49, 11);
        DemTile.cacheDir = dir;
        List<Point> points = List.of(new Point(49.25, 11.5, 0, 7, null), new Point(49.9999, 11.0001, 0, 7, null));
        ElevationFitter fitter = new ElevationFitter(0);
        fitter.fit(points);
        assertArrayEquals(new double[] { DemTileTest.expected(49.25, 11.5), 7 }, elevations(points), 1e-6);
        assertEquals(1, fitter.getMissing());
    }
}
