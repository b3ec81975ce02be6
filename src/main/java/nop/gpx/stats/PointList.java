package nop.gpx.stats;

import java.util.ArrayList;

import nop.gpx.track.Point;

/**
 * The list of points that {@link DouglasPeucker} works on.
 */
public class PointList {

    private ArrayList<Point> points;

    public PointList(ArrayList<Point> points) {
        this.points = points;
    }

    public ArrayList<Point> getPoints() {
        return points;
    }

    void setPoints(ArrayList<Point> points) {
        this.points = points;
    }
}
