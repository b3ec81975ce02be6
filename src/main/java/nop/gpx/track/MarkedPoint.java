/*
 * Holds a named map position with its time in epoch milliseconds and its elevation, plus a flag
 * for whether it lies in the current scope; getPoint builds a new track Point from the same
 * values, keeping the name so the point counts as marked.
 */
package nop.gpx.track;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * A place - with name and position - on a track, which comes from a waypoint
 * GPX-file entry.
 *
 */
public class MarkedPoint {

    private String name;
    private GeoPosition pos;
    private long time;
    private double elevation;
    private boolean inCurrentScope;

    public MarkedPoint(String name, double lat, double lon, long time, double ele) {
        this.name = name;
        this.pos = new GeoPosition(lat, lon);
        this.time = time;
        this.elevation = ele;
    }

    public GeoPosition getPosition() {
        return pos;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    public double getElevation() {
        return elevation;
    }

    public boolean isInCurrentScope() {
        return inCurrentScope;
    }

    public void setInCurrentScope(boolean inCurrentScope) {
        this.inCurrentScope = inCurrentScope;
    }

    public Point getPoint() {
        return new Point(pos.getLatitude(), pos.getLongitude(), time, elevation, name);
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Zero counts as no time, because the track parser stores 0 for a waypoint without a
     * timestamp.
     */
    public boolean hasTime() {
        return time > 0;
    }

}
