/*
 * Read-only Swing table model that shows a list of SpeedRange rows as text: range name, duration,
 * distance, speed, and start and end clock times. Column headers come from one translated,
 * pipe-separated string with the distance and speed units filled in. setData and clear replace or
 * empty the row list, and each fires a full data-change event so the table redraws.
 */
package nop.gpx.gui;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nop.gpx.stats.Profiler;
import nop.gpx.stats.SpeedRange;
import nop.gui.Lang;

@SuppressWarnings("serial")
public class RangeTableModel extends AbstractTableModel {
	/**
	 * Clock-time pattern for the start and end columns; every formatted value carries the two
	 * trailing spaces, and one instance is shared by all models.
	 */
	private static SimpleDateFormat dfShort = new SimpleDateFormat("HH:mm.ss  ");
	private final String[] columns;
	private List<SpeedRange> ranges = new ArrayList<SpeedRange>();

	public RangeTableModel() {
		// Splitting the translated header at '|' sets the column count, six with the default text,
		// and ${1} and ${2} receive the distance and speed units.
		String headers = Lang.translate(null, "RangeTableModel", "headers", "Zeit|Dauer|Strecke ${1}|Tempo ${2}|Start|Ende", new String[] { Units.getDistanceUnit(), Units.getSpeedUnit() });
		columns = headers.split("\\|");
		// Starts with an empty list, so the table shows no rows until setData is called.
		clear();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The row's range index picks the display name and decides whether the distance and speed
		// cells are filled.
		SpeedRange range = ranges.get(rowIndex);
		int speedRange = range.getRange();
		switch (columnIndex) {
		case 0:
			return Profiler.currentProfile.getName(speedRange);
		case 1:
			return formatDuration(range.getDuration());
		case 2:
			// Rows with range index 0 or below get no distance or speed; the break falls through
			// to return null, which leaves the cell empty.
			if (speedRange > 0) {
				return Units.formatDistance(range.getDistance(), 2, false);
			}
			break;
		case 3:
			if (speedRange > 0) {
				return Units.formatSpeed(range.getSpeed(), false);
			}
			break;
		case 4:
			// Sum rows have no single time span, so both time columns are blank for them.
			if (range.isSum()) {
				return "";
			}
			return dfShort.format(new Date(range.getStartTime()));
		case 5:
			if (range.isSum()) {
				return "";
			}
			return dfShort.format(new Date(range.getEndTime()));
		}
		return null;
	}

	/**
	 * Duration is taken as seconds; for example 3725 gives hours 1, minutes 62 % 60 = 2, seconds
	 * 5, so "1h 2m 5s". Zero hours or minutes are left out, so 3605 gives "1h 5s" and 0 gives
	 * "0s".
	 */
	private String formatDuration(long duration) {
		StringBuilder sb = new StringBuilder();
		int hours = (int) (duration / 3600);
		if (hours > 0) {
			sb.append(hours);
			sb.append("h ");
		}
		int mins = (int) (duration / 60) % 60;
		if (mins > 0) {
			sb.append(mins);
			sb.append("m ");
		}
		sb.append(duration % 60);
		sb.append("s");

		return sb.toString();
	}

	public void clear() {
		ranges.clear();
		fireTableDataChanged();
	}

	public void setData(List<SpeedRange> rangeList) {
		// Keeps the caller's list itself rather than a copy, so later changes to it show once
		// another change event fires.
		ranges = rangeList;
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return ranges.size();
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
		// Every column reports String, so one renderer registered for String covers the whole
		// table.
		return String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Returns null for any out-of-range row, including the -1 that a table reports when nothing is
	 * selected.
	 */
	public SpeedRange getRowData(int row) {
		if (row >= 0 && row < ranges.size()) {
			return ranges.get(row);
		}
		return null;
	}

	public boolean isEmpty() {
		return ranges.isEmpty();
	}
}
