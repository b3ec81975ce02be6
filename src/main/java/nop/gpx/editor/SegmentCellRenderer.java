/*
 * Renders each list entry as the default label for the value, with a small filled box in front in
 * the segment's colour. The list values must be Segment objects, or the cast fails.
 */
package nop.gpx.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;

import nop.gpx.track.Segment;

/**
 * List cell of a segment: a box in the segment's colour and its name.
 */
@SuppressWarnings("serial")
public class SegmentCellRenderer extends DefaultListCellRenderer {

    /**
     * Set for each cell just before the shared icon is painted, since the renderer returns itself
     * and the list paints it right after this call.
     */
    private Color color;

    private final Icon colorBox = new Icon() {
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(color);
            // The box is drawn one pixel down and 10 pixels high inside the 12-pixel icon height,
            // which centres it vertically.
            g.fillRect(x, y + 1, 12, 10);
        }

        @Override
        public int getIconWidth() {
            return 12;
        }

        @Override
        public int getIconHeight() {
            return 12;
        }
    };

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        color = ((Segment) value).getColor();
        setIcon(colorBox);
        return this;
    }
}
