/*
 * Exercises the track list: loading one GPX file, refusing files the program reports as holding no
 * tracks, merging several files, and deleting a file. Tests write files into a temporary folder
 * and point the controller at it. They then select rows with select and either flush the event
 * queue with an empty Gui.edt or answer the question that the selection opens. The helpers info,
 * analyzable and status read back what the frame shows.
 */
package nop.gpx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;

import nop.gpx.gui.InfoBox;
import nop.gpx.gui.TrackLister;
import nop.gpx.gui.TrackStatus;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading, merging and deleting tracks from the track list (J3, J4, J5). */
class LoadTrackTest {

    static final long MAY = 1_714_550_400_000L; // 2024-05-01 08:00 UTC

    @TempDir
    File dir;
    Controller control;

    @BeforeEach
    void start() throws Exception {
        control = Gui.start();
    }

    /**
     * The first JList inside the TrackLister.
     */
    static JList<?> trackList() {
        return Gui.find(Gui.find(Gui.frame(), TrackLister.class, t -> true), JList.class, l -> true);
    }

    /** Selects the rows as clicks (and Ctrl-clicks) would, without waiting for dialogs. */
    static void select(int... rows) {
        // Posted without waiting, since a selection may open a modal question that would block
        // invokeAndWait; callers wait afterwards with Gui.edt or Gui.answer.
        Gui.later(() -> { // a click changes the selection while the list is adjusting, and ends it once
            trackList().setValueIsAdjusting(true);
            trackList().setSelectedIndices(rows);
            trackList().setValueIsAdjusting(false);
        });
    }

    static List<String> info() throws Exception {
        List<InfoBox> boxes = Gui.findAll(Gui.frame(), InfoBox.class); // the last one lies under the map
        return Gui.rows(Gui.find(boxes.get(boxes.size() - 1), JList.class, l -> true));
    }

    static boolean analyzable() {
        // The analysis button is found by its text.
        return Gui.find(Gui.frame(), JButton.class, b -> "Auswerten".equals(b.getText())).isEnabled();
    }

    static String status() {
        // The first label inside TrackStatus holds the track's name, with a suffix once the track
        // has changes.
        return Gui.find(Gui.find(Gui.frame(), TrackStatus.class, t -> true), JLabel.class, l -> true).getText();
    }

    @Test
    void loadsOneFileWithSegmentsWaypointsAndSummary() throws Exception {
        // Two segments of eight points, plus one waypoint timed 20 s after the start and one
        // without a time.
        Gui.gpx(dir, "tour", MAY, 2, 8, "Start@20", "Kiosk");
        Gui.edt(() -> control.setTrackDir(dir));
        select(0);
        // An empty task queued after the selection returns only after the selection's own task has
        // run.
        Gui.edt(() -> {});
        assertEquals(2, control.getTrack().getSegments().size());
        assertEquals(2, control.getTrack().getWaypoints().size());
        List<String> info = info();
        assertTrue(info.get(0).startsWith("Aufzeichnung von "), info.toString());
        // Each segment has 7 gaps of about 75 m, so the two segments come to about 1.05 km; the
        // pattern accepts either decimal separator.
        assertTrue(info.get(1).matches("Strecke:  1[,.]\\d\\d km"), info.get(1));
        assertEquals(List.of("16 Punkte", "2 markierte Wegpunkte", "tour", "2 Abschnitt(e)"), info.subList(2, 6));
        assertEquals("tour", status());
        assertTrue(analyzable());
    }

    @Test
    void rejectsFilesWithoutTracks() throws Exception {
        // A latitude that is not a number, in a document that is never closed.
        Files.writeString(new File(dir, "broken.gpx").toPath(), "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\"><trk><trkseg><trkpt lat=\"x\"/>");
        Gui.gpx(dir, "short", MAY, 1, 5);
        Gui.edt(() -> control.setTrackDir(dir));
        // Both the malformed file and the valid five-point file are reported as holding no tracks,
        // leave no track loaded and disable the analysis button.
        for (int row = 0; row < 2; row++) {
            select(row);
            Gui.edt(() -> {});
            assertEquals("Keine Tracks in Track gefunden.", info().get(0));
            assertNull(control.getTrack());
            assertFalse(analyzable());
        }
        // The list's order is not assumed: the row whose name starts with broken is picked by its
        // text.
        select(trackList().getModel().getElementAt(0).toString().startsWith("broken") ? 0 : 1);
        Gui.edt(() -> {});
        assertTrue(info().size() > 2, "the reader's error text follows: " + info());
    }

    @Test
    void mergesChosenFilesInRecordedOrderAndAsksBeforeDroppingChanges() throws Exception {
        for (int i = 0; i < 3; i++)
            Gui.gpx(dir, "abc".substring(i, i + 1), MAY + i * 3_600_000, 1 + i % 2, 8).setLastModified(MAY + i * 3_600_000);
        Gui.edt(() -> control.setTrackDir(dir));
        select(0, 1, 2); // oldest first: no order question
        Gui.edt(() -> {});
        assertEquals(List.of("a.gpx", "b.gpx", "c.gpx"), control.getTrack().getContent().stream().map(File::getName).toList());
        List<Long> starts = control.getTrack().getSegments().stream().map(s -> s.getStartTime()).toList();
        // The merged segments are in order of start time.
        assertEquals(starts.stream().sorted().toList(), starts);
        assertEquals(4, starts.size());
        // The merged track takes the first file's name and counts as changed.
        assertEquals("a (geändert)", status());
        assertEquals("32 Punkte", info().get(2));

        select(0, 2); // b left out: the changed track is not dropped unasked
        // Answering no to the question lets the new selection load.
        Gui.answer(false);
        assertEquals(List.of("a.gpx", "c.gpx"), control.getTrack().getContent().stream().map(File::getName).toList());

        select(2);
        Gui.answer(false);
        select(1, 2);
        Gui.answer(false); // b was recorded before c: wrong order, not merged
        // After declining, the track still holds a single segment.
        assertEquals(1, control.getTrack().getSegments().size());
    }

    @Test
    void deletesTheLoadedFileAfterConfirmation() throws Exception {
        File file = Gui.gpx(dir, "gone", MAY, 1, 8);
        Gui.edt(() -> control.setTrackDir(dir));
        select(0);
        Gui.edt(() -> {});
        // Löschen opens a modal confirmation, so it is clicked with Gui.later and answered from
        // this thread: no keeps the file, yes removes it.
        Gui.later(() -> Gui.click(Gui.frame(), "Löschen"));
        Gui.answer(false);
        assertTrue(file.exists());
        Gui.later(() -> Gui.click(Gui.frame(), "Löschen"));
        Gui.answer(true);
        assertFalse(file.exists());
        assertNull(control.getTrack());
        // With the folder empty, the list shows a single placeholder row.
        assertEquals("Keine GPX Dateien gefunden", trackList().getModel().getElementAt(0).toString());
    }
}
