/*
 * Read-only table model that shows one Point per row as six preformatted strings. The header names
 * come from a translated template split at '|', with unit names filled into its placeholders.
 * setData and clear swap the backing list and fire a full data change, and the renderer reaches
 * the underlying points through getRowData; findTime looks up a row by its point's time.
 */
package nop.gpx.editor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nop.gpx.gui.Units;
import nop.gpx.track.Point;
import nop.gui.Lang;

/**
 * TableModel für die Punktdetails.
 */
public class PointTableModel extends AbstractTableModel {

    private static SimpleDateFormat dfShort = new SimpleDateFormat("HH:mm.ss  ");

    private String[] columns;
    private List<Point> points;

    public PointTableModel() {
        // The header pieces must stay in the order of the cases in getValueAt; ${n} takes the n-th
        // array element, so 'Höhe ${4}' gets the elevation unit.
        String headers = Lang.translate(
                null,
                "PointTableModel", "headers",
                "Zeit|Dauer s|Länge ${1}|Strecke ${2}|Tempo ${3}|Höhe ${4}",
                new String[]{Units.getElevationUnit(), Units.getDistanceUnit(), Units.getSpeedUnit(), Units.getElevationUnit()});
        columns = headers.split("\\|");
        clear();
    }

    /**
     * Liefert entsprechend der Spalte einen formatierten String.
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Point point = points.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return dfShort.format(new Date(point.getTime()));
            case 1:
                // The delta is truncated, not rounded: 12.9 shows as "12" followed by padding
                // spaces.
                return String.format("%d   ", (int) point.getDeltaT());
            case 2:
                return Units.formatElevation(point.getDistance(), false);
            case 3:
                return Units.formatDistance(point.getTotalDistance(), 3, false);
            case 4:
                return Units.formatSpeed(point.getSpeed(), false);
            case 5:
                return Units.formatElevation(point.getElevation(), false);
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

    public void setData(List<Point> pointList) {
        // The caller's list is kept by reference, so later edits to it appear only after another
        // change event.
        points = pointList;
        fireTableDataChanged();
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

    public Point getRowData(int row) {
        return points.get(row);
    }

    public boolean isEmpty() {
        return points.isEmpty();
    }

    /**
     * Liefert den Index des Punktes mit der übergebenen Zeit
     */
    public int findTime(long time) {
        // Linear scan with exact millisecond equality; the first match wins, and -1 means no point
        // has that time or the list is empty.
        for (int i = 0; i < points.size(); i++) {
            if (points.get(i).getTime() == time) {
                return i;
            }
        }
        return -1;
    }
}
