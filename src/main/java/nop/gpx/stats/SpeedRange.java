/*
 * A run of consecutive track points in one speed range, or with sum set, a total over all runs of
 * one range index. Points are added first, then calculate derives the start and end time, the
 * duration, the distance and the average speed in km/h. merge appends a following run's points and
 * totals, and accumulate adds only distance and duration to a sum entry.
 */
package nop.gpx.stats;

import java.util.ArrayList;

import nop.gpx.track.Point;

public class SpeedRange
{
    private int range;
    private ArrayList<Point> points = new ArrayList<>();
    /**
     * The extreme start values let the first point's time replace both; when there are no points
     * they stay unchanged.
     */
    private long startTime = Long.MAX_VALUE;
    private long endTime = 0;
    private long duration = 0;
    private double distance = 0; // meter
    private double speed; // km/h
    private boolean sum; // Summe über alle Bereiche gleicher Art

    public SpeedRange(int speedRange, boolean sum)
    {
        range = speedRange;
        this.sum = sum;
    }

    public SpeedRange(int speedRange) // Normal
    {
        this(speedRange, false);
    }

    public int getRange()
    {
        return range;
    }

    public void add(ArrayList<Point> buffer)
    {
        points.addAll(buffer);
    }

    public void calculate()
    {
        points.forEach(point ->
        {
            long time = point.getTime();
            startTime = Math.min(time, startTime);
            endTime = Math.max(time, endTime);
            // The duration is the sum of the points' deltaT values, not endTime minus startTime.
            duration += point.getDeltaT();
            distance += point.getDistance();
        });
        // For example, 1000 m over 300 gives 3.33 m/s × 3.6 = 12 km/h; a duration of zero makes
        // the double division yield Infinity or NaN.
        speed = distance / duration * 3.6;  // m/s -> km/h
    }

    public double getDistance()
    {
        return distance;
    }

    public long getDuration()
    {
        return duration;
    }

    public double getSpeed()
    {
        return speed;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    public ArrayList<Point> getPoints()
    {
        return points;
    }

    public boolean isSum()
    {
        return sum;
    }

    public void setRange(int range)
    {
        this.range = range;
    }

    public void merge(SpeedRange range)
    {
        // Assumes the given run directly follows this one, so it keeps its own startTime and takes
        // the other run's endTime.
        points.addAll(range.points);
        distance += range.distance;
        duration += range.duration;
        endTime = range.endTime;
        speed = distance / duration * 3.6;  // m/s -> km/h
    }

    @Override
    public String toString()
    {
        return "Range " + range + " [" + points.size() + "] " + (sum ? "Sum" : "");
    }

    /**
     * Nur für Summenbereich
     *
     * @param range
     */
    public void accumulate(SpeedRange range)
    {
        // Points and times are not copied, since a sum entry needs only totals.
        distance += range.distance;
        duration += range.duration;
        speed = distance / duration * 3.6;  // m/s -> km/h
    }

}
