package nop.gpx.stats;

import java.util.ArrayList;

import nop.gpx.track.Point;
import nop.gpx.track.Segment;
import nop.gpx.track.Track;

/**
 * Sums up the points of a track or segment: times, distance, speeds per speed range of the
 * current profile, and elevations.
 */
public class Statistics {

    private final SpeedProfile profile = Profiler.currentProfile;
    private int pointCount;
    private int segmentCount;
    private long startTime;
    private long endTime;
    private long duration;
    private double distance;
    private double maxSpeed;
    private final long[] speedTime = new long[profile.size()];
    private final double[] speedDistance = new double[profile.size()];
    private double ascend;
    private double descend;
    private double top = -Double.MAX_VALUE;
    private double bottom = Double.MAX_VALUE;

    public void collect(Track track) {
        track.getSegments().forEach(this::collect);
    }

    public void collect(Segment segment) {
        ArrayList<Point> points = segment.getPoints();
        if (points.isEmpty())
            return;
        segmentCount++;
        pointCount += points.size();
        if (segment.hasTime()) {
            if (startTime == 0)
                startTime = segment.getStartTime();
            endTime = segment.getEndTime();
            duration += segment.getEndTime() - segment.getStartTime();
        }
        for (Point point : points) {
            distance += point.getDistance();
            int range = point.getSpeedRange();
            if (point.getDeltaT() > 0) {
                speedTime[range] += (long) point.getDeltaT() * 1000;
                speedDistance[range] += point.getDistance();
                maxSpeed = Math.max(maxSpeed, point.getSpeed());
            }
            if (point.getAscend() > 0)
                ascend += point.getAscend();
            else
                descend -= point.getAscend();
            top = Math.max(top, point.getElevation());
            bottom = Math.min(bottom, point.getElevation());
        }
    }

    public int getPointCount() {
        return pointCount;
    }

    public int getSegmentCount() {
        return segmentCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /** Recorded time of all segments in ms, the gaps between them left out. */
    public long getDuration() {
        return duration;
    }

    /** Metres. */
    public double getDistance() {
        return distance;
    }

    /** km/h over the whole duration. */
    public double getSpeedTotal() {
        return duration > 0 ? distance / duration * 3600 : 0;
    }

    /** km/h over the time in motion: every range but the pause (first) and the error (last). */
    public double getSpeedMoving() {
        long time = 0;
        double way = 0;
        for (int i = 1; i < speedTime.length - 1; i++) {
            time += speedTime[i];
            way += speedDistance[i];
        }
        return time > 0 ? way / time * 3600 : 0;
    }

    /** km/h, capped at the bound of the highest range that is no error. */
    public double getMaxSpeed() {
        return profile.limitSpeed(maxSpeed);
    }

    /** ms per speed range. */
    public long[] getSpeedTime() {
        return speedTime;
    }

    /** Metres per speed range. */
    public double[] getSpeedDistance() {
        return speedDistance;
    }

    public double getAscend() {
        return ascend;
    }

    public double getDescend() {
        return descend;
    }

    public double getTop() {
        return pointCount > 0 ? top : 0;
    }

    public double getBottom() {
        return pointCount > 0 ? bottom : 0;
    }
}
