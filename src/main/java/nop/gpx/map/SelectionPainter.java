/*
 * Paints the rectangle from the SelectionAdapter on each repaint, and nothing while the adapter
 * returns null. The translucent fill (alpha 40) is drawn first and the stronger border (alpha 160)
 * on top of it.
 */
package nop.gpx.map;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.painter.Painter;

/**
 * Zeichnet das Auswahlrechteck, solange es aufgezogen wird.
 */
public class SelectionPainter implements Painter<JXMapViewer>
{
    private static final Color FILL = new Color(0, 0, 255, 40);
    private static final Color BORDER = new Color(0, 0, 255, 160);
    private final SelectionAdapter adapter;

    public SelectionPainter(SelectionAdapter adapter)
    {
        this.adapter = adapter;
    }

    @Override
    public void paint(Graphics2D g, JXMapViewer map, int width, int height)
    {
        Rectangle box = adapter.getRectangle();
        if (box != null)
        {
            g.setColor(FILL);
            g.fill(box);
            g.setColor(BORDER);
            g.draw(box);
        }
    }
}
