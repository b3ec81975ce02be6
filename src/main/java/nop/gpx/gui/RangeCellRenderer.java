package nop.gpx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import nop.gpx.stats.Profiler;
import nop.gpx.stats.SpeedProfile;
import nop.gpx.stats.SpeedRange;

/**
 * Cells of the speed summary in the colour of their speed range; the sum rows are bold.
 */
@SuppressWarnings("serial")
public class RangeCellRenderer extends DefaultTableCellRenderer {

    private final RangeTableModel model;
    private SpeedProfile profile = Profiler.currentProfile;

    public RangeCellRenderer(RangeTableModel model) {
        this.model = model;
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public void setProfile(SpeedProfile profile) {
        this.profile = profile;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        SpeedRange range = model.getRowData(row);
        if (!isSelected) {
            Color color = profile.getColor(range.getRange());
            // a light shade of the range colour, so that the text stays readable
            setBackground(new Color((color.getRed() + 510) / 3, (color.getGreen() + 510) / 3, (color.getBlue() + 510) / 3));
        }
        setFont(getFont().deriveFont(range.isSum() ? Font.BOLD : Font.PLAIN));
        return this;
    }
}
