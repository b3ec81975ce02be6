/*
 * Checks the surface distance formula and the per-range sums that Statistics collects from a
 * recalculated segment.
 */
package nop.gpx.stats;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import nop.gpx.track.Point;
import nop.gpx.track.Segment;

import org.junit.jupiter.api.Test;

class StatisticsTest {

    @Test
    void measuresOnTheEarthsSurfaceWithTheAscend() {
        // One degree along the equator or along a meridian is 111194.9 m, which is 6371 km times
        // pi over 180.
        assertEquals(111194.9, DistanceCalc.calcDist(0, 10, 0, 11, 0), 0.1);
        assertEquals(111194.9, DistanceCalc.calcDist(1, 0, 0, 0, 0), 0.1);
        // With no horizontal movement only the height change counts, and its sign is ignored.
        assertEquals(5, DistanceCalc.calcDist(49, 11, 49, 11, -5), 1e-9);
        // A climb adds to the flat distance as the other side of a right triangle.
        assertEquals(Math.hypot(111194.9, 100), DistanceCalc.calcDist(0, 10, 0, 11, 100), 0.1);
    }

    /** 0.001° north while climbing 10 m in 60 s, then 60 s standing while sinking 5 m. */
    @Test
    void sumsTimesDistancesAndElevationsPerSpeedRange() {
        Profiler.currentProfile = new SpeedProfile();
        Segment segment = new Segment(null);
        segment.add(new Point(49.0, 11.0, 1_000_000, 100, null));
        segment.add(new Point(49.001, 11.0, 1_060_000, 110, null));
        segment.add(new Point(49.001, 11.0, 1_120_000, 105, null));
        segment.recalculate();
        Statistics stats = new Statistics();
        stats.collect(segment);

        double climb = Math.hypot(111.1949, 10);
        assertEquals(climb + 5, stats.getDistance(), 0.01);
        assertEquals(120_000, stats.getDuration());
        // The climbing step, about 111.64 m in 60 s (6.7 km/h), lands in range 1. The standing
        // step moves only 5 m in 60 s (0.3 km/h) and lands in range 0.
        assertArrayEquals(new long[] { 60_000, 60_000, 0 }, stats.getSpeedTime());
        assertEquals(climb, stats.getSpeedDistance()[1], 0.01);
        // Moving speed uses only range 1's 60 s, while total speed divides both distances by all
        // 120 s.
        assertEquals(climb / 60 * 3.6, stats.getSpeedMoving(), 0.001);
        assertEquals((climb + 5) / 120 * 3.6, stats.getSpeedTotal(), 0.001);
        assertEquals(climb / 60 * 3.6, stats.getMaxSpeed(), 0.001);
        assertEquals(10, stats.getAscend(), 1e-9);
        assertEquals(5, stats.getDescend(), 1e-9);
        assertEquals(110, stats.getTop(), 1e-9);
        assertEquals(100, stats.getBottom(), 1e-9);
        assertEquals(3, stats.getPointCount());
    }
}
