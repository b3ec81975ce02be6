/*
 * Drives the running program into analysis mode over one generated two-segment track and checks
 * what the track panel and the elevation diagram show. The setup writes the GPX file through Gui,
 * loads it through the track list and switches mode. The tests then find their components by type
 * under the frame and act on them on the event thread through Gui.edt, so Swing state is read only
 * after queued work has run. Settings a test changes, such as the profile or the speed display,
 * are put back, because the program and its configuration persist from one test to the next.
 */
package nop.gpx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.MenuElement;

import nop.gpx.editor.Editor;
import nop.gpx.gui.Diagram;
import nop.gpx.gui.InfoBox;
import nop.gpx.gui.TrackInfo;
import nop.gpx.stats.Profiler;
import nop.gpx.track.Segment;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Analysis mode (J8) and the elevation diagram (J11). */
class AnalysisTest {

    @TempDir
    File dir;
    Controller control;
    /**
     * The analysis panel found after the mode switch; the statistics list and the summary table
     * are searched under it.
     */
    TrackInfo trackInfo;

    /**
     * Every 5 s: 20 points walking at 4 km/h, 20 standing, a jump of 11 km and back, 20 cycling at
     * 16 km/h with one stop.
     */
    @BeforeEach
    void loadTrack() throws Exception {
        control = Gui.start();
        StringBuilder first = new StringBuilder(), second = new StringBuilder();
        double lat = 49.5;
        for (int i = 0; i < 62; i++) {
            // Per step: 0.00005° of latitude (about 5.6 m in 5 s, near 4 km/h) for points 0 to 19,
            // nothing for 20 to 39 and for 50, 0.1° out at 40 and back at 41, and 0.0002° (about
            // 22 m in 5 s, near 16 km/h) otherwise. The step is added before the point is written,
            // so point 20 already stands still.
            lat += i < 20 ? 0.00005 : i < 40 || i == 50 ? 0 : i == 40 ? 0.1 : i == 41 ? -0.1 : 0.0002;
            // Elevation rises by 1 m a point from 300, and points are 5000 ms apart.
            first.append(Gui.point(lat, 11, 300 + i, 1_714_557_600_000L + i * 5_000L));
        }
        // Ten points 10 s and 0.0005° (about 56 m) apart at a constant 350 m make the second
        // segment, which only the select-all check counts.
        for (int i = 0; i < 10; i++)
            second.append(Gui.point(49.6 + i * 0.0005, 11, 350, 1_714_560_000_000L + i * 10_000L));
        Gui.gpx(dir, "Mix", first.toString(), second.toString());
        Gui.edt(() -> control.setTrackDir(dir));
        LoadTrackTest.select(0);
        // Mode 1 shows the TrackInfo panel; it must be active before the lookup below, which takes
        // the first TrackInfo under the frame.
        Gui.edt(() -> control.switchMode(1));
        trackInfo = Gui.find(Gui.frame(), TrackInfo.class, t -> true);
    }

    List<String> statistics() throws Exception {
        // Reads the list inside the first InfoBox of the panel, so callers see the rows as
        // currently shown.
        return Gui.rows(Gui.find(Gui.find(trackInfo, InfoBox.class, b -> true), JList.class, l -> true));
    }

    @Test
    void showsSegmentStatisticsSpeedSummaryAndProfiles() throws Exception {
        List<Segment> segments = control.getTrack().getSegments();
        Gui.edt(() -> Gui.find(trackInfo, JList.class, l -> true).setSelectedIndex(0));
        // The pause is 20 standing intervals of 5 s (ending at points 20 to 39) plus the stop at
        // point 50: 100 s + 5 s = 1m 45s. The whole list is printed on failure.
        assertTrue(statistics().contains("Pause:  1m 45s"), statistics().toString());
        assertTrue(statistics().contains("Punkte:  62"));
        // Choosing the first segment in the panel's list also selects that segment's map marker
        // and leaves the second one unselected.
        assertTrue(segments.get(0).getMarker().isSelected() && !segments.get(1).getMarker().isSelected());

        JTable table = Gui.find(trackInfo, JTable.class, t -> true);
        List<String> names = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++)
            names.add((String) table.getValueAt(row, 0));
        // The nine summary rows come in time order for the walk, the stand, the jump and the ride
        // with its stop.
        assertEquals(List.of("in Bewegung", "Pause", "Fehler", "in Bewegung", "Pause", "in Bewegung", "Pause", "in Bewegung", "Fehler"), names);
        Gui.edt(() -> table.setRowSelectionInterval(1, 1));
        // Row 1 is the first pause; selecting it selects its 20 points and moves the edit range's
        // start to the first of them.
        assertEquals(20, control.getSelection().size());
        assertEquals(control.getSelection().get(0).getTime(), control.getEditRangePreset().getStartTime());

        JComboBox<?> profiles = Gui.find(trackInfo, JComboBox.class, c -> true);
        // The program is started once, so the profile and its config entry would outlive the test;
        // the finally block returns to profile 0.
        try {
            Gui.edt(() -> profiles.setSelectedIndex(1));
            // Profile 1 is the Outdoor profile that Gui.start copies into the working directory;
            // with it the first row takes that profile's name and the choice is stored as 1.
            assertEquals("Outdoor", Profiler.currentProfile.toString());
            assertEquals("Gehen", Gui.find(trackInfo, JTable.class, t -> true).getValueAt(0, 0));
            assertEquals(1, control.getConfig().getInt("profile"));
        } finally {
            Gui.edt(() -> profiles.setSelectedIndex(0));
        }
        // The toggle is clicked twice: once to check that the speed display and its stored value
        // turn on, and once to turn it off again.
        Gui.edt(() -> Gui.click(trackInfo, "Geschwindigkeiten anzeigen"));
        assertTrue(control.isShowSpeed());
        assertEquals(1, control.getConfig().getInt("showSpeed"));
        Gui.edt(() -> Gui.click(trackInfo, "Geschwindigkeiten anzeigen"));

        Gui.edt(() -> Gui.click(trackInfo, "Alles wählen"));
        assertTrue(segments.get(1).getMarker().isSelected());
        // Selecting all segments counts both: 62 + 10 = 72 points.
        assertTrue(statistics().contains("Punkte:  72"));
    }

    /** The right-click menu of the speed summary reclassifies rows and recalculates. */
    @Test
    void reclassifiesAndRecalculatesTheSpeedSummary() throws Exception {
        JTable table = Gui.find(trackInfo, JTable.class, t -> true);
        Gui.edt(() -> Gui.find(trackInfo, JList.class, l -> true).setSelectedIndex(0));
        // The summary table must be showing, hence tab 1, because popup only takes items from a
        // showing menu.
        Gui.edt(() -> Gui.find(trackInfo, JTabbedPane.class, t -> true).setSelectedIndex(1));
        Gui.edt(() -> {
            table.setRowSelectionInterval(1, 1);
            // Reclassifying the first pause as movement merges it into the row before, so the
            // jump's error row moves up to index 1.
            popup(table, "in Bewegung").doClick();
        });
        assertEquals("in Bewegung", table.getValueAt(0, 0));
        assertEquals("Fehler", table.getValueAt(1, 0), "the pause joined the movement before it");
        Gui.edt(() -> popup(table, "Zusammenfassen bis 10 s").doClick());
        assertEquals(7, table.getRowCount(), "the stop of 5 s joined the ride around it");
        // Switching the merging off gives back nine rows.
        Gui.edt(() -> popup(table, "Nicht zusammenfassen").doClick());
        assertEquals(9, table.getRowCount());
    }

    /** Right-clicks the table and returns the item of the menu that opens. */
    static JMenuItem popup(JTable table, String text) {
        // A synthetic MOUSE_CLICKED with button 3 at (5, 5) is sent straight to the table in place
        // of a real press and release.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON3));
        // The popup may sit in its own window or in another window's layers, so every window is
        // searched and only showing menus count.
        for (Window window : Window.getWindows())
            for (JPopupMenu menu : Gui.findAll(window, JPopupMenu.class))
                if (menu.isShowing())
                    for (MenuElement element : all(menu))
                        if (element instanceof JMenuItem && text.equals(((JMenuItem) element).getText())) {
                            // The menu is hidden before its item is returned, so it does not stay
                            // open when the caller clicks the item or opens the next popup.
                            menu.setVisible(false);
                            return (JMenuItem) element;
                        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Collects every element below the root depth first, parent before children and root left out,
     * so items inside submenus are found too.
     */
    static List<MenuElement> all(MenuElement root) {
        List<MenuElement> all = new ArrayList<>();
        for (MenuElement child : root.getSubElements()) {
            all.add(child);
            all.addAll(all(child));
        }
        return all;
    }

    @Test
    void drawsTheElevationBySpeedAndPicksThePointAtAClick() throws Exception {
        Diagram diagram = Gui.find(Gui.frame(), Diagram.class, d -> true);
        Gui.edt(() -> control.setShowSpeed(true));
        BufferedImage image = Gui.edt(() -> {
            // Paints the diagram into an image of its current size on the event thread while the
            // speed colouring is on; the colouring is turned off right after, so later tests see
            // the default.
            BufferedImage shot = new BufferedImage(diagram.getWidth(), diagram.getHeight(), BufferedImage.TYPE_INT_RGB);
            diagram.paint(shot.getGraphics());
            return shot;
        });
        Gui.edt(() -> control.setShowSpeed(false));
        boolean errorColour = false;
        for (int x = 0; x < image.getWidth(); x++)
            errorColour |= image.getRGB(x, image.getHeight() - 30) == Color.red.getRGB();
        assertTrue(errorColour, "the jump is drawn in the error range's colour");

        // Mode 2 shows the Editor, whose point table receives the picked point.
        Gui.edt(() -> control.switchMode(2));
        // The click's x is the middle between 60 and width − 15, e.g. 60 + (675 − 75) / 2 = 360
        // for a width of 675; y is 20.
        Gui.edt(() -> diagram.dispatchEvent(new MouseEvent(diagram, MouseEvent.MOUSE_CLICKED, 0, 0, 60 + (diagram.getWidth() - 75) / 2, 20, 1, false, MouseEvent.BUTTON1)));
        // Half the first segment's length at its last point (index 61); the jump of about 11 km
        // out and back makes up most of it.
        double half = control.getTrack().getSegments().get(0).getPoints().get(61).getTotalDistance() / 2;
        JTable points = Gui.find(Gui.find(Gui.frame(), Editor.class, e -> true), JTable.class, t -> true);
        int row = points.getSelectedRow();
        // The selected point and the one before it bracket the middle with 100 m of slack: the row
        // is past half − 100 m and the row before is not past half + 100 m.
        assertTrue(control.getTrack().getSegments().get(0).getPoints().get(row).getTotalDistance() > half - 100);
        assertFalse(control.getTrack().getSegments().get(0).getPoints().get(row - 1).getTotalDistance() > half + 100);
    }
}
