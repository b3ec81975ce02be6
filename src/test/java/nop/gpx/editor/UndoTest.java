/*
 * Checks Undo with a limit of two steps against Segment.remove and Segment.mark. It also checks
 * DouglasPeucker.simplify on a straight line with one point pushed aside.
 */
package nop.gpx.editor;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;

import nop.gpx.stats.DouglasPeucker;
import nop.gpx.stats.PointList;
import nop.gpx.track.Point;
import nop.gpx.track.Segment;

import org.junit.jupiter.api.Test;

/** Undo steps and their limit with Segment.remove; Douglas-Peucker. */
class UndoTest {

    @Test
    void restoresTheLastStepsAsTheyWereUpToTheLimit() {
        Segment segment = new Segment(null);
        for (int i = 0; i < 10; i++)
            segment.add(new Point(49, 11 + i * 0.001, 0, 0, "p" + i));
        Undo undo = new Undo(2);
        for (int step = 0; step < 2; step++) {
            undo.save(segment, new int[] { 1, 3 });
            // The first removal leaves p0, p4 to p9; the second leaves p0, p7, p8, p9.
            segment.remove(new int[] { 1, 3 }); // rows 1 to 3
        }
        undo.save(segment, new int[] { 0 });
        segment.mark(0); // unmarks p0
        assertEquals("[null, p7, p8, p9]", segment.getPoints().stream().map(Point::getName).toList().toString());
        // restore undoes the newest step first and returns its rows.
        assertArrayEquals(new int[] { 0, 0 }, undo.restore(segment));
        assertEquals("p0", segment.getPoints().get(0).getName());
        assertArrayEquals(new int[] { 1, 3 }, undo.restore(segment));
        // 7 points means only the second removal was undone, since saving the third step pushed
        // the first out of the limit of two.
        assertEquals(7, segment.size());
        assertTrue(undo.isEmpty(), "two steps kept");
    }

    @Test
    void simplifyDropsPointsCloserThanTheMaximumToTheLineOfThoseKept() {
        // north in steps of 111 m, the middle point 25 m east
        ArrayList<Point> line = new ArrayList<>();
        for (int i = 0; i < 9; i++)
            line.add(new Point(49 + i * 0.001, 11 + (i == 4 ? 25 / 72_950.0 : 0), 0, 0, null));
        PointList list = new PointList(line);
        DouglasPeucker simplifier = new DouglasPeucker();
        simplifier.setMaxDistance(20);
        // At 20 m, the middle point, 25 m off the line, is kept, so 6 of the 9 points are dropped
        // and points 0, 4 and 8 remain.
        assertEquals(6, simplifier.simplify(list));
        assertEquals(java.util.List.of(line.get(0), line.get(4), line.get(8)), list.getPoints());
        simplifier.setMaxDistance(30);
        // At 30 m, the middle point lies within range too, so one more point is dropped.
        assertEquals(1, simplifier.simplify(list));
    }
}
