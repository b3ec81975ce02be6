/*
 * Drives the track folder overview through the running GUI. It writes two GPX files whose file
 * dates run opposite to their recording order and points the controller at the folder. Before the
 * overview, the list follows the file dates. Once the overview map is built, the list shows start
 * times in recording order. The test then checks hover highlighting on the map, the button that
 * sets file dates to track starts, and the status counts after a reload finds one new and one
 * changed file.
 */
package nop.gpx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;

import nop.gpx.gui.TrackLister;
import nop.gpx.track.Essence;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The overview map of the track folder (J6). */
class OverviewTest {

    @TempDir
    File dir;

    static List<String> rows() throws Exception {
        return Gui.rows(LoadTrackTest.trackList());
    }

    static String status() {
        // The substring "kannt" matches both "Bekannt: n" and "Unbekannt: ...", so one lookup
        // finds the status label before and after a reload.
        return Gui.find(Gui.frame(), JLabel.class, l -> l.getText() != null && l.getText().contains("kannt")).getText();
    }

    @Test
    void readsStoresAndShowsTheFolderWithStartTimesAndHover() throws Exception {
        Controller control = Gui.start();
        long may = LoadTrackTest.MAY, day = 86_400_000, now = System.currentTimeMillis();
        File early = Gui.gpx(dir, "early", may, 1, 10);
        File late = Gui.gpx(dir, "late", may + day, 1, 10);
        // Setting late's date a minute back makes the list put late first, the reverse of the
        // recording order the overview gives later.
        late.setLastModified(now - 60_000); // the oldest file holds the newest track
        Gui.edt(() -> control.setTrackDir(dir));
        assertEquals(List.of("late.gpx", "early.gpx"), rows());

        Gui.edt(() -> Gui.click(Gui.frame(), "\u00dcbersichtskarte"));
        // Pressing the overview button writes Essence.FILE_NAME into the track folder itself.
        assertTrue(new File(dir, Essence.FILE_NAME).exists());
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm");
        // Each row is now prefixed with its start time as dd.MM.yy HH:mm and two spaces, with
        // early first because it was recorded a day earlier.
        assertEquals(List.of(df.format(may) + "  early.gpx", df.format(may + day) + "  late.gpx"), rows());
        assertEquals("Bekannt: 2", status());

        JList<?> list = LoadTrackTest.trackList();
        Essence shown = Gui.find(Gui.frame(), TrackLister.class, t -> true).getOverview();
        // After the reorder, row 0 is early and row 1 is late, and each move must leave exactly
        // one outline selected.
        for (int row : new int[] { 0, 1 }) { // the mouse over a row highlights that track only
            Gui.edt(() -> {
                Rectangle cell = list.getCellBounds(row, row);
                // The move is placed 5 px right and 2 px down from the cell's corner, so it falls
                // inside that row.
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_MOVED, 0, 0, cell.x + 5, cell.y + 2, 0, false));
            });
            assertTrue(shown.find(row == 0 ? early : late).isSelected());
            assertEquals(1, shown.getOutlines().stream().filter(o -> o.isSelected()).count());
        }

        Gui.edt(() -> Gui.click(Gui.frame(), "Zeiten setzen"));
        // "Zeiten setzen" gives each file its track's start as last-modified time, may for early
        // and may + day for late.
        assertEquals(List.of(may, may + day), List.of(early.lastModified(), late.lastModified()));

        Gui.gpx(dir, "added", may, 1, 5);
        // Moving late's date a minute past its recorded state makes it outdated, and added has no
        // entry yet, which gives "Unbekannt: 1 / Veraltet 1". Building the overview again makes
        // all three known.
        late.setLastModified(now + 60_000);
        Gui.edt(() -> Gui.click(Gui.frame(), "Neu laden"));
        assertEquals("Unbekannt: 1 / Veraltet 1", status());
        Gui.edt(() -> Gui.click(Gui.frame(), "\u00dcbersichtskarte"));
        assertEquals("Bekannt: 3", status());
    }
}
