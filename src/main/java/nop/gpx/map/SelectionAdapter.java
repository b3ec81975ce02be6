package nop.gpx.map;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.jxmapviewer.JXMapViewer;

/**
 * Zieht mit der rechten Maustaste ein Auswahlrechteck auf und meldet dessen Ecken an den
 * MapViewer.
 */
public class SelectionAdapter extends MouseAdapter
{
    private final MapViewer viewer;
    private final JXMapViewer map;
    private Point start;
    private Point end;

    public SelectionAdapter(MapViewer viewer, JXMapViewer map)
    {
        this.viewer = viewer;
        this.map = map;
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        if (SwingUtilities.isRightMouseButton(e))
        {
            start = end = e.getPoint();
        }
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
        if (start != null)
        {
            end = e.getPoint();
            map.repaint();
        }
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if (start == null || !SwingUtilities.isRightMouseButton(e))
        {
            return;
        }
        // ein Klick ohne Ziehen wählt nichts aus
        if (!start.equals(e.getPoint()))
        {
            viewer.selectBox(map.convertPointToGeoPosition(start),
                map.convertPointToGeoPosition(e.getPoint()));
        }
        start = end = null;
        map.repaint();
    }

    /**
     * @return das Rechteck in Pixeln der Kartenansicht während des Aufziehens, sonst null
     */
    public Rectangle getRectangle()
    {
        if (start == null)
        {
            return null;
        }
        Rectangle box = new Rectangle(start);
        box.add(end);
        return box;
    }
}
