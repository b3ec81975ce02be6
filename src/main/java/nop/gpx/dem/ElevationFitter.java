package nop.gpx.dem;

import java.util.List;

import nop.gpx.track.Point;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * Replaces the elevations of points by those of the DEM, smoothed over a distance.
 */
public class ElevationFitter {

    private final int filterRange;
    private int missing;

    /** @param filterRange metres of track over which the DEM elevations are smoothed */
    public ElevationFitter(int filterRange) {
        this.filterRange = filterRange;
    }

    /** Points without DEM data keep their elevation and are counted as missing. */
    public void fit(List<Point> points) {
        int before = missing;
        for (Point point : points) {
            GeoPosition pos = point.getPosition();
            double elevation = DemTile.getElevation(pos.getLatitude(), pos.getLongitude());
            if (Double.isNaN(elevation))
                missing++;
            else
                point.setElevation(elevation);
        }
        if (missing - before < points.size()) // without any DEM data the points stay as they were
            smooth(points, filterRange);
    }

    public int getMissing() {
        return missing;
    }

    /**
     * Each elevation becomes the mean of the elevations of the points within range/2 metres before
     * and after it (by total distance); range <= 0 leaves them.
     */
    public static void smooth(List<Point> points, double range) {
        if (range <= 0)
            return;
        int n = points.size();
        double[] elevations = new double[n];
        for (int i = 0; i < n; i++)
            elevations[i] = points.get(i).getElevation();
        int first = 0, end = 0; // the window is [first, end)
        double sum = 0;
        for (int i = 0; i < n; i++) {
            double distance = points.get(i).getTotalDistance();
            for (; end < n && points.get(end).getTotalDistance() <= distance + range / 2; end++)
                sum += elevations[end];
            for (; points.get(first).getTotalDistance() < distance - range / 2; first++)
                sum -= elevations[first];
            points.get(i).setElevation(sum / (end - first));
        }
    }
}
