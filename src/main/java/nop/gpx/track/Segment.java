/*
 * Holds the ordered points of one track segment with its name, colour and error count. The map
 * line from getMarker is created once and shares the point list. setPoints and setColor pass
 * changes on to it. recalculate derives per-point distances and running totals, which getLength
 * reads. detectErrors classifies points with the profile current at call time. The editing methods
 * address points by row index.
 */
package nop.gpx.track;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import nop.gpx.dem.ElevationFitter;
import nop.gpx.map.MapSegment;
import nop.gpx.stats.Profiler;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * One segment of a {@link Track}: its points, name and colour.
 */
public class Segment {

    private final Track track;
    /**
     * Handed out by reference through getPoints and to the marker, so changes made through either
     * are seen here.
     */
    private ArrayList<Point> points = new ArrayList<>();
    private String name;
    private Color color;
    /**
     * Holds the count from the last detectErrors call only.
     */
    private int errors;
    /**
     * Null until getMarker is first called; setPoints and setColor only update it once it exists.
     */
    private MapSegment marker;

    public Segment(Track track) {
        this.track = track;
    }

    public void add(Point point) {
        points.add(point);
    }

    public void addAll(Collection<Point> newPoints) {
        points.addAll(newPoints);
    }

    public int size() {
        return points.size();
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    public void setPoints(ArrayList<Point> points) {
        this.points = points;
        if (marker != null)
            marker.setPoints(points);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** Appends the counter to the segment number: "#3  ..." becomes "#3.1  ...". */
    public void insertNameCounter(String counter) {
        // name must be set: "#3  Morning" with ".1" gives "#3.1  Morning", and a name without a
        // space such as "#3" gives "#3.1".
        int pos = name.indexOf(' ');
        name = pos < 0 ? name + counter : name.substring(0, pos) + counter + name.substring(pos);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        if (marker != null)
            marker.setColor(color);
    }

    /** Distances, speeds and running total distance of every point from its predecessor. */
    public void recalculate() {
        double total = 0;
        Point last = null;
        for (Point point : points) {
            // The first point has no predecessor, so it is measured against itself and its speed
            // is set to 0.
            point.calculateDistanceFrom(last == null ? point : last);
            if (last == null)
                point.setSpeed(0);
            total += point.getDistance();
            // getLength reads this total from the last point, so it is current only after
            // recalculate.
            point.setTotalDistance(total);
            last = point;
        }
    }

    public long getStartTime() {
        return points.isEmpty() ? 0 : points.get(0).getTime();
    }

    public long getEndTime() {
        return points.isEmpty() ? 0 : points.get(points.size() - 1).getTime();
    }

    /** Distance from the first to the last point, 0 for an empty segment. */
    public double getLength() {
        return points.isEmpty() ? 0 : points.get(points.size() - 1).getTotalDistance();
    }

    public boolean hasTime() {
        // A first point with time 0 makes the whole segment count as untimed.
        return getStartTime() > 0;
    }

    public boolean isInSegment(long time) {
        return hasTime() && time >= getStartTime() && time <= getEndTime();
    }

    /** Flags each point in the current profile's error range and counts them. */
    public void detectErrors() {
        errors = 0;
        for (Point point : points) {
            // Uses the static current profile, so the result changes when another profile is
            // chosen.
            boolean error = Profiler.currentProfile.isError(point.getSpeedRange());
            point.setError(error);
            if (error)
                errors++;
        }
    }

    public int getErrors() {
        return errors;
    }

    /** Removes the contiguous rows from the first to the last given row. */
    public void remove(int[] rows) {
        // Everything from the first to the last given row is removed; with rows {4,5,6} this is
        // subList(4,7). Distances are not recalculated here.
        points.subList(rows[0], rows[rows.length - 1] + 1).clear();
    }

    public void mark(int row) {
        points.get(row).toggleMarked();
    }

    public void setPoint(int row, Point point) {
        points.set(row, point);
        // The whole segment is recalculated because the following point's distance depends on the
        // replaced one.
        recalculate();
    }

    public void move(int[] rows, double deltaLat, double deltaLon) {
        for (int row : rows) {
            Point point = points.get(row);
            GeoPosition pos = point.getPosition();
            // Shifts by degrees; distances stay as they were until recalculate runs.
            point.setPosition(new GeoPosition(pos.getLatitude() + deltaLat, pos.getLongitude() + deltaLon));
        }
    }

    public void fitToMapElevation(ElevationFitter fitter) {
        fitter.fit(points);
    }

    /** The line of this segment on the map. */
    public MapSegment getMarker() {
        // Created with the current list instance and colour.
        if (marker == null)
            marker = new MapSegment(points, color);
        return marker;
    }

    @Override
    public String toString() {
        return name;
    }
}
