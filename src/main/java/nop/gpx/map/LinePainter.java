/*
 * Holds the lines shown on the map and paints them as a map overlay; every change to the list
 * repaints the viewer. paint works in world pixel coordinates by shifting a copy of the graphics
 * by the viewport origin. It reads once whether speeds are shown, then lets each MapSegment draw
 * itself, unselected ones before selected ones.
 */
package nop.gpx.map;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.painter.Painter;
import org.jxmapviewer.viewer.GeoPosition;

/**
 * Draws lines on the map; with speeds shown, each piece in its speed range's colour.
 */
public class LinePainter implements Painter<JXMapViewer> {

    private final MapViewer viewer;
    private final List<MapSegment> lines = new ArrayList<>();

    public LinePainter(MapViewer viewer) {
        this.viewer = viewer;
    }

    public void add(MapSegment line) {
        lines.add(line);
        viewer.repaint();
    }

    public void remove(MapSegment line) {
        lines.remove(line);
        viewer.repaint();
    }

    public void clear() {
        lines.clear();
        viewer.repaint();
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    /**
     * The union of each line's corner positions, used to fit the map view; duplicate corners
     * collapse in the set.
     */
    public Set<GeoPosition> getBounds() {
        Set<GeoPosition> bounds = new HashSet<>();
        lines.forEach(line -> bounds.addAll(line.getBounds()));
        return bounds;
    }

    public void setSelectedAll(boolean selected) {
        lines.forEach(line -> line.setSelected(selected));
        viewer.repaint();
    }

    @Override
    public void paint(Graphics2D g, JXMapViewer map, int width, int height) {
        // Works on a copy, so the translation and rendering hints do not carry over to other
        // painters; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        Rectangle view = map.getViewportBounds();
        // Lines are drawn in world pixels of the current zoom, so shifting by the viewport origin
        // places them on screen.
        g2.translate(-view.x, -view.y);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        boolean showSpeed = viewer.getController().isShowSpeed();
        // unselected lines first, so that the selected ones lie on top
        for (MapSegment line : lines)
            if (!line.isSelected())
                line.paint(g2, map, showSpeed);
        for (MapSegment line : lines)
            if (line.isSelected())
                line.paint(g2, map, showSpeed);
        g2.dispose();
    }
}
