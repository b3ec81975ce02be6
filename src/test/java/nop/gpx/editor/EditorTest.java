/*
 * Opens a generated three-segment track in the editor and drives it through buttons, keys and
 * mouse events on the map. open writes the file and moves three latitudes 0.045° north so the
 * error search finds them. It then clears the edit range preset, selects the file, switches to
 * mode 2 and finds the editor with its point table and segment list. edit clears the changed flag
 * before each action and then requires the status line to end with "(geändert)", so every action
 * passed to it must change the track. row reads a point of the selected segment.
 */
package nop.gpx.editor;

import static nop.gpx.Gui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.*;

import nop.gpx.Controller;
import nop.gpx.GpxFile;
import nop.gpx.gui.TrackStatus;
import nop.gpx.track.Point;
import nop.gpx.track.Segment;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jxmapviewer.JXMapViewer;

/** The editor (F3) on three segments with points 5 km off and waypoints (J12, J14 in part, J17). */
class EditorTest {

    @TempDir
    File dir;
    Controller control;
    Editor editor;
    JTable points;
    JList<?> segments;

    @BeforeEach
    void open() throws Exception {
        control = start();
        File file = gpx(dir, "drei", 1_714_550_400_000L, 3, 25, "Kiosk@20", "Gipfel@1210", "Haus");
        // row 15 of segment 1, rows 5 and 9 of segment 3 off: each makes two error rows
        Files.writeString(file.toPath(), Files.readString(file.toPath()).replace("\"49.5075", "\"49.5525")
                .replace("\"49.5225", "\"49.5675").replace("\"49.5245", "\"49.5695"));
        edt(() -> {
            control.setEditRangePreset(null);
            control.setSelectedTrack(new GpxFile(file));
            control.switchMode(2);
        });
        editor = find(frame(), Editor.class, e -> true);
        points = find(editor, JTable.class, t -> t.getModel() instanceof PointTableModel);
        segments = find(editor, JList.class, l -> true);
    }

    /** The edit, after which the status line shows the track as changed. */
    void edit(Runnable action) throws Exception {
        edt(() -> {
            control.getTrack().setDirty(false);
            action.run();
        });
        assertTrue(edt(() -> find(find(frame(), TrackStatus.class, t -> true), JLabel.class, l -> true).getText()).endsWith("(geändert)"));
    }

    static void press(JTable table, String text) {
        // The button is looked up from the table's third ancestor, the container that holds its
        // scroll pane and buttons.
        click(table.getParent().getParent().getParent(), text);
    }

    Point row(int i) {
        return ((Segment) segments.getSelectedValue()).getPoints().get(i);
    }

    @Test
    void joinsRemovesAndSplitsSegmentsAndReducesAndRemovesWaypoints() throws Exception {
        JTable waypoints = find(editor, JTable.class, t -> t.getModel() instanceof WaypointTableModel);
        edt(() -> waypoints.setRowSelectionInterval(1, 1));
        // Selecting waypoint row 1 makes Gipfel the controller's selection.
        assertEquals("Gipfel", control.getSelection().get(0).getName());
        edit(() -> {
            // Joining segments 2 and 3 gives one segment of 50 points, deleting segment 1 leaves
            // it alone, and splitting at row 20 yields 20 and 30 points.
            segments.setSelectedIndices(new int[] { 1, 2 });
            click(editor, "Verbinden");
            segments.setSelectedIndex(0);
            click(editor, "Löschen");
            points.setRowSelectionInterval(20, 20);
            click(editor, "Trennen");
        });
        assertEquals("[#2.1 20, #2.2 30]", control.getTrack().getSegments().stream().map(s -> s.getName().split(" ")[0] + " " + s.getMarker().getPoints().size()).toList().toString());
        assertEquals(2, segments.getModel().getSize());
        edit(() -> press(waypoints, "Reduzieren")); // outside every segment now, or without time
        assertEquals("[Gipfel]", control.getTrack().getWaypoints().toString());
        edit(() -> {
            waypoints.setRowSelectionInterval(0, 0);
            press(waypoints, "Löschen");
        });
        assertTrue(control.getTrack().getWaypoints().isEmpty());
        assertNull(control.getSelection(), "the removed one is no longer shown");
    }

    @Test
    void deletesRestoresMarksFindsErrorsSimplifiesAndEditsPoints() throws Exception {
        edit(() -> {
            control.nextError(); // F5
            // With two F8 presses, 25 points drop to 22. The first press deletes rows 15 and 16,
            // and the second deletes the single row then selected. Each "Zurück" restores one
            // step, newest first, with its rows selected again.
            assertArrayEquals(new int[] { 15, 16 }, points.getSelectedRows());
            for (int i = 0; i < 2; i++) // F8 in the table
                points.dispatchEvent(new KeyEvent(points, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F8, KeyEvent.CHAR_UNDEFINED));
            assertEquals(22, points.getRowCount());
            press(points, "Zurück");
            assertArrayEquals(new int[] { 15 }, points.getSelectedRows());
            press(points, "Zurück");
            assertArrayEquals(new int[] { 15, 16 }, points.getSelectedRows());
        });
        edit(() -> {
            points.setRowSelectionInterval(3, 3);
            control.markPoint(); // F6
            assertTrue(row(3).isMarked());
        });
        // In segment 3, the error rows 5, 6 and 9, 10 are separated by two clean rows. A tolerance
        // of 2 bridges them into one run of 5 to 10. With 1, the search stops at 5, 6 and then
        // finds 9, 10 after that selection. The last search starts after 10 and wraps to the top.
        edt(() -> { // F5 bridges up to errorMarkTolerance clean rows
            segments.setSelectedIndex(2);
            int[] run = { 5, 6, 7, 8, 9, 10 };
            for (int[] found : new int[][] { run, { 5, 6 }, { 9, 10 }, run }) {
                control.getConfig().set("errorMarkTolerance", found.length == 2 ? 1 : 2);
                control.nextError(); // after the selection, else from the top
                assertArrayEquals(found, points.getSelectedRows());
            }
            control.getConfig().set("errorMarkTolerance", 4);
        });
        edit(() -> {
            segments.setSelectedIndex(1);
            press(points, "Reduzieren"); // a straight line keeps its ends
            assertEquals(2, points.getRowCount());
        });
        // A second click on the second row, at row height + 5 px, opens the point dialog. It is
        // sent through later so that dialog() can find the window.
        later(() -> points.dispatchEvent(new MouseEvent(points, MouseEvent.MOUSE_PRESSED, 0, 0, 5, points.getRowHeight() + 5, 2, false, 1)));
        JDialog dialog = dialog(JTextField.class);
        edit(() -> {
            List<JTextField> fields = findAll(dialog, JTextField.class);
            // The elevation field takes a decimal comma; it is read back as 512.5.
            fields.get(2).setText("512,5");
            fields.get(3).setText("Brücke");
            click(dialog, "OK");
        });
        assertEquals("Brücke 512.5", row(1).getName() + " " + row(1).getElevation());
    }

    @Test
    void mapBoxSelectsDragMovesAndClickPicksWaypoint() throws Exception {
        JXMapViewer map = find(frame(), JXMapViewer.class, m -> true);
        edt(() -> {
            segments.setSelectedIndex(1);
            // A right-button drag from between points 1 and 2 to between points 5 and 6 selects
            // rows 2 to 5.
            mouse(map, 3, at(map, row(1), row(2)), at(map, row(5), row(6))); // right button: box
        });
        assertArrayEquals(new int[] { 2, 3, 4, 5 }, points.getSelectedRows());
        double lon1 = row(1).getPosition().getLongitude(), lon5 = row(5).getPosition().getLongitude();
        edit(() -> {
            Point2D from = at(map, row(3), row(3));
            // A left drag 40 px right from point 3, inside the selection, moves the selected
            // points east while row 1 stays.
            mouse(map, 1, from, new Point2D.Double(from.getX() + 40, from.getY()));
        });
        assertEquals(lon1, row(1).getPosition().getLongitude());
        assertTrue(row(5).getPosition().getLongitude() > lon5 + 1e-5);
        edt(() -> {
            Point kiosk = control.getTrack().getWaypoints().get(0).getPoint();
            // A left press and release at the same spot on the Kiosk waypoint selects it.
            mouse(map, 1, at(map, kiosk, kiosk), at(map, kiosk, kiosk));
        });
        assertEquals("Kiosk", control.getSelection().get(0).getName());
    }

    /** Halfway between the points, in map pixels. */
    static Point2D at(JXMapViewer map, Point p, Point q) {
        Point2D a = map.convertGeoPositionToPoint(p.getPosition()), b = map.convertGeoPositionToPoint(q.getPosition());
        return new Point2D.Double((a.getX() + b.getX()) / 2, (a.getY() + b.getY()) / 2);
    }

    static void mouse(JXMapViewer map, int button, Point2D from, Point2D to) {
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED }) {
            Point2D p = id == MouseEvent.MOUSE_PRESSED ? from : to;
            // Press and drag carry the button's mask as modifiers, while the release carries none.
            map.dispatchEvent(new MouseEvent(map, id, 0, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.getMaskForButton(button), (int) p.getX(), (int) p.getY(), 1, false, button));
        }
    }

    @Test
    void exportsElevationsOfTheSelectionAndOfTheWholeTrack() throws Exception {
        edt(() -> points.setRowSelectionInterval(0, 2));
        for (boolean whole : new boolean[] { false, true }) { // F11, Shift-F11
            File file = new File(dir, whole + ".txt");
            later(() -> control.exportElevations(whole));
            JFileChooser chooser = find(dialog(JFileChooser.class), JFileChooser.class, c -> true);
            edt(() -> {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            });
            List<String> lines = edt(() -> Files.readAllLines(file.toPath()));
            // The whole track has 3 × 25 lines; the selection has 3.
            assertEquals(whole ? 75 : 3, lines.size());
            // the next segment goes on from where the first ended
            assertEquals(whole ? lines.get(24).replace("\t348.0", "\t300.0") : "150.3\t304.0", lines.get(whole ? 25 : 2));
        }
    }
}
