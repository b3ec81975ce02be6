/*
 * Stores one track position with time, elevation and an optional name, plus per-step stats that
 * calculateDistanceFrom fills in against the preceding point: distance, ascent, elapsed seconds,
 * speed in km/h, and the speed range and error flag chosen by the current profile. The running
 * total distance is set from outside and feeds the label that toggleMarked creates; a non-null
 * name is what marks a point. Cloning is shallow, so a clone shares the GeoPosition and Color
 * objects with its source.
 */
package nop.gpx.track;

import java.awt.Color;

import nop.NopUtil;
import nop.gpx.gui.Units;
import nop.gpx.stats.DistanceCalc;
import nop.gpx.stats.Profiler;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * Represents one trackpoint of a {@link Segment}. Additionally to the normal
 * GPX info, some stats are stored. Some apply upon the previous point (ascend,
 * deltaT etc.), others (like totalDistance) are the consolidation of all points
 * up to this one.
 */
public class Point implements Cloneable {

    private GeoPosition pos; // lat, lon; -90 <= lat <= +90; -180 <= lon <= 180
    private long time; // as time since 1970 in msec.
    private double elevation;
    private String name;

    private double distance;
    private double ascend;
    private double deltaT;
    private double speed;
    private int speedRange;

    private int bend;
    private boolean error;
    private Color color;
    private double totalDistance;

    public Point(double lat, double lon, long time, double ele, String name) {
        pos = new GeoPosition(lat, lon);
        this.time = time;
        elevation = ele;
        this.name = name;
    }

    /** Copies time and elevation of the given point, but not its name. */
    public Point(double lat, double lon, Point src) {
        // The name stays null, so the new point is unmarked, and every stat stays zero until
        // calculateDistanceFrom or the setters run.
        pos = new GeoPosition(lat, lon);
        this.time = src.time;
        this.elevation = src.elevation;
    }

    @Override
    public Point clone() {
        try {
            // The class implements Cloneable, so the catch branch and its null result are reached
            // only if super.clone fails.
            return (Point) super.clone();
        } catch(CloneNotSupportedException cnse) { cnse.printStackTrace(); return null; }
    }

    public GeoPosition getPosition() {
        return pos;
    }

    public void setPosition(GeoPosition pos) {
        this.pos = pos;
    }

    public long getTime() {
        return time;
    }

    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public double getDistance() {
        return distance;
    }

    public double getAscend() {
        return ascend;
    }

    public double getDeltaT() {
        return deltaT;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public int getSpeedRange() {
        return speedRange;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void calculateDistanceFrom(Point last) {
        // Ascent is signed, so a descent gives a negative value, and the same value goes into the
        // distance calculation.
        ascend = elevation - last.elevation;
        distance = DistanceCalc.calcDist(last.pos.getLatitude(), last.pos.getLongitude(), pos.getLatitude(),
            pos.getLongitude(), ascend);
        // The millisecond difference is divided as a long, so it is cut to whole seconds before it
        // becomes a double: 2500 ms gives 2.0.
        deltaT = (time - last.time) / 1000;
        // With no timestamps, or a repeated one, deltaT is not positive. Speed then keeps its
        // earlier value, the range falls to 0 and the error flag is left as it was.
        if (deltaT > 0) {
            // Converts metres per second to km/h: 50 m over 10 s is 5 m/s, and 5 × 3.6 gives 18
            // km/h.
            speed = distance / deltaT * 3.6;
            speedRange = Profiler.currentProfile.findRange(speed);
            error = Profiler.currentProfile.isError(speedRange);
        } else
            speedRange = 0;
    }

    public void setError(boolean set) {
        error = set;
    }

    public boolean isError() {
        return error;
    }

    public void setBend(int bend) {
        this.bend = bend;
    }

    public int getBend() {
        return bend;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMarked() {
        return name != null;
    }

    public void toggleMarked() {
        // Marking creates a label from the running total. Unmarking clears the name, including a
        // name that came from the GPX file.
        if (name == null) {
            String unit = Units.getDistanceUnit();
            // In km the total in metres is rounded to the nearest 50 m: 1234 / 50 = 24.68, which
            // rounds to 25, and 25 / 20 gives "1.25 km". Other units use the shared distance
            // formatter with two decimals.
            if (unit.equals("km"))
                name = String.format("%.2f km", Math.round(getTotalDistance() / 50.0) / 20.);
            else
                name = Units.formatDistance(getTotalDistance(), 2, true);
        } else
            name = null;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public String toString() {
        // Shows only the step values (metres, seconds, km/h) and the range index, not the position
        // or time.
        return NopUtil.formatDouble(distance, 1) + "m " + deltaT + "s " + NopUtil.formatDouble(speed, 2) + "km/h "
                + speedRange;
    }

}
