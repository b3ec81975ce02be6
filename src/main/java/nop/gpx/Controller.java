/*
 * Coordinates the Swing panels around one loaded Track and the current mode: 0 is the list, 1 is
 * analysis and 2 is the editor, and modes 1 and 2 are reached only while a track is loaded. Panels
 * register through connect, and loadConfig then applies the stored settings and lists the track
 * folder, so the map viewer, status panel and lister must be connected before it runs. The fields
 * track, editSegment and selection are shared by every handler. Edits mark the track dirty and are
 * pushed back to map, diagram, editor and status through refreshViews, pointsChanged or
 * segmentsChanged. Saving builds GPX with the jpx builder from the save dialog's options, then
 * reloads the list with keepTrack set so the saved track stays loaded.
 */
package nop.gpx;

import io.jenetics.jpx.GPX;
import io.jenetics.jpx.WayPoint;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

import nop.Config;
import nop.gpx.dem.ElevationFitter;
import nop.gpx.editor.EditRangePreset;
import nop.gpx.editor.Editor;
import nop.gpx.editor.PointTableModel;
import nop.gpx.editor.WaypointTableModel;
import nop.gpx.gui.Diagram;
import nop.gpx.gui.InfoBox;
import nop.gpx.gui.Options;
import nop.gpx.gui.RangeTableModel;
import nop.gpx.gui.SaveDialog;
import nop.gpx.gui.TrackInfo;
import nop.gpx.gui.TrackLister;
import nop.gpx.gui.TrackStatus;
import nop.gpx.map.MapViewer;
import nop.gpx.stats.DouglasPeucker;
import nop.gpx.stats.PointList;
import nop.gpx.track.Essence;
import nop.gpx.track.MarkedPoint;
import nop.gpx.track.Outline;
import nop.gpx.track.Point;
import nop.gpx.track.Segment;
import nop.gpx.track.Track;
import nop.gui.Lang;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * The hub every panel talks to: holds the loaded track and the mode, and keeps the views in step.
 */
public class Controller {

    /** Card names of the modes: track list, analysis, editor. */
    public static final String[] MODE = { "list", "analysis", "editor" };

    /** Anonymised tracks start at 2000-01-01 00:00 UTC. */
    private static final long ANONYMOUS_START = 946684800000L;

    private final TrackGuru trackGuru;
    private final Config cfg;
    private JPanel modeSwitcher;
    private JPanel infoSwitcher;
    private TrackLister trackLister;
    private TrackInfo trackInfo;
    private Editor editor;
    private TrackStatus trackStatus;
    private MapViewer mapViewer;
    private InfoBox infoBox;
    private Diagram diagram;
    private Options options;
    private SaveDialog saveDialog;

    /**
     * Index into MODE, 0 to 2; it chooses which views refreshViews and the key actions below
     * update.
     */
    private int mode;
    private File trackDir;
    private Track track;
    /**
     * Segment opened in the editor, or null; movePoints, pickPointAt and selectBox do nothing
     * while it is null.
     */
    private Segment editSegment;
    /**
     * Same list object that setSelection hands to map and diagram; null means nothing is selected.
     */
    private ArrayList<Point> selection;
    private EditRangePreset editRangePreset;
    private boolean showSpeed;
    /** Set while the list is reloaded after saving, so that the saved track stays loaded. */
    private boolean keepTrack;

    public Controller(TrackGuru trackGuru, Config cfg) {
        this.trackGuru = trackGuru;
        this.cfg = cfg;
    }

    /** Remembers the panel by its kind. */
    public <T extends JComponent> T connect(T component) {
        // A component of another kind is returned without being remembered, and a later panel of a
        // kind replaces the earlier one.
        if (component instanceof TrackLister)
            trackLister = (TrackLister) component;
        else if (component instanceof TrackInfo)
            trackInfo = (TrackInfo) component;
        else if (component instanceof Editor)
            editor = (Editor) component;
        else if (component instanceof TrackStatus)
            trackStatus = (TrackStatus) component;
        else if (component instanceof MapViewer)
            mapViewer = (MapViewer) component;
        else if (component instanceof InfoBox)
            infoBox = (InfoBox) component;
        else if (component instanceof Diagram)
            diagram = (Diagram) component;
        return component;
    }

    public void setModeSwitcher(JPanel modeSwitcher) {
        this.modeSwitcher = modeSwitcher;
    }

    public void setInfoSwitcher(JPanel infoSwitcher) {
        this.infoSwitcher = infoSwitcher;
    }

    public TrackGuru getTrackGuru() {
        return trackGuru;
    }

    public Config getConfig() {
        return cfg;
    }

    public int getMode() {
        return mode;
    }

    private static String translate(String key, String def, String... params) {
        return Lang.translate(null, "Controller", key, def, params);
    }

    /** Applies the settings at start: speeds shown, map style, track folder. */
    public void loadConfig() {
        // Stored as 1 or 0 by setShowSpeed; false when the key is absent.
        showSpeed = cfg.isTrue("showSpeed", false);
        mapViewer.setMapStyle(cfg.getInt("mapStyle", 0));
        trackStatus.setTrack(null);
        // Defaults to the user's home folder; setTrackDir writes the value back and has the lister
        // read the folder.
        setTrackDir(new File(cfg.get("trackDir", System.getProperty("user.home"))));
    }

    /** Shows mode 0 (list), 1 (analysis) or 2 (editor); the last two only with a loaded track. */
    public void switchMode(int newMode) {
        // Mode 0 is always allowed; a switch to 1 or 2 without a track is ignored and leaves every
        // view as it was.
        if (newMode > 0 && track == null)
            return;
        mode = newMode;
        ((CardLayout) modeSwitcher.getLayout()).show(modeSwitcher, MODE[mode]);
        ((CardLayout) infoSwitcher.getLayout()).show(infoSwitcher, mode == 0 ? "info" : "diagram");
        trackGuru.highlightModeButton(mode);
        // Selection and edited segment belong to the mode being left, so both are dropped before
        // the new cards show.
        clearSelection();
        editSegment = null;
        // Without a track only the cards and the mode button change.
        if (track == null)
            return;
        // The editor gets the whole track; in list and analysis mode the whole track is selected
        // on the map and the diagram shows every segment.
        if (mode == 2) {
            editor.setTrack(track);
        } else {
            mapViewer.selectAll();
            diagram.show(track.getSegments());
            if (mode == 1)
                trackInfo.setTrack(track);
            else
                infoBox.showTrackInfo(track);
        }
    }

    public File getTrackDir() {
        return trackDir;
    }

    /** Makes the folder the one of the track list, kept in the Config, and lists it. */
    public void setTrackDir(File dir) {
        trackDir = dir;
        // Saved at once, so the folder is reopened on the next start.
        cfg.set("trackDir", dir.getPath());
        cfg.save();
        trackLister.setTrackDir(dir);
    }

    public void setSelectedTrack(GpxFile file) {
        showTrack(new Track(file.getFile()));
    }

    /**
     * Merges the files in list order into one track. Files already in the loaded track are not
     * read again when the loaded track consists of chosen files only.
     */
    public void mergeTrack(List<GpxFile> files) {
        List<File> chosen = new ArrayList<>();
        files.forEach(file -> chosen.add(file.getFile()));
        // Message rows carry no file; remove(null) drops the first null this leaves in the list.
        chosen.remove(null);
        if (chosen.isEmpty())
            return;
        Track merged = track;
        // Example: loaded content [a, b] and chosen [a, b, c] keeps the loaded track and reads
        // only c. Loaded [a, d] and chosen [a, b] fails containsAll because d was not chosen, so
        // the user is asked about unsaved changes and a new track starts from a.
        if (merged == null || !chosen.containsAll(merged.getContent())) {
            preventDataLoss();
            merged = new Track(chosen.get(0));
        }
        // Files already in the track are skipped, so each file is read at most once, in list
        // order.
        for (File file : chosen)
            if (!merged.getContent().contains(file))
                merged.merge(new Track(file));
        showTrack(merged);
    }

    private void showTrack(Track newTrack) {
        // When the track is kept, merged and track are the same object; clearTrack only drops the
        // reference, and it is loaded again below.
        clearTrack();
        infoBox.showTrackInfo(newTrack);
        // A track without segments still gets its info shown but is not loaded, so track stays
        // null after clearTrack.
        if (newTrack.getSegments().isEmpty())
            return;
        track = newTrack;
        drawTrack();
        mapViewer.center();
        trackGuru.enableButtons(track);
        trackStatus.setTrack(track);
    }

    /** Segments and waypoints of the track on the map. */
    private void drawTrack() {
        mapViewer.clear();
        track.getSegments().forEach(segment -> mapViewer.add(segment.getMarker()));
        mapViewer.setWaypoints(track.getWaypoints());
    }

    public Track getTrack() {
        return track;
    }

    public void clearTrack() {
        // While the list is reloaded after saving, the list's clearing of the track is ignored.
        if (keepTrack)
            return;
        // Returning to the list first shows its cards while the old track is still set, before the
        // references are dropped.
        if (mode != 0)
            switchMode(0);
        track = null;
        editSegment = null;
        selection = null;
        mapViewer.clear();
        diagram.show(new ArrayList<>());
        trackGuru.enableButtons(null);
        trackStatus.setTrack(null);
    }

    /** Asks once whether a changed track is to be saved, and saves it on yes. */
    public void preventDataLoss() {
        if (track == null || !track.isDirty() || keepTrack) // not while the list is reloaded after saving a segment
            return;
        // Cleared before asking, so answering no, or cancelling the save dialog, is not followed
        // by the same question again.
        track.setDirty(false);
        int answer = JOptionPane.showConfirmDialog(trackGuru,
                translate("unsavedMessage", "Der Track ${1} wurde verändert.|Sollen die Änderungen gespeichert werden?", track.getName()).replace('|', '\n'),
                translate("unsavedTitle", "Ungespeicherte Änderungen"), JOptionPane.YES_NO_OPTION);
        if (answer == JOptionPane.YES_OPTION)
            saveTrack(null);
    }

    /** Deletes the loaded track's files after a confirmation and lists the folder again. */
    public void deleteTrackFile() {
        if (track == null)
            return;
        List<String> names = new ArrayList<>();
        track.getContent().forEach(file -> names.add(file.getName()));
        if (JOptionPane.showConfirmDialog(trackGuru,
                translate("deleteMessage", "Soll die Trackdatei ${1} dauerhaft gelöscht werden?", String.join(", ", names)),
                translate("deleteTitle", "Track löschen"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        // All files of the track are deleted, including every file merged into it.
        track.getContent().forEach(File::delete);
        track.setDirty(false);
        trackLister.loadTrackList();
    }

    /** Brings the folder's overview up to date, stores it and draws every outline. */
    public void requestOverview(Essence essence) {
        // Without a given overview, a new one is made for the current track folder.
        if (essence == null)
            essence = new Essence(trackDir);
        // Update and save may take time; a failed save is only reported, and the outlines are
        // still drawn.
        trackGuru.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        essence.update();
        try {
            essence.save();
        } catch(IOException e) {
            JOptionPane.showMessageDialog(trackGuru, e.toString());
        }
        trackGuru.setCursor(Cursor.getDefaultCursor());
        trackLister.setOverview(essence);
        // Draws what the lister holds after setOverview; null means there is nothing to draw.
        Essence shown = trackLister.getOverview();
        if (shown == null)
            return;
        // A set, so positions shared by several outline bounds are counted once when the map
        // focuses on all of them.
        HashSet<GeoPosition> positions = new HashSet<>();
        for (Outline outline : shown.getOutlines()) {
            mapViewer.add(outline);
            positions.addAll(outline.getBounds());
        }
        if (!positions.isEmpty())
            mapViewer.focus(positions);
        trackLister.showOverview();
    }

    /** The outline under the mouse was marked by the overview: show it. */
    public void selectOutline(Outline outline) {
        mapViewer.repaint();
    }

    public void selectInfoSegment(Segment segment) {
        mapViewer.selectSegment(segment);
        diagram.show(List.of(segment));
    }

    public void selectAllInfoSegments() {
        mapViewer.selectAll();
        diagram.show(track.getSegments());
        trackInfo.showStatistics(track);
        trackInfo.showSpeedSummary(0);
    }

    public void selectEditSegment(Segment segment) {
        editSegment = segment;
        mapViewer.selectSegment(segment);
        diagram.show(List.of(segment));
        editor.edit(segment, true, false);
    }

    /**
     * No single segment is edited.
     *
     * @param selectAll the whole track is selected on the map again.
     */
    public void clearEditSegments(boolean selectAll) {
        // Called from the editor when no segment is chosen; the diagram goes back to every
        // segment.
        editSegment = null;
        editor.clear();
        clearSelection();
        diagram.show(track.getSegments());
        if (selectAll)
            mapViewer.selectAll();
    }

    public void focusSelection(HashSet<GeoPosition> positions) {
        mapViewer.focus(positions);
    }

    /**
     * Map and diagram receive the same list, and it is kept for exportElevations and getSelection.
     */
    public void setSelection(ArrayList<Point> points, boolean editable) {
        selection = points;
        mapViewer.setSelection(points, editable);
        diagram.setSelection(points);
    }

    /** The points last selected, or null. */
    public ArrayList<Point> getSelection() {
        return selection;
    }

    public void clearSelection() {
        selection = null;
        mapViewer.clearSelection();
        diagram.setSelection(null);
    }

    public EditRangePreset getEditRangePreset() {
        return editRangePreset;
    }

    public void setEditRangePreset(EditRangePreset editRangePreset) {
        this.editRangePreset = editRangePreset;
    }

    public boolean isShowSpeed() {
        return showSpeed;
    }

    public void setShowSpeed(boolean showSpeed) {
        this.showSpeed = showSpeed;
        cfg.set("showSpeed", showSpeed ? 1 : 0);
        cfg.save();
        mapViewer.repaint();
        diagram.repaint();
    }

    /** Smooths the elevations over manualElevationFilterRange metres. */
    public void smoothElevation() {
        if (track == null)
            return;
        // Example with the default 100: each point becomes the mean elevation of the points within
        // 50 m before and after it, by total distance.
        int range = cfg.getInt("manualElevationFilterRange", 100);
        for (Segment segment : track.getSegments()) {
            ElevationFitter.smooth(segment.getPoints(), range);
            // Runs after each segment's elevations are replaced, before the next segment is
            // smoothed.
            segment.recalculate();
        }
        track.setDirty(true);
        refreshViews();
    }

    /** Takes the elevations from the terrain model, smoothed over demElevationFilterRange metres. */
    public void fitToMapElevation() {
        if (track == null)
            return;
        // One fitter per run, so getMissing counts the points without terrain data in this run
        // only; the default smoothing range is 50 m.
        ElevationFitter fitter = new ElevationFitter(cfg.getInt("demElevationFilterRange", 50));
        trackGuru.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        track.fitToMapElevation(fitter);
        trackGuru.setCursor(Cursor.getDefaultCursor());
        refreshViews();
        if (fitter.getMissing() > 0)
            JOptionPane.showMessageDialog(trackGuru,
                    translate("demMissing", "Für ${1} Punkte gibt es keine Höhendaten; ihre Höhe bleibt.", Integer.toString(fitter.getMissing())),
                    translate("demMissingTitle", "Höhen aus Karte"), JOptionPane.WARNING_MESSAGE);
    }

    /** Statistics, lists, map, diagram and status shown again after a change of data or settings. */
    private void refreshViews() {
        // Only the current mode's views are rebuilt; status, map and diagram are redrawn in every
        // case, also with no track.
        if (track != null) {
            if (mode == 2) {
                if (editSegment != null)
                    editor.edit(editSegment, false, false);
            } else if (mode == 1) {
                trackInfo.setTrack(track);
                mapViewer.selectAll();
                diagram.show(track.getSegments());
            } else {
                infoBox.showTrackInfo(track);
            }
        }
        trackStatus.setTrack(track);
        mapViewer.repaint();
        diagram.repaint();
    }

    public void nextError() {
        // The key actions below reach the editor only in mode 2, and moving or picking points
        // needs an edited segment as well.
        if (mode == 2)
            editor.nextError();
    }

    public void markPoint() {
        if (mode == 2)
            editor.markPoint();
    }

    public void deletePoints() {
        if (mode == 2)
            editor.removePoints();
    }

    /** Moves the selected points of the edited segment (dragged on the map). */
    public void movePoints(double deltaLat, double deltaLon) {
        if (mode == 2 && editSegment != null)
            editor.movePoints(deltaLat, deltaLon);
    }

    /** Picks the point at that distance of the edited segment in the editor (diagram click). */
    public void pickPointAt(double distance) {
        if (mode == 2 && editSegment != null)
            editor.findPointAt(distance, true);
    }

    /** After an edit of the segment's points. */
    public void pointsChanged(Segment segment, boolean resized) {
        // Called after an edit, so a track must be loaded; the edited segment is shown again with
        // the resized flag passed on.
        track.setDirty(true);
        editor.edit(segment, false, resized);
        trackStatus.setTrack(track);
        mapViewer.repaint();
        diagram.repaint();
    }

    public void waypointsChanged() {
        track.setDirty(true);
        mapViewer.setWaypoints(track.getWaypoints());
        clearSelection(); // a removed waypoint no longer shows as selected
        trackStatus.setTrack(track);
    }

    /** Joins the chosen segments, in their order, into the first. */
    public void joinSegments(List<Segment> segments) {
        // Needs at least one segment. Example: [A, B, C] appends B's then C's points to A and
        // removes B and C from the track; with one segment only A is recalculated.
        Segment first = segments.get(0);
        for (Segment segment : segments.subList(1, segments.size())) {
            first.addAll(segment.getPoints());
            track.remove(segment);
        }
        first.recalculate();
        segmentsChanged();
    }

    public void removeSegment(Segment segment) {
        track.remove(segment);
        segmentsChanged();
    }

    public void split(Segment segment, int row) {
        track.split(segment, row);
        segmentsChanged();
    }

    private void segmentsChanged() {
        // The segment list changed, so the map markers are redrawn and the editor is given the
        // track again.
        drawTrack();
        editor.setTrack(track);
        trackStatus.setTrack(track);
    }

    /** Selects the points of the edited segment inside the box dragged on the map. */
    public void selectBox(GeoPosition start, GeoPosition end) {
        if (mode != 2 || editSegment == null)
            return;
        // start must be the south-west and end the north-east corner, as both bounds are
        // inclusive: start (48, 11) and end (49, 12) contain (48.5, 11.5), while swapped corners
        // match nothing.
        int first = -1, last = -1;
        ArrayList<Point> points = editSegment.getPoints();
        for (int i = 0; i < points.size(); i++) {
            GeoPosition pos = points.get(i).getPosition();
            if (pos.getLatitude() >= start.getLatitude() && pos.getLatitude() <= end.getLatitude()
                    && pos.getLongitude() >= start.getLongitude() && pos.getLongitude() <= end.getLongitude()) {
                // first and last are the lowest and highest matching indices; points between them
                // outside the box also fall into the selected range.
                if (first < 0)
                    first = i;
                last = i;
            }
        }
        if (first >= 0)
            editor.selectBox(track.getSegments().indexOf(editSegment), first, last);
    }

    /**
     * Saves the whole track (null) or the segment as GPX with the options of the save dialog.
     */
    public void saveTrack(Segment segment) {
        if (track == null)
            return;
        // Created on first use and reused afterwards.
        if (saveDialog == null)
            saveDialog = new SaveDialog(trackGuru);
        String name = segment == null ? track.getName() : segment.getName();
        // The track's first file is passed with the name; false means the user did not confirm,
        // and nothing is written.
        if (!saveDialog.saveConfirmed(track.getContent().get(0), name, segment == null, track.hasWaypoints()))
            return;
        File file = saveDialog.getFile();
        try {
            // A failed write is reported and returns before dirty flag, status and list change.
            writeGpx(file, segment == null ? track.getSegments() : List.of(segment));
        } catch(IOException e) {
            JOptionPane.showMessageDialog(trackGuru, e.toString(), translate("saveErrorTitle", "Fehler beim Speichern"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Only a whole-track save clears the dirty flag; saving one segment leaves the track
        // marked as changed.
        if (segment == null)
            track.setDirty(false);
        trackStatus.setTrack(track);
        // keepTrack is true only during the reload, so clearTrack and preventDataLoss return at
        // once while the list is read again.
        keepTrack = true;
        trackLister.loadTrackList();
        keepTrack = false;
    }

    private void writeGpx(File file, List<Segment> segments) throws IOException {
        // Mode 1 shifts all times, mode 2 writes none, and other values keep the times.
        int timeMode = saveDialog.getTimestampMode();
        long start = segments.get(0).getStartTime();
        // The shift comes from the first segment's start and is added to every point and waypoint,
        // so intervals stay the same. Example: a start of ANONYMOUS_START + 3 600 000 gives a
        // shift of −3 600 000, moving every time one hour earlier. A start of 0 gives no shift.
        long shift = timeMode == 1 && start > 0 ? ANONYMOUS_START - start : 0;
        String name = saveDialog.getName();
        GPX.Builder gpx = GPX.builder(GPX.Version.V11, "TrackGuru");
        for (Segment segment : segments) {
            ArrayList<Point> points = segment.getPoints();
            // Routes are always simplified, tracks only when chosen; simplification works on a
            // copy of the segment's point list.
            if (saveDialog.simplify() || saveDialog.saveAsRoute()) {
                PointList list = new PointList(new ArrayList<>(points));
                DouglasPeucker simplifier = new DouglasPeucker();
                simplifier.setMaxDistance(cfg.getInt("simplifyFilterRange", 20));
                simplifier.simplify(list);
                points = list.getPoints();
            }
            List<WayPoint> wayPoints = new ArrayList<>();
            for (Point point : points)
                wayPoints.add(wayPoint(point.getPosition(), point.getElevation(), point.getTime() + shift, point.getName(), timeMode == 2));
            // A route per segment. For a track, the first segment creates one named track, and
            // each later segment is added to that same track by rebuilding it and putting it back
            // at index 0.
            if (saveDialog.saveAsRoute())
                gpx.addRoute(route -> route.name(name).points(wayPoints));
            else if (gpx.tracks().isEmpty())
                gpx.addTrack(gpxTrack -> gpxTrack.name(name).addSegment(gpxSegment -> gpxSegment.points(wayPoints)));
            else
                gpx.tracks().set(0, gpx.tracks().get(0).toBuilder().addSegment(gpxSegment -> gpxSegment.points(wayPoints)).build());
        }
        // The waypoints of the whole track are written, also when only one segment is saved;
        // waypoints without a time are kept only when the dialog says so.
        if (!saveDialog.removeWaypoints())
            for (MarkedPoint waypoint : track.getWaypoints())
                if (waypoint.hasTime() || saveDialog.keepTimelessWaypoints())
                    gpx.addWayPoint(wayPoint(waypoint.getPosition(), waypoint.getElevation(),
                            waypoint.hasTime() ? waypoint.getTime() + shift : 0, waypoint.getName(), timeMode == 2));
        GPX.writer("  ").write(gpx.build(), file);
        // The file date becomes the first point's written time; it is not set when times are
        // dropped or the segment has none.
        if (saveDialog.useFileDateFromContent() && timeMode != 2 && start > 0)
            file.setLastModified(start + shift);
    }

    private static WayPoint wayPoint(GeoPosition pos, double elevation, long time, String name, boolean noTime) {
        WayPoint.Builder point = WayPoint.builder().lat(pos.getLatitude()).lon(pos.getLongitude()).ele(elevation).name(name);
        // A time of 0 or less, or noTime, writes the point without a time element.
        if (!noTime && time > 0)
            point.time(Instant.ofEpochMilli(time));
        return point.build();
    }

    /** Writes distance and elevation of the selected points, or of the whole track, to a file. */
    public void exportElevations(boolean wholeTrack) {
        // Exporting the selection needs one; the whole track needs only a loaded track.
        if (track == null || !wholeTrack && selection == null)
            return;
        JFileChooser chooser = new JFileChooser(trackDir);
        chooser.setDialogTitle(translate("exportTitle", "Höhenverlauf exportieren"));
        chooser.setSelectedFile(new File(trackDir, "elevations.txt"));
        if (chooser.showSaveDialog(trackGuru) != JFileChooser.APPROVE_OPTION)
            return;
        try (PrintWriter out = new PrintWriter(chooser.getSelectedFile(), "UTF-8")) {
            // Selected points are written with their own distances and no offset.
            if (!wholeTrack)
                selection.forEach(point -> writeElevation(out, 0, point));
            else {
                // Each segment's distances are shifted by the summed lengths of the segments
                // before it, so the column runs on. Example: a first segment of 5000 m puts a
                // point at 200 m of the second at 5200.
                double offset = 0;
                for (Segment segment : track.getSegments()) {
                    for (Point point : segment.getPoints())
                        writeElevation(out, offset, point);
                    offset += segment.getLength();
                }
            }
        } catch(IOException e) {
            JOptionPane.showMessageDialog(trackGuru, e.toString());
        }
    }

    private static void writeElevation(PrintWriter out, double offset, Point point) {
        // Locale.ROOT keeps the decimal point whatever the language; each line has distance and
        // elevation, tab-separated with one decimal.
        out.printf(Locale.ROOT, "%.1f\t%.1f%n", offset + point.getTotalDistance(), point.getElevation());
    }

    public void setMapStyle(int index) {
        mapViewer.setMapStyle(index);
        cfg.set("mapStyle", index);
        cfg.save();
    }

    public void showOptions() {
        if (options == null)
            options = new Options(trackGuru, cfg);
        options.showOptions();
    }

    /** Applies changed settings and shows the views again. */
    public void updateSettings() {
        // The language is set first, so the new table models below take their titles in it.
        Lang.setLanguage(cfg.getInt("language", 0), true);
        renameColumns(trackGuru.getContentPane());
        refreshViews();
    }

    /** Column titles name the units: each table takes those of a new model of its kind. */
    private static void renameColumns(Container parent) {
        for (Component child : parent.getComponents()) {
            if (child instanceof JTable table) {
                TableModel model = table.getModel();
                // A fresh model of the same kind supplies the new titles; other models keep their
                // own.
                TableModel fresh = model instanceof PointTableModel ? new PointTableModel()
                        : model instanceof WaypointTableModel ? new WaypointTableModel()
                        : model instanceof RangeTableModel ? new RangeTableModel() : model;
                for (int i = 0; i < table.getColumnCount(); i++)
                    table.getColumnModel().getColumn(i).setHeaderValue(fresh.getColumnName(table.convertColumnIndexToModel(i)));
                table.getTableHeader().repaint();
            } else if (child instanceof Container container)
                renameColumns(container);
        }
    }

    public void saveMapLocation() {
        mapViewer.saveMapLocation();
    }
}
