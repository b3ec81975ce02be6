/*
 * Table cell renderer that asks the model for each row's waypoint. Waypoints in the current
 * segment's scope are shown in bold, with a light blue background unless the row is selected.
 */
package nop.gpx.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cells of the waypoint table; waypoints in the time of the current segment stand out.
 */
@SuppressWarnings("serial")
public class WaypointCellRenderer extends DefaultTableCellRenderer {

    private static final Color IN_SCOPE = new Color(212, 232, 255);

    private final WaypointTableModel model;

    public WaypointCellRenderer(WaypointTableModel model) {
        this.model = model;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        boolean inScope = model.getRowData(row).isInCurrentScope();
        // The renderer component is reused for every cell, so unselected rows must set their
        // background explicitly each time, or a later row would keep an earlier row's colour.
        if (!isSelected)
            setBackground(inScope ? IN_SCOPE : table.getBackground());
        // The font is derived on every call, so a plain row that follows a bold one goes back to
        // plain.
        setFont(getFont().deriveFont(inScope ? Font.BOLD : Font.PLAIN));
        return this;
    }
}
