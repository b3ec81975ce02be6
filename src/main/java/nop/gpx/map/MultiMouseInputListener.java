/*
 * Handles left-button mouse input on the map. A press records the start point. It also decides
 * whether a later drag moves the selection or pans the map: the drag moves the selection only if
 * the press lies within TOLERANCE pixels of a selected point. Movement shorter than TOLERANCE
 * counts as a click, so the release selects the waypoint under the pointer. Moving the selection
 * shows a pixel offset during the drag and passes the geographic difference to the controller on
 * release.
 */
package nop.gpx.map;

import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import nop.gpx.Controller;
import nop.gpx.track.MarkedPoint;
import nop.gpx.track.Point;
import nop.gpx.track.Track;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.viewer.GeoPosition;

/**
 * Linke Maustaste: Ziehen verschiebt die Karte oder, auf einer editierbaren Auswahl begonnen, die
 * Auswahl; ein Klick auf einen Wegpunkt wählt diesen aus.
 */
public class MultiMouseInputListener extends MouseInputAdapter
{
    /** Abstand in Pixeln, ab dem eine Bewegung als Ziehen gilt bzw. ein Punkt getroffen ist. */
    private static final int TOLERANCE = 4;
    private final MapViewer viewer;
    private final JXMapViewer map;
    /**
     * Press position, null when no left-button gesture is in progress; prev is the last position
     * used for panning.
     */
    private java.awt.Point start;
    private java.awt.Point prev;
    /**
     * dragged stays true from the first movement past TOLERANCE until the next press, and
     * moveSelection is fixed at press time.
     */
    private boolean dragged;
    private boolean moveSelection;

    public MultiMouseInputListener(MapViewer viewer)
    {
        this.viewer = viewer;
        this.map = viewer.getMap();
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        if (!SwingUtilities.isLeftMouseButton(e))
        {
            return;
        }
        start = prev = e.getPoint();
        dragged = false;
        moveSelection = viewer.hasSelection() && isOnSelection(start);
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        java.awt.Point p = e.getPoint();
        // Movement within TOLERANCE of the start is ignored: going from (100,100) to (102,101) is
        // about 2.2 pixels, while (103,103) is about 4.2 and starts the drag.
        if (start == null || !SwingUtilities.isLeftMouseButton(e)
            || !dragged && start.distance(p) < TOLERANCE)
        {
            return;
        }
        dragged = true;
        if (moveSelection)
        {
            // Measured from the press point rather than the previous event, so the offset covers
            // the whole drag.
            viewer.setSelectionOffset(p.x - start.x, p.y - start.y);
        }
        else // Karte verschieben wie PanMouseInputListener
        {
            Point2D center = map.getCenter();
            // Pixel height of the whole map at this zoom, used to cap the centre's y coordinate.
            double maxY = map.getTileFactory().getMapSize(map.getZoom()).getHeight()
                * map.getTileFactory().getTileSize(map.getZoom());
            // The centre moves against the pointer: dragging from x 100 to 110 with centre x 5000
            // gives 4990, so the map follows the mouse.
            map.setCenter(new Point2D.Double(center.getX() + prev.x - p.x,
                Math.min(center.getY() + prev.y - p.y, maxY)));
            prev = p;
        }
        map.repaint();
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (start == null || !SwingUtilities.isLeftMouseButton(e))
        {
            return;
        }
        if (!dragged)
        {
            selectWaypoint(start);
        }
        else if (moveSelection)
        {
            viewer.setSelectionOffset(0, 0);
            // The offset is cleared first, then the move is passed on as the latitude and
            // longitude difference between the press and release points.
            GeoPosition from = map.convertPointToGeoPosition(start);
            GeoPosition to = map.convertPointToGeoPosition(e.getPoint());
            viewer.getController().movePoints(to.getLatitude() - from.getLatitude(),
                to.getLongitude() - from.getLongitude());
        }
        // With start cleared, further drag and release events are ignored until the next left
        // press.
        start = prev = null;
    }

    private boolean isOnSelection(java.awt.Point p)
    {
        ArrayList<Point> selection = viewer.getController().getSelection();
        if (selection != null)
        {
            for (Point point : selection)
            {
                if (map.convertGeoPositionToPoint(point.getPosition()).distance(p) <= TOLERANCE)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Wählt den Wegpunkt unter dem Mauszeiger aus (nur anzeigen, nicht editierbar).
     */
    private void selectWaypoint(java.awt.Point p)
    {
        Controller control = viewer.getController();
        Track track = control.getTrack();
        if (track == null)
        {
            return;
        }
        for (MarkedPoint waypoint : track.getWaypoints())
        {
            // The first waypoint in list order within the marker radius plus 2 pixels is selected,
            // and a miss leaves the selection unchanged.
            if (map.convertGeoPositionToPoint(waypoint.getPosition())
                .distance(p) <= MarkedPointPainter.RADIUS + 2)
            {
                ArrayList<Point> selection = new ArrayList<>();
                selection.add(waypoint.getPoint());
                HashSet<GeoPosition> positions = new HashSet<>();
                positions.add(waypoint.getPosition());
                control.setSelection(selection, false);
                control.focusSelection(positions);
                return;
            }
        }
    }
}
