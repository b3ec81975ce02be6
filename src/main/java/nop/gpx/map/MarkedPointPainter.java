/*
 * Map overlay that keeps a list of waypoints and paints each as a yellow disc with a black outline
 * and its name to the right. Adding or clearing repaints the viewer, and getBounds returns their
 * positions for fitting the view. Like the line painter, it paints in world pixel coordinates by
 * shifting a copy of the graphics by the viewport origin.
 */
package nop.gpx.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nop.gpx.track.MarkedPoint;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.painter.Painter;
import org.jxmapviewer.viewer.GeoPosition;

/**
 * Draws the waypoints as markers with their names.
 */
public class MarkedPointPainter implements Painter<JXMapViewer> {

    /** Radius of a marker in pixels. */
    public static final int RADIUS = 6;

    private final MapViewer viewer;
    private final List<MarkedPoint> points = new ArrayList<>();

    public MarkedPointPainter(MapViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Appends, so points from several calls accumulate until clear; a waypoint added twice is
     * drawn twice.
     */
    public void add(List<MarkedPoint> waypoints) {
        points.addAll(waypoints);
        viewer.repaint();
    }

    public void clear() {
        points.clear();
        viewer.repaint();
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    public Set<GeoPosition> getBounds() {
        Set<GeoPosition> bounds = new HashSet<>();
        points.forEach(point -> bounds.add(point.getPosition()));
        return bounds;
    }

    @Override
    public void paint(Graphics2D g, JXMapViewer map, int width, int height) {
        // Works on a copy, so the translation and antialiasing do not reach other painters.
        Graphics2D g2 = (Graphics2D) g.create();
        Rectangle view = map.getViewportBounds();
        g2.translate(-view.x, -view.y);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (MarkedPoint point : points) {
            Point2D pixel = map.getTileFactory().geoToPixel(point.getPosition(), map.getZoom());
            int x = (int) pixel.getX(), y = (int) pixel.getY();
            g2.setColor(Color.yellow);
            // A circle with a diameter of 2 × RADIUS = 12 pixels, centred on the point.
            g2.fillOval(x - RADIUS, y - RADIUS, 2 * RADIUS, 2 * RADIUS);
            g2.setColor(Color.black);
            g2.drawOval(x - RADIUS, y - RADIUS, 2 * RADIUS, 2 * RADIUS);
            // The name starts 2 pixels right of the marker, with its baseline 4 pixels below the
            // centre so the text sits roughly level with the marker.
            g2.drawString(point.getName(), x + RADIUS + 2, y + 4);
        }
        g2.dispose();
    }
}
