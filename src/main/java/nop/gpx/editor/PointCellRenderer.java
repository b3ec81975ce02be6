/*
 * Paints every cell of the point table with one shared, right-aligned label. For each cell it
 * fetches the row's Point from the model, rebuilds the tooltip, and picks colors either from the
 * point's own color or from its error, pause or marked state. The two static color tables are
 * filled lazily on the first call and then shared by all renderer instances.
 */
package nop.gpx.editor;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import nop.gpx.track.Point;

/**
 * Rendert die Zellen der Tabelle im PointEditor.
 */
public class PointCellRenderer extends JLabel implements TableCellRenderer {

    private static SimpleDateFormat dfFull = new SimpleDateFormat("dd.MM.yy HH:mm:ss");

    /**
     * NORMAL, ERROR and PAUSE index the rows of backColors; MARKED indexes textColors, so its
     * value 1 selects blue text even though it equals ERROR.
     */
    public static final int NORMAL = 0;
    public static final int ERROR = 1;
    public static final int PAUSE = 2;
    public static final int MARKED = 1;

    private static Color[][] backColors = null;
    private static Color[] textColors = null;

    private PointTableModel model;
    private StringBuilder tipBuilder;

    public PointCellRenderer(PointTableModel model) {
        this.model = model;
        setHorizontalAlignment(SwingConstants.RIGHT);
        // A JLabel paints no background unless it is opaque, so without this the state colors
        // would not show.
        setOpaque(true);
        tipBuilder = new StringBuilder();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // The tables are built once from the first table rendered; because the arrays are static,
        // later tables reuse those colors.
        if (backColors == null) {
            defineColors(table);
        }
        Point point = model.getRowData(row);

        // neuen Tooltip belegen
        tipBuilder.setLength(0);
        if (point.isMarked()) {
            tipBuilder.append(point.getName());
            tipBuilder.append(": ");
        }
        // Times of 0 or less count as missing, so the tooltip is then just the position, or the
        // name plus the position for a marked point.
        if (point.getTime() > 0L) {
            tipBuilder.append(dfFull.format(point.getTime()));
            tipBuilder.append(" - ");
        }
        tipBuilder.append(point.getPosition());
        setToolTipText(tipBuilder.toString());

        if (point.getColor() != null) {
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else {
                setBackground(point.getColor());
            }
            setForeground(Color.black);
        } else {
            // Error takes priority over pause: a point with a delta of 150 that is not an error
            // gets PAUSE, a green background that turns darker green when selected.
            int index = NORMAL;
            if (point.isError()) {
                index = ERROR;
            } else if (point.getDeltaT() > 120.0) {
                index = PAUSE;
            }
            setBackground(backColors[index][isSelected ? 1 : 0]);
            setForeground(textColors[point.isMarked() ? MARKED : NORMAL]);
        }
        setText(value.toString());
        return this;
    }

    private void defineColors(JTable table) {
        // belege damit es mit dem Look and Feel übereinstimmt
        backColors = new Color[][]{
            {table.getBackground(), table.getSelectionBackground()},
            {new Color(255, 212, 180), new Color(255, 170, 100)}, // Fehler
            {new Color(212, 255, 180), new Color(170, 255, 100)} // Pause
        };
        textColors = new Color[]{Color.black, Color.blue};
    }
}
