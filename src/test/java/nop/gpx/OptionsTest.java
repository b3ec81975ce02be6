/*
 * Covers the settings dialog, the map style choice, the map's divider and what closing the window
 * does, all against the one running program. Changes go both to TrackGuru.cfg in memory and to
 * guru.cfg on disk. The tests therefore read the file back through a new Config, and they put the
 * distance unit, map style and auto update back for the tests that follow.
 */
package nop.gpx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nop.Config;
import nop.gpx.editor.PointTableModel;
import nop.gpx.map.MapViewer;
import nop.gpx.map.tiles.CustomTileSource;
import nop.gpx.map.tiles.TileSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jxmapviewer.viewer.GeoPosition;

/** Settings dialog (J15), map styles and divider (J14), leaving the program (J16). */
class OptionsTest {

    @TempDir
    File dir;
    Controller control;
    /**
     * The map viewer under the frame, looked up again before each test.
     */
    MapViewer viewer;

    @BeforeEach
    void start() throws Exception {
        control = Gui.start();
        viewer = Gui.find(Gui.frame(), MapViewer.class, v -> true);
    }

    void loadTrack() throws Exception {
        // One segment of 9 points.
        Gui.gpx(dir, "tour", LoadTrackTest.MAY, 1, 9);
        Gui.edt(() -> control.setTrackDir(dir));
        LoadTrackTest.select(0);
        Gui.edt(() -> {});
    }

    /** Opens the settings by their button, checks the unit shown, sets another and leaves by the button. */
    static void setDistanceUnit(int shown, int unit, String button) throws Exception {
        // The button opens a modal dialog, so it is clicked with Gui.later and the dialog is
        // awaited by its tabbed pane.
        Gui.later(() -> Gui.click(Gui.frame(), "Einstellungen"));
        JDialog dialog = Gui.dialog(JTabbedPane.class);
        // The unit box is the combo whose second item is the miles entry.
        JComboBox<?> box = Gui.find(dialog, JComboBox.class, c -> "Meilen (mi)".equals(c.getItemAt(1)));
        assertEquals(shown, box.getSelectedIndex());
        assertEquals("Über TrackGuru", Gui.find(dialog, JTabbedPane.class, t -> true).getTitleAt(3));
        // Choosing the unit and pressing the button happen in one event-thread task; once it
        // returns, the dialog is no longer showing.
        Gui.edt(() -> {
            box.setSelectedIndex(unit);
            Gui.click(dialog, button);
        });
        assertFalse(dialog.isShowing());
    }

    static File tile(String name, int days) throws Exception {
        // One-byte cache files under test/12 below TileSource.CACHE_DIR.
        File file = new File(TileSource.CACHE_DIR, "test/12/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[1]);
        // Backdates the file by whole days: 31 days is 2,678,400,000 ms, and the long literal
        // keeps the product from overflowing int.
        file.setLastModified(System.currentTimeMillis() - days * 86_400_000L);
        return file;
    }

    @Test
    void settingsStoreAndApplyUnitsOnOkAndCancelChangesNothing() throws Exception {
        loadTrack();
        Gui.edt(() -> control.switchMode(2));
        // The point table is told apart by its model.
        JTable points = Gui.find(Gui.frame(), JTable.class, t -> t.getModel() instanceof PointTableModel);
        // Column 3 of the last point (row 8) holds its total distance, shown with a comma decimal
        // separator that is turned into a point before parsing.
        Callable<Double> distance = () -> Double.parseDouble(points.getValueAt(8, 3).toString().replace(',', '.'));
        double km = distance.call();
        try {
            setDistanceUnit(0, 1, "OK");
            assertEquals(1, new Config("guru.cfg", "read back").getInt("distanceUnit"));
            assertEquals("Strecke mi", points.getColumnModel().getColumn(3).getHeaderValue());
            // Miles are the kilometres divided by 1.609344.
            assertEquals(km / 1.609344, distance.call(), 0.001);
            // Cancelling leaves the stored unit and the column header as they were.
            setDistanceUnit(1, 0, "Abbrechen");
            assertEquals(1, TrackGuru.cfg.getInt("distanceUnit"));
            assertEquals("Strecke mi", points.getColumnModel().getColumn(3).getHeaderValue());
        } finally {
            // Restores kilometres in memory and on disk, and applies them to the shared program.
            Gui.edt(() -> {
                TrackGuru.cfg.set("distanceUnit", 0);
                TrackGuru.cfg.save();
                control.updateSettings();
            });
        }
    }

    @Test
    void mapStyleSwitchesSourceIsKeptAndFallsBackWhenOutOfRange() throws Exception {
        JComboBox<?> styles = Gui.find(viewer, JComboBox.class, b -> true);
        // The attribution label is the one that shares the style box's parent.
        JLabel attribution = Gui.find(viewer, JLabel.class, l -> l.getParent() == styles.getParent());
        Gui.edt(() -> styles.setSelectedIndex(2));
        assertEquals("OpenTopoMap", viewer.getMap().getTileFactory().getInfo().getName());
        assertTrue(attribution.getText().contains("© OpenTopoMap"));
        assertEquals(2, new Config("guru.cfg", "next start").getInt("mapStyle"));
        Gui.edt(() -> viewer.setMapStyle(99)); // as at a start with a custom map no longer there
        // An unknown style falls back to the map named RWK Karte and stores 0.
        assertEquals("RWK Karte", viewer.getMap().getTileFactory().getInfo().getName());
        assertEquals(0, new Config("guru.cfg", "next start").getInt("mapStyle"));
        // Style 5 is the value Gui.start writes to guru.cfg, so later tests start from it again.
        Gui.edt(() -> styles.setSelectedIndex(5));

        TrackGuru.cfg.set("customMapUrl", "http://localhost:8642/tiles/{z}/{x}/{y}.png");
        // The tile factory's zoom level 6 becomes 13 in the URL (19 − 6), while x and y go in as
        // given.
        assertEquals("http://localhost:8642/tiles/13/4346/2795.png", CustomTileSource.create().getFactory().getInfo().getTileUrl(4346, 2795, 19 - 13));
        TrackGuru.cfg.set("customMapUrl", "");
        // An empty template yields no custom source.
        assertNull(CustomTileSource.create());

        JSplitPane split = (JSplitPane) SwingUtilities.getAncestorOfClass(JSplitPane.class, viewer);
        // The expand button is the first button under the viewer that has an icon.
        JButton expand = Gui.find(viewer, JButton.class, b -> b.getIcon() != null);
        Gui.edt(() -> split.setDividerLocation(300));
        Gui.edt(() -> expand.doClick());
        // Expanding moves the divider further out but keeps the location it came from, 300, in the
        // config.
        assertTrue(split.getDividerLocation() > 300);
        assertEquals(300, TrackGuru.cfg.getInt("dividerLocation"));
        Gui.edt(() -> expand.doClick());
        // A second click returns to that location.
        assertEquals(300, split.getDividerLocation());
        JSplitPane next = new JSplitPane();
        // A new DividerController over a fresh split pane takes 300 from the saved file.
        new DividerController(next, new Config("guru.cfg", "next start")).initialize();
        assertEquals(300, next.getDividerLocation());
    }

    /** What closing the window runs, without the end of the VM that follows it. */
    static void close() {
        WindowEvent closing = new WindowEvent(Gui.frame(), WindowEvent.WINDOW_CLOSING);
        // Each window listener is called directly rather than by sending the event through the
        // queue.
        for (WindowListener listener : Gui.frame().getWindowListeners())
            listener.windowClosing(closing);
    }

    @Test
    void closingAsksToSaveStoresTheCentreCleansTheCacheAndStartsTheUpdater() throws Exception {
        loadTrack();
        // One tile older and one younger than 30 days.
        File old = tile("old.png", 31), young = tile("young.png", 29); // maxCacheAge 30
        Gui.edt(() -> {
            control.getTrack().setDirty(true);
            viewer.getMap().setCenterPosition(new GeoPosition(48.1234, 9.4567));
        });
        PrintStream err = System.err;
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        // Standard error is captured to read what closing writes there; autoflush keeps the buffer
        // current.
        System.setErr(new PrintStream(messages, true));
        try {
            // Closing asks about the changed track in a modal dialog, hence Gui.later followed by
            // the answer no.
            Gui.later(OptionsTest::close);
            Gui.answer(false);
            assertTrue(messages.toString().contains("autoupdate.jar"), messages.toString()); // vmExec: not beside the classes
            messages.reset();
            TrackGuru.cfg.set("autoUpdate", 0);
            // No question opens here, so this close can run on the event thread and be waited for;
            // with autoUpdate 0 it writes nothing to standard error.
            Gui.edt(OptionsTest::close); // nothing to save: no question
            assertEquals("", messages.toString());
        } finally {
            System.setErr(err);
            // Auto update is switched on again and saved for the tests that follow.
            TrackGuru.cfg.set("autoUpdate", 1);
            TrackGuru.cfg.save();
        }
        // The frame stays up because close only runs the listeners.
        assertTrue(Gui.frame().isShowing());
        assertFalse(old.exists());
        assertTrue(young.exists());
        Config saved = new Config("guru.cfg", "next start");
        // The centre is stored in thousandths, cut off rather than rounded: 48.1234 gives 48123
        // and 9.4567 gives 9456.
        assertEquals(48123, saved.getInt("mapLat"));
        assertEquals(9456, saved.getInt("mapLon"));
        // A viewer built from the saved config starts at the stored centre.
        MapViewer next = Gui.edt(() -> new MapViewer(control, saved, null));
        assertEquals(48.123, next.getMap().getCenterPosition().getLatitude(), 0.001);
    }
}
