/*
 * Swing panel for editing a track: a segment list sits on top, and a tabbed area below holds a
 * track-point table and a waypoint table. Picking one segment in the list calls
 * control.selectEditSegment, and the point table is filled when edit(...) is then called. Point
 * actions (remove, mark, edit, move, simplify) first save an undo snapshot, then change the
 * selected Segment and report back through control.pointsChanged. Selection changes in either
 * table are forwarded to the controller to focus and highlight positions, and updateButtonStatus
 * then recomputes which buttons are enabled. The track field stays null until setTrack runs, so
 * waypoint and segment actions depend on that call.
 */
package nop.gpx.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

import nop.Config;
import nop.gpx.Controller;
import nop.gpx.gui.ButtonRow;
import nop.gpx.stats.DouglasPeucker;
import nop.gpx.stats.PointList;
import nop.gpx.track.MarkedPoint;
import nop.gpx.track.Point;
import nop.gpx.track.Segment;
import nop.gpx.track.Track;
import nop.gui.Lang;
import nop.gui.MenuAction;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * Segment and track point editor panel.
 */
public class Editor extends JPanel {

	private final Controller control;
	private final Config cfg;
	/**
	 * Holds at most "undoSteps" snapshots (default 10); it is emptied by clear() and when edit
	 * opens a segment with resetView.
	 */
	private final Undo undo;

	/**
	 * Null until setTrack is called; the waypoint removal methods dereference it.
	 */
	private Track track;
	private JList<Segment> segmentList;
	/**
	 * Replaced with a fresh model on every setTrack, so code reading this field always sees the
	 * list's current model.
	 */
	private DefaultListModel<Segment> segmentListModel;
	private JButton joinBtn;
	private JButton delBtn;
	private JButton saveSegmentBtn;
	private JButton saveTrackBtn;
	/**
	 * Set by edit and read only by updateButtonStatus to enable the error and simplify buttons.
	 */
	private Segment currentSegment;
	private PointTableModel pointTableModel;
	private JTable pointEditor;
	private JLabel errorLabel;
	private JButton splitBtn;
	private JButton removeBtn;
	private JButton undoBtn;
	private JButton nextErrorBtn;
	private JButton simplifyBtn;
	private JButton moreBtn;
	private WaypointTableModel waypointTableModel;
	private JTable waypointEditor;
	private JButton removeWpBtn;
	private JButton cleanWpBtn;
	private final PointEditDialog pointEditDialog;

	/**
	 * Creates a new segment and track point editor panel.
	 * 
	 * @param control TG controller.
	 * @param cfg     configuration.
	 */
	public Editor(Controller control, Config cfg) {
		// The segment editor is built first and placed in NORTH; the tabbed point editor is then
		// added without a constraint, which puts it in the BorderLayout center.
		super(new BorderLayout(5, 15));
		this.control = control;
		this.cfg = cfg;
		undo = new Undo(cfg.getInt("undoSteps", 10));
		createSegmentEditor();
		createPointEditor();
		pointEditDialog = new PointEditDialog(control.getTrackGuru());
	}

	/**
	 * Prefixes every key with "Editor." and returns the given German default when no translation
	 * exists.
	 */
	private String translate(String term, String defValue) {
		return Lang.translate(null, "Editor." + term, defValue);
	}

	private void createPointEditor() {
		JTabbedPane editSwitch = new JTabbedPane();
		add(editSwitch);
		editSwitch.addTab(translate("pointTitle", "Trackpunkt Editor"), createTrackPointEditor());
		editSwitch.addTab(translate("waypointTitle", "Wegpunktliste"), createWayPointEditor());
	}

	/**
	 * Creates the waypoint editor GUI area.
	 */
	private JComponent createWayPointEditor() {
		waypointTableModel = new WaypointTableModel();
		JPanel waypointArea = new JPanel(new BorderLayout(5, 5));
		waypointArea.add(new JScrollPane(waypointEditor = new JTable(waypointTableModel), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		waypointEditor.setDefaultRenderer(String.class, new WaypointCellRenderer(waypointTableModel));
		waypointEditor.setGridColor(Color.lightGray);
		waypointEditor.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		removeWpBtn = new JButton(translate("waypointDelete", "Löschen"));
		removeWpBtn.setToolTipText(translate("waypointDeleteTooltipHTML", "Ausgewählte Wegpunkte aus dem Track entfernen."));
		cleanWpBtn = new JButton(translate("waypointClean", "Reduzieren"));
		cleanWpBtn.setToolTipText(translate("waypointCleanTooltipHTML", "Alle Wegpunkte außerhalb des getrackten Zeitraums entfernen."));
		new ButtonRow(new JButton[] { removeWpBtn, cleanWpBtn }).attach(waypointArea);
		// Only a single-row selection moves the map to the waypoint; multi-row selections just
		// refresh the buttons. The false passed to setSelection differs from the true used by the
		// track-point table.
		waypointEditor.getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting())
				return;
			if (waypointEditor.getSelectedRowCount() == 1) {
				HashSet<GeoPosition> positions = new HashSet<>();
				ArrayList<Point> selection = new ArrayList<>();
				MarkedPoint rowData = waypointTableModel.getRowData(waypointEditor.getSelectedRow());
				positions.add(rowData.getPosition());
				selection.add(rowData.getPoint());
				control.focusSelection(positions);
				control.setSelection(selection, false);
			}
			updateButtonStatus();
		});
		removeWpBtn.addActionListener(e -> removeWaypoints());
		cleanWpBtn.addActionListener(e -> cleanWaypoints());
		return waypointArea;
	}

	/**
	 * Removes all waypoints whose time lies outside of every segment.
	 */
	private void cleanWaypoints() {
		// Collects, in ascending order, the rows whose time falls in no segment. For example, with
		// five waypoints where rows 2 and 4 match no segment, rows becomes {2, 4}, which is
		// trimmed to length 2 by copyOf. If the segment list is empty, every waypoint is removed.
		int max = waypointTableModel.getRowCount();
		int segMax = segmentListModel.getSize();
		int[] rows = new int[max];
		int count = 0;
		for (int row = 0; row < max; row++) {
			MarkedPoint point = waypointTableModel.getRowData(row);
			boolean keep = false;
			for (int i = 0; i < segMax; i++) {
				if (segmentListModel.get(i).isInSegment(point.getTime())) {
					keep = true;
					break;
				}
			}
			if (!keep)
				rows[count++] = row;
		}
		if (count > 0) {
			removeWaypoints(Arrays.copyOf(rows, count));
		}
	}

	/**
	 * Removes the currently selected waypoints.
	 */
	private void removeWaypoints() {
		int[] rows = waypointEditor.getSelectedRows();
		if (rows.length == 0)
			return;
		removeWaypoints(rows);
	}

	/**
	 * Removes the given waypoints.
	 * 
	 * @param rows array of waypoint indexes to remove.
	 */
	private void removeWaypoints(int[] rows) {
		// The table is reloaded from the track after removal because the remaining waypoints shift
		// to new indexes.
		track.removeWaypoints(rows);
		control.waypointsChanged();
		waypointTableModel.setData(track.getWaypoints());
		waypointTableModel.fireTableDataChanged();
	}

	/**
	 * Creates the point editor GUI area.
	 */
	private JPanel createTrackPointEditor() {
		JPanel pointArea = new JPanel(new BorderLayout(5, 5));
		// Stays hidden until edit finds at least one error in the loaded segment.
		errorLabel = new JLabel("<Fehler>");
		errorLabel.setVisible(false);
		pointArea.add(errorLabel, BorderLayout.NORTH);
		pointTableModel = new PointTableModel();
		pointArea.add(new JScrollPane(pointEditor = new JTable(pointTableModel), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
		pointEditor.setDefaultRenderer(String.class, new PointCellRenderer(pointTableModel));
		pointEditor.setGridColor(Color.lightGray);
		pointEditor.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		pointEditor.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F8"), "none"); // F8 deletes, not the table's focusHeader
		splitBtn = new JButton(translate("pointSplit", "Trennen"));
		splitBtn.setToolTipText(translate("pointSplitTooltipHTML", "Abschnitt an dieser Stelle in zwei Abschnitte trennen."));
		removeBtn = new JButton(translate("pointDelete", "Löschen"));
		removeBtn.setToolTipText(translate("pointDeleteTooltipHTML", "Eine Folge von Punkten aus dem Abschnitt entfernen.|Tastaturkürzel: F8"));
		undoBtn = new JButton(translate("pointUndo", "Zurück"));
		undoBtn.setToolTipText(translate("pointUndoTooltipHTML", "Gelöschte Punkte wiederherstellen."));
		nextErrorBtn = new JButton(translate("pointGotoError", "zu Fehler"));
		nextErrorBtn.setToolTipText(translate("pointGotoErrorTooltipHTML", "Zum nächsten Punkt oder Bereich in der Liste springen,| der als wahrscheinlicher Fehler markiert wurde.|Tastaturkürzel: F5"));
		simplifyBtn = new JButton(translate("pointSimplify", "Reduzieren"));
		simplifyBtn.setToolTipText(translate("pointSimplifyTooltipHTML", "Anzahl der Punkte auf ein Mindestmaß reduzieren|ohne die generelle Form zu verändern."));
		ImageIcon icon = control.getTrackGuru().getIcon("more.png", 24);
		moreBtn = new JButton(icon);
		// Sizes the icon-only button to the icon plus a two-pixel margin in each direction.
		moreBtn.setPreferredSize(new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 2));
		new ButtonRow(new JButton[] { splitBtn, undoBtn, removeBtn, nextErrorBtn, simplifyBtn, moreBtn }).attach(pointArea);
		pointEditor.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent mouseEvent) {
				JTable table = (JTable) mouseEvent.getSource();
				int row = table.rowAtPoint(mouseEvent.getPoint());
				// rowAtPoint returns -1 for clicks below the last row, so only a double-click on
				// an actual row opens the edit dialog.
				if (mouseEvent.getClickCount() == 2 && row >= 0) {
					editPoint(row);
				}
			}
		});
		// Every finished selection change sends all selected points to the controller; an empty
		// selection clears the highlight instead of focusing.
		pointEditor.getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting())
				return;
			int[] rows = pointEditor.getSelectedRows();
			HashSet<GeoPosition> positions = new HashSet<>();
			ArrayList<Point> selection = new ArrayList<>();
			for (int row : rows) {
				Point rowData = pointTableModel.getRowData(row);
				positions.add(rowData.getPosition());
				selection.add(rowData);
			}
			if (selection.isEmpty())
				control.clearSelection();
			else {
				control.focusSelection(positions);
				control.setSelection(selection, true);
			}
			updateButtonStatus();
		});
		splitBtn.addActionListener(e -> splitSegment());
		removeBtn.addActionListener(e -> removePoints());
		undoBtn.addActionListener(e -> restorePoints());
		nextErrorBtn.addActionListener(e -> nextError());
		simplifyBtn.addActionListener(e -> simplify());
		moreBtn.addActionListener(e -> showMoreMenu());
		return pointArea;
	}

	/**
	 * Show popup menu with the less used actions.
	 */
	private void showMoreMenu() {
		JPopupMenu popup = new JPopupMenu();
		int[] rows = pointEditor.getSelectedRows();
		// The mark/unmark entry is offered only for exactly one selected row, and its label
		// follows the point's current mark state.
		if (rows.length == 1) {
			Point point = pointTableModel.getRowData(rows[0]);
			String key = "EditMenu.markPoint";
			String text = "Punkt markieren (F6)";
			if (point.isMarked()) {
				key = "EditMenu.unmarkPoint";
				text = "Markierung entfernen (F6)";
			}
			popup.add(new MenuAction("trackguru", key, text) {
				@Override
				public void act() {
					control.markPoint();
				}
			}.getItem());
		}
		popup.add(new MenuAction("trackguru", "EditMenu.exportElevations", "Höhenverlauf exportieren (F11)") {
			@Override
			public void act() {
				control.exportElevations(false);
			}
		}.getItem());
		popup.add(new MenuAction("trackguru", "EditMenu.copyCoordinates", "Koordinaten kopieren") {
			@Override
			public void act() {
				copyCoordinates();
			}
		}.getItem());
		// Opens the popup at the top-left corner of the "more" button.
		popup.show(moreBtn, 0, 0);
	}

	/**
	 * Selects the next run of error points after the current selection, wrapping once to the top,
	 * and returns without change when a full pass finds no error.
	 */
	public void nextError() {
		if (pointTableModel.isEmpty())
			return;
		boolean wrapped = false;
		int searchIndex = 0;
		int[] rows = pointEditor.getSelectedRows();
		// The search starts after the last selected row, or at row 0 when nothing is selected or
		// the last row is the final one.
		if (rows.length > 0 && rows[rows.length - 1] + 1 < pointTableModel.getRowCount())
			searchIndex = rows[rows.length - 1] + 1;
		// The starting row is checked first; once the index has wrapped, reaching the end a second
		// time ends the search.
		while (!pointTableModel.getRowData(searchIndex).isError()) {
			searchIndex++;
			if (searchIndex >= pointTableModel.getRowCount()) {
				if (wrapped)
					return;
				searchIndex = 0;
				wrapped = true;
			}
		}
		boolean stops = cfg.isTrue("errorMarkStops", false);
		// The gap tolerance is the number of non-error points allowed between two error points of
		// the same run; it defaults to 2 in stop mode and 4 otherwise.
		int maxTolerance = cfg.getInt("errorMarkTolerance", stops ? 2 : 4);
		int runIndex = searchIndex;
		int endIndex = searchIndex;
		int tolerance = maxTolerance;
		// Extends the run forward. With tolerance 4 and errors at rows 10 and 15, rows 11 to 14
		// consume the tolerance from 3 down to 0, row 15 resets it, and the run ends at row 15. In
		// stop mode, points whose speed range is 0 also count as part of the run.
		while (true) {
			runIndex++;
			if (runIndex >= pointTableModel.getRowCount())
				break;
			Point point = pointTableModel.getRowData(runIndex);
			if (point.isError() || stops && point.getSpeedRange() == 0) {
				endIndex = runIndex;
				tolerance = maxTolerance;
			} else if (--tolerance < 0)
				break;
		}
		// In stop mode the start of the run is also extended backward over zero-speed points,
		// using the same gap rule.
		if (stops) {
			runIndex = searchIndex;
			while (--runIndex >= 0) {
				if (pointTableModel.getRowData(runIndex).getSpeedRange() == 0) {
					searchIndex = runIndex;
					tolerance = maxTolerance;
				} else if (--tolerance < 0)
					break;
			}
		}
		pointEditor.setRowSelectionInterval(searchIndex, endIndex);
		// After a wrap the start of the run is scrolled into view; otherwise the end is.
		if (wrapped)
			scrollTo(searchIndex);
		else
			scrollTo(endIndex);
	}

	/**
	 * Creates the segment editor GUI area.
	 */
	private void createSegmentEditor() {
		JPanel segmentArea = new JPanel(new BorderLayout(5, 5));
		add(segmentArea, BorderLayout.NORTH);
		segmentArea.add(new JLabel(translate("segTitle", "Abschnitt Editor")), BorderLayout.NORTH);
		segmentListModel = new DefaultListModel<>();
		segmentList = new JList<>(segmentListModel);
		segmentArea.add(new JScrollPane(segmentList, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER));
		segmentList.setCellRenderer(new SegmentCellRenderer());
		// Multiple selection is needed so that two or more segments can be chosen for joining.
		segmentList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		joinBtn = new JButton(translate("segJoin", "Verbinden"));
		joinBtn.setToolTipText(translate("segJointTooltipHTML", "Zwei Abschnitte zu einem Abschnitt zusammenführen."));
		delBtn = new JButton(translate("segDelete", "Löschen"));
		delBtn.setToolTipText(translate("segDeleteTooltipHTML", "Einen Abschnitt aus dem Track entfernen."));
		saveSegmentBtn = new JButton(translate("segSaveSegment", "Abschnitt speichern"));
		saveSegmentBtn.setToolTipText(translate("segSaveSegmentTooltipHTML", "Einen Abschnitt als neuen Track abspeichern."));
		saveTrackBtn = new JButton(translate("segSaveTrack", "Track speichern"));
		saveTrackBtn.setToolTipText(translate("segSaveTrackTooltipHTML", "Ganzen Track abspeichern."));
		new ButtonRow(new JButton[] { joinBtn, delBtn, saveTrackBtn, saveSegmentBtn }).attach(segmentArea);
		// Exactly one selected segment opens it for editing; zero or several selections clear the
		// edited segments.
		segmentList.addListSelectionListener(e -> {
			if (e.getValueIsAdjusting())
				return;
			List<Segment> selected = segmentList.getSelectedValuesList();
			if (selected.size() == 1)
				control.selectEditSegment(selected.get(0));
			else
				control.clearEditSegments(false);
			updateButtonStatus();
		});
		joinBtn.addActionListener(e -> joinSegments());
		delBtn.addActionListener(e -> removeSegment());
		saveSegmentBtn.addActionListener(e -> control.saveTrack(segmentList.getSelectedValue()));
		// Passes null instead of a segment for the whole-track save button.
		saveTrackBtn.addActionListener(e -> control.saveTrack(null));
	}

	private void joinSegments() {
		List<Segment> selected = segmentList.getSelectedValuesList();
		control.joinSegments(selected);
	}

	private void removeSegment() {
		Segment segment = segmentList.getSelectedValue();
		control.removeSegment(segment);
	}

	private void updateButtonStatus() {
		List<Segment> selected = segmentList.getSelectedValuesList();
		joinBtn.setEnabled(selected.size() >= 2);
		// Deleting needs exactly one selected segment and more than one segment in total, so the
		// track always keeps at least one.
		delBtn.setEnabled(selected.size() == 1 && segmentListModel.size() > 1);
		// Saving a single segment is enabled only when exactly one segment is selected and the
		// track has several.
		boolean saveAll = segmentListModel.size() == 1 || selected.size() != 1;
		saveSegmentBtn.setEnabled(!saveAll);
		int[] rows = pointEditor.getSelectedRows();
		// Splitting needs one selected row with more than 10 rows before it and more than 10 rows
		// after it. For 30 points this allows rows 11 through 19.
		splitBtn.setEnabled(
				rows.length == 1 && rows[0] > 10 && rows[0] + 10 < pointTableModel.getRowCount());
		removeBtn.setEnabled(rows.length > 0);
		undoBtn.setEnabled(!undo.isEmpty());
		nextErrorBtn.setEnabled(
				currentSegment != null && currentSegment.getErrors() > 0 && !pointTableModel.isEmpty());
		simplifyBtn.setEnabled(currentSegment != null);
	}

	/**
	 * Changes the current edited track.
	 * 
	 * @param track new track.
	 */
	public void setTrack(Track track) {
		// Rebuilds the segment list model from the new track and clears the point table and undo
		// history before a segment is selected.
		this.track = track;
		segmentListModel = new DefaultListModel<>();
		track.getSegments().forEach(segment -> segmentListModel.addElement(segment));
		segmentList.setModel(segmentListModel);
		clear();
		int segmentIndex = 0;
		// If an edit range preset exists, the segment containing its start time is selected
		// instead of the first one; setting the index fires the list listener, which asks the
		// controller to edit that segment.
		if (control.getEditRangePreset() != null)
			segmentIndex = track.findSegmentForTime(control.getEditRangePreset().getStartTime());
		segmentList.setSelectedIndex(segmentIndex);
		waypointTableModel.setData(track.getWaypoints());
		waypointTableModel.activatePoints(segmentList.getSelectedValue());
		updateButtonStatus();
	}

	public void edit(Segment segment, boolean resetView, boolean resized) {
		// The previous row selection is read before the table data is replaced so that it can be
		// restored afterwards.
		int[] rows = pointEditor.getSelectedRows();
		currentSegment = segment;
		// Error detection runs before the table is filled so that the error flags and the count
		// shown below are current.
		segment.detectErrors();

		pointTableModel.setData(segment.getPoints());
		if (resetView) {
			// Uses preset range for initial selection in new segment.
			EditRangePreset range = control.getEditRangePreset();
			if (range != null) {
				int startIndex = pointTableModel.findTime(range.getStartTime());
				int endIndex = pointTableModel.findTime(range.getEndTime());
				pointEditor.getSelectionModel().setSelectionInterval(startIndex, endIndex);
				// Clears the colour of every point, then colours only the preset range, so
				// highlights from an earlier preset do not remain.
				for (int i = 0; i < pointTableModel.getRowCount(); i++) {
					pointTableModel.getRowData(i).setColor(null);
				}
				for (int i = startIndex; i <= endIndex; i++) {
					pointTableModel.getRowData(i).setColor(range.getColor());
				}
				// Scrolling to the end first and then to the start leaves the start visible when
				// the range is taller than the view.
				scrollTo(endIndex);
				scrollTo(startIndex);
				// The preset is consumed so that it applies to only one segment load.
				control.setEditRangePreset(null);
			} else {
				scrollTo(0);
			}
		} else if (resized) {
			// After a resize only the first previously selected row is kept, and only if it is
			// above 0 and still inside the new row count.
			if (rows.length > 0 && rows[0] > 0 && rows[0] < pointTableModel.getRowCount()) {
				pointEditor.setRowSelectionInterval(rows[0], rows[0]);
				scrollTo(rows[0]);
			}
		} else {
			// Otherwise the old interval is restored if its first row is above 0 and its last row
			// still exists.
			if (rows.length > 0 && rows[0] > 0 && rows[rows.length - 1] < pointTableModel.getRowCount()) {
				pointEditor.setRowSelectionInterval(rows[0], rows[rows.length - 1]);
			}
		}

		int errors = segment.getErrors();
		errorLabel.setText(errors + " " + translate("pointErrorCount", "Fehler"));
		errorLabel.setVisible(errors > 0);

		// activatePoints returns a waypoint row to show, or a negative value when there is none.
		int scrollTo = waypointTableModel.activatePoints(segment);
		if (scrollTo >= 0) {
			Rectangle rect = waypointEditor.getCellRect(scrollTo, 0, true);
			waypointEditor.scrollRectToVisible(rect);
		}
		// Undo history survives refreshes of the same segment and is dropped only when a segment
		// is freshly opened.
		if (resetView)
			undo.clear();
	}

	public void clear() {
		pointTableModel.clear();
		errorLabel.setVisible(false);
		undo.clear();
	}

	/**
	 * Returns the first row whose cumulative distance exceeds the given distance, optionally
	 * selecting it and scrolling to it. Returns -1 when the table is empty or the distance is
	 * beyond the last point.
	 */
	public int findPointAt(double distance, boolean scrollTo) {
		if (pointTableModel.isEmpty())
			return -1;
		for (int i = 0; i < pointTableModel.getRowCount(); i++) {
			if (pointTableModel.getRowData(i).getTotalDistance() > distance) {
				if (scrollTo) {
					pointEditor.getSelectionModel().setSelectionInterval(i, i);
					scrollTo(i);
				}
				return i;
			}
		}
		return -1;
	}

	private void scrollTo(int i) {
		Rectangle rect = pointEditor.getCellRect(i, 0, true);
		pointEditor.scrollRectToVisible(rect);
	}

	public void removePoints() {
		Segment segment = segmentList.getSelectedValue();
		int[] rows = pointEditor.getSelectedRows();
		if (rows.length == 0)
			return;
		// The snapshot is taken before removal so that restorePoints can put the removed points
		// back.
		undo.save(segment, rows);
		segment.remove(rows);
		// Recalculation follows the removal because the remaining points' derived values depend on
		// their neighbours.
		segment.recalculate();
		control.pointsChanged(segment, true);
	}

	public void markPoint() {
		Segment segment = segmentList.getSelectedValue();
		int[] rows = pointEditor.getSelectedRows();
		// Marking applies only to a single selected row; any other selection size does nothing.
		if (rows.length != 1)
			return;
		undo.save(segment, rows);
		segment.mark(rows[0]);
		control.pointsChanged(segment, false);
	}

	private void editPoint(int row) {
		int[] rows = pointEditor.getSelectedRows();
		if (rows.length != 1 || rows[0] != row) {
			pointEditor.setRowSelectionInterval(row, row);
			scrollTo(row);
		}
		Segment segment = segmentList.getSelectedValue();
		// The undo snapshot is saved before the dialog opens, so it is kept even if the edit is
		// cancelled.
		undo.save(segment, new int[] { row });
		// The dialog edits a clone, so cancelling leaves the segment's point unchanged; the clone
		// replaces the original only on OK.
		Point point = segment.getPoints().get(row).clone();
		pointEditDialog.edit(point);
		if (pointEditDialog.isOk()) {
			segment.setPoint(row, point);
			control.pointsChanged(segment, false);
		}
	}

	private void simplify() {
		Segment segment = segmentList.getSelectedValue();
		PointList pointList = new PointList(segment.getPoints());
		// Saves the whole row range 0 to count-1, because simplification can remove points
		// anywhere in the segment.
		undo.save(segment, new int[] { 0, pointTableModel.getRowCount() - 1 });
		DouglasPeucker dp = new DouglasPeucker();
		// Points closer than "simplifyFilterRange" (default 20) to the simplified line may be
		// dropped.
		dp.setMaxDistance(control.getConfig().getInt("simplifyFilterRange", 20));
		// The segment is replaced and recalculated only when the simplifier reports that it
		// removed points.
		if (dp.simplify(pointList) > 0) {
			segment.setPoints(pointList.getPoints());
			segment.recalculate();
			control.pointsChanged(segment, true);
			updateButtonStatus();
		}
	}

	private void restorePoints() {
		if (undo.isEmpty())
			return;
		Segment segment = segmentList.getSelectedValue();
		// restore returns a start and end row that is selected again after the table is reloaded
		// through edit without resetting the view.
		int[] selection = undo.restore(segment);
		edit(segment, false, false);
		control.pointsChanged(segment, true);
		selectIndex(selection[0], selection[1]);
	}

	private void splitSegment() {
		Segment segment = segmentList.getSelectedValue();
		int[] rows = pointEditor.getSelectedRows();
		// Splits at the first selected row; the split button is enabled only when exactly one row
		// meeting the distance rule is selected.
		control.split(segment, rows[0]);
	}

	public void selectBox(int segmentIndex, int startIndex, int endIndex) {
		// Selecting the segment index fires the list listener, which loads that segment before its
		// rows are selected.
		segmentList.setSelectedIndex(segmentIndex);
		selectIndex(startIndex, endIndex);
	}

	public void selectIndex(int startIndex, int endIndex) {
		pointEditor.setRowSelectionInterval(startIndex, endIndex);
		// Scrolls to the end and then to the start, so the start of a long range stays visible.
		scrollTo(endIndex);
		scrollTo(startIndex);
	}

	public void selectAllSegments() {
		// Clearing the selection makes the list listener call clearEditSegments.
		segmentList.clearSelection();
	}

	public void movePoints(double deltaLat, double deltaLon) {
		Segment segment = segmentList.getSelectedValue();
		int[] rows = pointEditor.getSelectedRows();
		undo.save(segment, rows);
		// Shifts every selected point by the given latitude and longitude deltas and then
		// recalculates the segment's derived values.
		segment.move(rows, deltaLat, deltaLon);
		segment.recalculate();
		control.pointsChanged(segment, false);
		ArrayList<Point> selection = new ArrayList<>();
		for (int row : rows) {
			Point rowData = pointTableModel.getRowData(row);
			selection.add(rowData);
		}
		// The selection is sent again so the map highlight follows the moved positions.
		control.setSelection(selection, true);
		updateButtonStatus();
	}

	private void copyCoordinates() {
		StringBuilder data = new StringBuilder();
		int points = pointTableModel.getRowCount();
		// Copies every point of the segment, not just the selection, one "latitude,longitude" pair
		// per line, for example "47.5,8.2" followed by a newline.
		for (int i = 0; i < points; i++) {
			GeoPosition loc = pointTableModel.getRowData(i).getPosition();
			data.append(loc.getLatitude());
			data.append(",");
			data.append(loc.getLongitude());
			data.append("\n");
		}
		StringSelection selection = new StringSelection(data.toString());
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The StringSelection is passed both as the contents and as its own clipboard owner.
		clipboard.setContents(selection, selection);
	}
}
