/*
 * Checks that recalculate derives distances and speeds from whatever points remain. Also checks
 * that a Track numbers its segments and splits one into two numbered parts.
 */
package nop.gpx.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import nop.gpx.Gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegmentTest {

    @TempDir
    File dir;

    @Test
    void recalculatesRunningDistancesFromTheFirstPoint() {
        Segment segment = new Segment(null);
        for (int i = 0; i < 4; i++)
            segment.add(new Point(0, i * 0.001, 1_000_000 + i * 10_000, 0, null));
        segment.recalculate();
        // Four points lie 0.001° of longitude apart on the equator, 111.1949 m each, so point 3 is
        // three steps on.
        assertEquals(3 * 111.1949, segment.getPoints().get(3).getTotalDistance(), 0.01);
        // After dropping points 0 and 1, the former point 2 comes first and must start at distance
        // and speed 0.
        segment.remove(new int[] { 0, 1 });
        segment.recalculate();
        Point first = segment.getPoints().get(0);
        assertEquals(0, first.getDistance());
        assertEquals(0, first.getSpeed());
        assertEquals(111.1949, segment.getPoints().get(1).getTotalDistance(), 0.01);
    }

    @Test
    void numbersSegmentsAndTheirSplitParts() throws Exception {
        Track track = new Track(Gui.gpx(dir, "Runde", 1_714_557_600_000L, 2, 30));
        Segment second = track.getSegments().get(1);
        assertEquals("#2", second.getName().split(" ")[0]);
        assertEquals(track.getName(), "Runde");
        assertTrue(second.getName().endsWith("  Runde"));
        // Points 0 to 11 stay in #2.1, and the other 18 of the 30 form #2.2. The new part is
        // inserted right after #2.1 and starts counting distance anew.
        Segment part = track.split(second, 12);
        assertEquals(second.getName().replace("#2.1", "#2.2"), part.getName());
        assertEquals("#2.1", second.getName().split(" ")[0]);
        assertEquals(12, second.size());
        assertEquals(18, part.size());
        assertEquals(0, part.getPoints().get(0).getTotalDistance());
        assertEquals(part, track.getSegments().get(2));
    }
}
