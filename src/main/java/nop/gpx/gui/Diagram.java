/*
 * Draws an elevation profile of the segments passed to show, laid end to end along the x axis by
 * distance, and turns a click into a point pick. paintComponent first scans all points for the
 * elevation range. It then maps each point's distance to x and its elevation to y, fills the area
 * under each piece and outlines it. The set from setSelection is checked point by point to draw
 * magenta dots, and clicks reach the controller only while exactly one segment is shown.
 */
package nop.gpx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nop.gpx.Controller;
import nop.gpx.stats.Profiler;
import nop.gpx.track.Point;
import nop.gpx.track.Segment;
import nop.gui.TranslatingPanel;

/**
 * Elevation over distance of the shown segments, coloured by speed range while speeds are shown,
 * with the selected points marked. A click picks the point at that distance in the editor.
 */
@SuppressWarnings("serial")
public final class Diagram extends TranslatingPanel {

    /**
     * Margins in pixels around the plot area, leaving room for the elevation labels on the left
     * and the distance labels below.
     */
    private static final int LEFT = 60, RIGHT = 15, TOP = 15, BOTTOM = 25;

    private final Controller control;
    private List<Segment> segments = new ArrayList<>();
    private Set<Point> selection = new HashSet<>();

    public Diagram(Controller control) {
        super(new BorderLayout());
        this.control = control;
        setBackground(Color.white);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Maps the click back from pixels to metres. With a width of 575 the plot is 500
                // pixels wide, so a click at x 310 on a 20000 m segment picks 250 / 500 × 20000 =
                // 10000 m. The width check avoids dividing by zero.
                if (segments.size() == 1 && getWidth() > LEFT + RIGHT)
                    control.pickPointAt((e.getX() - LEFT) * getTotalDistance() / (getWidth() - LEFT - RIGHT));
            }
        });
    }

    /** Shows these segments one after the other. */
    public void show(List<Segment> segments) {
        this.segments = segments;
        repaint();
    }

    /** Marks these points; null marks none. */
    public void setSelection(List<Point> points) {
        // Copied into a HashSet, so the per-point contains check in paintComponent is fast and
        // later changes to the caller's list do not affect it.
        selection = points == null ? new HashSet<>() : new HashSet<>(points);
        repaint();
    }

    private double getTotalDistance() {
        double total = 0;
        for (Segment segment : segments)
            total += segment.getLength();
        return total;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // Starts at opposite extremes, so the first point sets both bounds.
        double bottom = Double.MAX_VALUE, top = -Double.MAX_VALUE;
        for (Segment segment : segments)
            for (Point point : segment.getPoints()) {
                bottom = Math.min(bottom, point.getElevation());
                top = Math.max(top, point.getElevation());
            }
        double total = getTotalDistance();
        int width = getWidth() - LEFT - RIGHT, height = getHeight() - TOP - BOTTOM;
        // With no segments the total is 0, and nothing beyond the background is drawn; the same
        // happens when the panel is smaller than its margins.
        if (total <= 0 || width <= 0 || height <= 0)
            return;
        // Forces a range of at least 10 m, so a flat profile does not divide by zero: bottom 200
        // and top 203 become a top of 210.
        top = Math.max(top, bottom + 10);
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(Color.gray);
        g.drawRect(LEFT, TOP, width, height);
        g.drawString(Units.formatElevation(top), 5, TOP + 10);
        g.drawString(Units.formatElevation(bottom), 5, TOP + height);
        g.drawString(Units.formatDistance(total), LEFT + width - 60, TOP + height + 18);
        // The zero label at the left edge is shown without decimals.
        g.drawString(Units.formatDistance(0, 0, true), LEFT, TOP + height + 18);
        boolean showSpeed = control.isShowSpeed();
        double offset = 0;
        for (Segment segment : segments) {
            int lastX = -1, lastY = 0;
            for (Point point : segment.getPoints()) {
                // offset holds the length of the segments already drawn, so the second segment
                // starts where the first ended.
                int x = LEFT + (int) ((offset + point.getTotalDistance()) / total * width);
                int y = TOP + height - (int) ((point.getElevation() - bottom) / (top - bottom) * height);
                if (lastX >= 0) {
                    // Each piece takes the speed range colour of its end point.
                    g.setColor(showSpeed ? Profiler.currentProfile.getColor(point.getSpeedRange()) : new Color(0x80b0ff));
                    // The quad reaches down to the base line, which fills the area under this
                    // piece.
                    g.fillPolygon(new int[] { lastX, x, x, lastX }, new int[] { lastY, y, TOP + height, TOP + height }, 4);
                    g.setColor(Color.darkGray);
                    g.drawLine(lastX, lastY, x, y);
                }
                if (selection.contains(point)) {
                    g.setColor(Color.magenta);
                    g.fillOval(x - 3, y - 3, 7, 7);
                }
                lastX = x;
                lastY = y;
            }
            offset += segment.getLength();
        }
    }
}
