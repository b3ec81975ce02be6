/*
 * Draws the selected points as magenta dots joined by thin lines, without the speed colouring or
 * the selected-state stroke of the base class. The offset set during a drag shifts the whole
 * drawing in pixels without changing the points' positions.
 */
package nop.gpx.map;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import nop.gpx.track.Point;

import org.jxmapviewer.JXMapViewer;

/**
 * The selected points, drawn as dots on a line; shifted by an offset while they are dragged.
 */
public class MapSelection extends MapSegment {

    private int offsetX, offsetY;

    public MapSelection(ArrayList<Point> points) {
        super(points, Color.magenta);
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    @Override
    public void paint(Graphics2D g, JXMapViewer map, boolean showSpeed) {
        // The translation is applied to the caller's graphics and undone at the end, so anything
        // painted afterwards is not shifted.
        g.translate(offsetX, offsetY);
        g.setStroke(new BasicStroke(2));
        g.setColor(color);
        Point2D last = null;
        for (Point point : points) {
            Point2D pixel = map.getTileFactory().geoToPixel(point.getPosition(), map.getZoom());
            // A 9-pixel dot centred on the point.
            g.fillOval((int) pixel.getX() - 4, (int) pixel.getY() - 4, 9, 9);
            if (last != null)
                g.drawLine((int) last.getX(), (int) last.getY(), (int) pixel.getX(), (int) pixel.getY());
            last = pixel;
        }
        g.translate(-offsetX, -offsetY);
    }
}
