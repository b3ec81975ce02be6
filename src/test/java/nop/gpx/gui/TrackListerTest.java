/*
 * Drives the main window through the Controller and reads back the rows of the JList in the
 * TrackLister panel. One test checks three things: a chosen folder is listed oldest first, it is
 * kept in guru.cfg, and it is reread by the reload button. It also checks that the F2 and F1
 * bindings keep list mode while no track is loaded. The other test checks the message rows for an
 * empty folder and for a nonexistent one.
 */
package nop.gpx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.KeyStroke;

import nop.Config;
import nop.gpx.Controller;
import nop.gpx.Gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrackListerTest {

    @TempDir
    File dir;

    static List<String> rows() throws Exception {
        return Gui.rows(Gui.find(Gui.find(Gui.frame(), TrackLister.class, t -> true), JList.class, l -> true));
    }

    @Test
    void listsTheChosenFolderOldestFirstAndKeepsIt() throws Exception {
        Controller control = Gui.start();
        // Start time and file date are the same instant, so the expected order holds whichever of
        // the two the list sorts by.
        Gui.gpx(dir, "older", 1_700_000_000_000L, 1, 10).setLastModified(1_700_000_000_000L);
        Gui.gpx(dir, "newer", 1_710_000_000_000L, 1, 10).setLastModified(1_710_000_000_000L);
        Gui.edt(() -> control.setTrackDir(dir));
        assertEquals(List.of("older.gpx", "newer.gpx"), rows());
        // A fresh Config rereads guru.cfg, so this passes only if the folder was written to the
        // file.
        assertEquals(dir.getPath(), new Config("guru.cfg", "").get("trackDir", null), "kept for the next start");

        Gui.gpx(dir, "newest", 1_720_000_000_000L, 1, 10).setLastModified(1_720_000_000_000L);
        Gui.edt(() -> Gui.click(Gui.frame(), "Neu laden"));
        assertEquals(List.of("older.gpx", "newer.gpx", "newest.gpx"), rows());

        // F1 keeps the list mode; without a track F2 does not leave it
        JButton browse = Gui.find(Gui.frame(), JButton.class, b -> "Auswahl".equals(b.getText()));
        Gui.edt(() -> {
            // Each action is fetched through the window-wide input map and run with a null event,
            // so no keyboard focus is needed.
            for (int key : new int[] { KeyEvent.VK_F2, KeyEvent.VK_F1 })
                Gui.frame().getRootPane().getActionMap().get(Gui.frame().getRootPane()
                        .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(key, 0))).actionPerformed(null);
        });
        assertEquals(0, control.getMode());
        assertEquals(Color.orange, browse.getBackground());
        assertFalse(Gui.find(Gui.frame(), JButton.class, b -> "Auswerten".equals(b.getText())).isEnabled());
    }

    @Test
    void showsMessagesForEmptyAndMissingFolders() throws Exception {
        Controller control = Gui.start();
        Gui.edt(() -> control.setTrackDir(dir));
        assertEquals(List.of("Keine GPX Dateien gefunden"), rows());
        Gui.edt(() -> control.setTrackDir(new File(dir, "missing")));
        assertEquals(List.of("Gültiges Trackverzeichnis auswählen"), rows());
        assertNull(control.getTrack());
    }
}
