package nop.gpx.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nop.gpx.stats.Profiler;
import nop.gpx.track.Point;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.viewer.GeoPosition;

/**
 * A line on the map through its points, in its colour; selected lines are drawn stronger.
 */
public class MapSegment {

    protected List<Point> points;
    protected Color color;
    protected boolean selected = true;

    public MapSegment(List<Point> points, Color color) {
        this.points = points;
        this.color = color;
    }

    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /** The south-west and north-east corners of the line, or its only position. */
    public Set<GeoPosition> getBounds() {
        double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
        for (Point point : points) {
            GeoPosition pos = point.getPosition();
            minLat = Math.min(minLat, pos.getLatitude());
            maxLat = Math.max(maxLat, pos.getLatitude());
            minLon = Math.min(minLon, pos.getLongitude());
            maxLon = Math.max(maxLon, pos.getLongitude());
        }
        Set<GeoPosition> bounds = new HashSet<>();
        if (!points.isEmpty()) {
            bounds.add(new GeoPosition(minLat, minLon));
            bounds.add(new GeoPosition(maxLat, maxLon));
        }
        return bounds;
    }

    /**
     * Draws the line in world pixel coordinates of the map's zoom.
     *
     * @param showSpeed each piece in the colour of its end point's speed range.
     */
    public void paint(Graphics2D g, JXMapViewer map, boolean showSpeed) {
        g.setStroke(new BasicStroke(selected ? 4 : 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        Color lineColor = selected ? color : new Color(color.getRed(), color.getGreen(), color.getBlue(), 110);
        Point2D last = null;
        for (Point point : points) {
            Point2D pixel = map.getTileFactory().geoToPixel(point.getPosition(), map.getZoom());
            if (last != null) {
                g.setColor(showSpeed ? Profiler.currentProfile.getColor(point.getSpeedRange()) : lineColor);
                g.drawLine((int) last.getX(), (int) last.getY(), (int) pixel.getX(), (int) pixel.getY());
            }
            last = pixel;
        }
    }
}
