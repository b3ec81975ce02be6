/*
 * Panel that lists the ranges of a SpeedSummary in a table and lets the user act on them.
 * Selecting a row that is not a sum sends its points to the controller to focus the map, select
 * them and preset the edit range with the range's times and profile colour. The right-click menu
 * can reclassify the selected rows into another profile range, which rewrites the summary, merges
 * equal ranges, updates the total and reloads the model. It also offers recalculation items that
 * ask TrackInfo to rebuild the summary with a chosen maximum merge duration. setData must come
 * before any reclassification, since the summary starts as null.
 */
package nop.gpx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import nop.NopUtil;
import nop.gpx.Controller;
import nop.gpx.editor.EditRangePreset;
import nop.gpx.stats.Profiler;
import nop.gpx.stats.SpeedProfile;
import nop.gpx.stats.SpeedRange;
import nop.gpx.stats.SpeedSummary;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * Shows a list of speed ranges and the covered distance. List allows changing classification of selected segments.
 */
@SuppressWarnings("serial")
public final class SpeedInfo extends JPanel {
	private TrackInfo trackInfo;
	private JTable rangeTbl;
	private RangeTableModel model;
	private RangeCellRenderer cellRenderer;
	/**
	 * Null until setData is called; reclassify actions use it directly.
	 */
	private SpeedSummary summary;

	public SpeedInfo(Controller control, TrackInfo trackInfo) {
		super(new BorderLayout(5, 5));
		this.trackInfo = trackInfo;

		model = new RangeTableModel();
		add(new JScrollPane(rangeTbl = new JTable(model), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		rangeTbl.setGridColor(Color.lightGray);
		// Single-interval selection keeps the selected rows contiguous for reclassification.
		rangeTbl.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		rangeTbl.setDefaultRenderer(String.class, cellRenderer = new RangeCellRenderer(model));
		rangeTbl.getSelectionModel().addListSelectionListener(e -> {
			// Skips the intermediate events fired while a selection is still being dragged, so the
			// map reacts once.
			if (e.getValueIsAdjusting()) {
				return;
			}
			// -1 when nothing is selected; getRowData then gives null and nothing is sent.
			int row = rangeTbl.getSelectedRow();
			SpeedRange range = model.getRowData(row);
			if (range != null && !range.isSum()) {
				// The set holds each position only once, even when points share a position.
				HashSet<GeoPosition> positions = new HashSet<>();
				range.getPoints().forEach(point -> positions.add(point.getPosition()));
				control.focusSelection(positions);
				control.setSelection(range.getPoints(), false);
				control.setEditRangePreset(new EditRangePreset(range.getStartTime(), range.getEndTime(), Profiler.currentProfile.getColor(range.getRange())));
			}
		} );
		rangeTbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) {
					showTableMenu(e.getX(), e.getY());
				}
			}
		});
	}

	private void showTableMenu(int x, int y) {
		JPopupMenu popup = new JPopupMenu();
		int[] rows = rangeTbl.getSelectedRows();
		// The last three table rows are never offered for reclassification; with 10 rows, only a
		// selection starting in rows 0 to 6 gets these items.
		if (rows.length > 0 && rows[0] < rangeTbl.getRowCount() - 3) {
			SpeedProfile profile = Profiler.currentProfile;
			// The last profile entry is not offered; a profile of size 5 gives items for indices 0
			// to 3.
			for (int i = 0; i < (profile.size() - 1); i++) {
				ReclassifyAction changeRangeAction = new ReclassifyAction(profile.getName(i), i) {
					@Override
					public void act() {
						// Rows were captured when the menu opened; each is checked again so none
						// of the last three rows is changed.
						for (int j = 0; j < rows.length; j++) {
							int row = rows[j];
							if (row < rangeTbl.getRowCount() - 3) {
								summary.setRange(row, targetRange);
							}
						}
						// Selection is cleared first because merging renumbers the rows, so old
						// indices would point at other ranges.
						rangeTbl.clearSelection();
						// Order matters: equal neighbours are merged, then the total is
						// recomputed, then the new list goes to the model.
						summary.mergeEqualRanges();
						summary.updateTotal();
						model.setData(summary.getRanges());
					}
				};
				popup.add(changeRangeAction.getItem());
			}
			popup.add(new JSeparator());
		}

		// Without a selection the recalculation items go straight into the popup; with one they
		// are grouped under a submenu.
		JComponent recalcMenu = popup;
		if (rows.length > 0) {
			recalcMenu = new JMenu(trackInfo.translate("recalcMenuItem", "Neu berechnen"));
			popup.add(recalcMenu);
		}
		String collectTxt = trackInfo.translate("recalcMaxDuration", "Zusammenfassen bis");
		// -1 is the no-merge choice; the other items pass their duration in seconds.
		addRecalcItem(trackInfo.translate("recalcNoMerge", "Nicht zusammenfassen"), -1, recalcMenu);
		addRecalcItem(collectTxt + " 10 s", 10, recalcMenu);
		addRecalcItem(collectTxt + " 20 s", 20, recalcMenu);
		addRecalcItem(collectTxt + " 30 s", 30, recalcMenu);
		addRecalcItem(collectTxt + " 40 s", 40, recalcMenu);
		addRecalcItem(collectTxt + " 1 min", 60, recalcMenu);
		addRecalcItem(collectTxt + " 90 s", 90, recalcMenu);
		addRecalcItem(collectTxt + " 2 min", 120, recalcMenu);
		addRecalcItem(collectTxt + " 150 s", 150, recalcMenu);
		addRecalcItem(collectTxt + " 3 min", 180, recalcMenu);
		NopUtil.showPopup(popup, rangeTbl, x, y);
	}

	private void addRecalcItem(String label, int maxDuration, JComponent recalcMenu) {
		RecalcAction action = new RecalcAction(label, maxDuration) {
			@Override
			public void act() {
				// Rebuilding goes through TrackInfo with the duration captured for this item.
				trackInfo.showSpeedSummary(maxDuration);
			}
		};
		recalcMenu.add(action.getItem());
	}

	public void setData(SpeedSummary summary) {
		this.summary = summary;
		// The model receives the summary's own list, and the renderer gets the summary's profile.
		model.setData(summary.getRanges());
		cellRenderer.setProfile(summary.getProfile());
	}

}
