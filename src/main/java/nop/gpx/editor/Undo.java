package nop.gpx.editor;

import java.util.ArrayList;
import java.util.LinkedList;

import nop.gpx.track.Point;
import nop.gpx.track.Segment;

/**
 * Keeps the points of a segment as they were before each change, for a limited number of steps.
 */
public class Undo {

    private final int steps;
    private final LinkedList<Step> saves = new LinkedList<>();

    private static class Step {
        final Segment segment;
        final ArrayList<Point> points = new ArrayList<>();
        final int[] range;

        Step(Segment segment, int[] rows) {
            this.segment = segment;
            segment.getPoints().forEach(point -> points.add(point.clone()));
            range = new int[] { rows[0], rows[rows.length - 1] };
        }
    }

    public Undo(int steps) {
        this.steps = steps;
    }

    /** Remembers the segment's points before a change of the given rows. */
    public void save(Segment segment, int[] rows) {
        if (steps <= 0)
            return;
        saves.addLast(new Step(segment, rows));
        while (saves.size() > steps)
            saves.removeFirst();
    }

    /**
     * Puts the segment's points back as they were at the last save.
     *
     * @return first and last row of that save.
     */
    public int[] restore(Segment segment) {
        Step step = saves.removeLast();
        step.segment.setPoints(step.points);
        step.segment.recalculate();
        return step.range;
    }

    public boolean isEmpty() {
        return saves.isEmpty();
    }

    public void clear() {
        saves.clear();
    }
}
