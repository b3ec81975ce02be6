/*
 * Read-only table model for waypoints with time, name and elevation columns, built like the point
 * table from a translated header template. activatePoints marks each waypoint as inside or outside
 * a segment by its time, fires one full change so the rows repaint, and reports the first row
 * inside.
 */
package nop.gpx.editor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nop.gpx.gui.Units;
import nop.gpx.track.MarkedPoint;
import nop.gpx.track.Segment;
import nop.gui.Lang;

/**
 * TableModel für die Wegpunkte.
 */
public class WaypointTableModel extends AbstractTableModel {

    /**
     * Unlike the point table's format, this one includes the date.
     */
    private static SimpleDateFormat dfShort = new SimpleDateFormat("dd.MM.yy  HH:mm.ss  ");

    private String[] columns;
    private List<MarkedPoint> points;

    public WaypointTableModel() {
        String headers = Lang.translate(null, "WaypointTableModel", "headers", "Zeit|Name|Höhe ${1}", new String[]{Units.getElevationUnit()});
        columns = headers.split("\\|");
        clear();
    }

    /**
     * Liefert entsprechend der Spalte einen formatierten String.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        MarkedPoint wp = points.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Waypoints without a time show a dash placeholder instead of a formatted date.
                return wp.hasTime() ? dfShort.format(new Date(wp.getTime())) : "  --  ";
            case 1:
                return wp.getName();
            case 2:
                return Units.formatElevation(wp.getElevation(), false);
            default:
                return null;
        }
    }

    /**
     * Löscht alle bekannten Daten aus der Tabelle.
     */
    public void clear() {
        points = new ArrayList<>();
        fireTableDataChanged();
    }

    public void setData(List<MarkedPoint> pointList) {
        // Stores the caller's list without copying it.
        points = pointList;
        fireTableDataChanged();
    }

    /**
     * Setzt die Wegpunkte im aktuellen Segment aktiv.
     *
     * @param segment Das aktuelle Segment.
     * @return Die Zeilennummer der ersten Auswahl oder -1.
     */
    public int activatePoints(Segment segment) {
        int firstHit = -1;
        int count = 0;
        for (MarkedPoint point : points) {
            // Membership depends only on the point's time. Every flag is updated even after the
            // first hit: with rows 2 and 3 inside, the method returns 2, and with none inside it
            // returns -1.
            boolean inSegment = segment.isInSegment(point.getTime());
            point.setInCurrentScope(inSegment);
            if (inSegment && firstHit < 0) {
                firstHit = count;
            }
            count++;
        }
        // One event after the loop repaints all rows with their new flags at once.
        fireTableDataChanged();
        return firstHit;
    }

    @Override
    public int getRowCount() {
        return points.size();
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        return columns[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    public MarkedPoint getRowData(int row) {
        return points.get(row);
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }
}
