/*
 * Saves tracks and segments through the save dialog and reads the written files back. save starts
 * the controller's save without waiting, and answer then finds the dialog by its
 * FolderFavoriteBox. answer fills in the name, picks the time option by index in the other combo
 * box, ticks only the named check boxes and clicks "Speichern". load points the controller at the
 * temporary folder and selects the file by name, so each test works on control.getTrack(). points,
 * waypoints and count turn tracks and files into lists and tag counts that compare with one
 * assertion.
 */
package nop.gpx;

import static nop.gpx.LoadTrackTest.MAY;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.ListModel;

import nop.gpx.gui.FolderFavoriteBox;
import nop.gpx.gui.SaveDialog;
import nop.gpx.track.MarkedPoint;
import nop.gpx.track.Segment;
import nop.gpx.track.Track;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Saving a track or a segment with the options of the save dialog (J13, J16). */
class SaveTrackTest {

    @TempDir
    File dir;
    Controller control;
    Track track;

    @BeforeEach
    void start() throws Exception {
        control = Gui.start();
    }

    void load(File file) throws Exception {
        Gui.edt(() -> control.setTrackDir(dir));
        select(file.getName());
        // The empty task on the event thread lets the load queued by the selection run first, so
        // getTrack returns the selected file's track.
        Gui.edt(() -> {});
        track = control.getTrack();
        assertEquals(file, track.getContent().get(0));
    }

    static void select(String name) {
        ListModel<?> rows = LoadTrackTest.trackList().getModel();
        // Every row containing the name gets selected, so callers pass names that match only one
        // row.
        for (int i = 0; i < rows.getSize(); i++)
            if (rows.getElementAt(i).toString().contains(name))
                LoadTrackTest.select(i);
    }

    /** Opens the save dialog (F10 or the editor's buttons) and answers it. */
    File save(Segment segment, String name, int times, String... checked) throws Exception {
        Gui.later(() -> control.saveTrack(segment));
        return answer(name, times, checked);
    }

    /** Sets every option of the showing save dialog and clicks "Speichern". */
    static File answer(String name, int times, String... checked) throws Exception {
        JDialog dialog = Gui.dialog(FolderFavoriteBox.class);
        Gui.edt(() -> {
            // A null name keeps the file name the dialog proposes, which the segment test relies
            // on to get tour_2.gpx.
            if (name != null)
                Gui.find(dialog, JTextField.class, f -> true).setText(name);
            // times is the index of the timestamp option: in these tests 0 keeps the times, 1
            // shifts them and 2 removes them.
            Gui.find(dialog, JComboBox.class, c -> !(c instanceof FolderFavoriteBox)).setSelectedIndex(times);
            // Every box whose text is not in checked is cleared, so options ticked in an earlier
            // save do not carry over.
            Gui.findAll(dialog, JCheckBox.class).forEach(box -> box.setSelected(List.of(checked).contains(box.getText())));
            Gui.click(dialog, "Speichern");
        });
        Gui.edt(() -> {});
        return ((SaveDialog) dialog).getFile();
    }

    static List<String> points(List<Segment> segments) {
        // Each point becomes one string of position, elevation, time and name, so whole segment
        // lists compare at once.
        return segments.stream().flatMap(s -> s.getPoints().stream())
                .map(p -> p.getPosition() + " " + p.getElevation() + " " + p.getTime() + " " + p.getName()).toList();
    }

    static List<String> waypoints(File file) {
        return new Track(file).getWaypoints().stream().map(MarkedPoint::getName).toList();
    }

    static int count(File file, String tag) throws Exception {
        // A limit of -1 keeps trailing empty parts, so the number of pieces minus one counts every
        // match, including one at the very end. For example, "a<x>b<x>" gives three pieces and a
        // count of 2.
        return Files.readString(file.toPath()).split(tag, -1).length - 1;
    }

    @Test
    void savesTheTrackSoThatItReadsBackTheSame() throws Exception {
        load(Gui.gpx(dir, "tour", MAY, 2, 8, "Start@20", "Kiosk"));
        Gui.edt(() -> {
            // The marked point must come back as exactly one point named by its distance, "0" plus
            // two decimals and " km", with either separator.
            track.getSegments().get(1).mark(3);
            track.setDirty(true);
        });
        File file = save(null, "copy.gpx", 0);
        assertFalse(track.isDirty());
        // Saving under a new name keeps tour as the loaded track, while the list gains copy.gpx.
        assertEquals("tour", LoadTrackTest.status());
        assertTrue(LoadTrackTest.trackList().getModel().toString().contains("copy.gpx"));
        assertEquals(points(track.getSegments()), points(new Track(file).getSegments()));
        assertEquals(1, count(file, "<name>0[.,]\\d\\d km</name>"));
        // Only Start, which has a time, is written, because Kiosk has none and "Wegpunkte ohne
        // Zeit behalten" is not ticked.
        assertEquals(List.of("Start"), waypoints(file));
    }

    @Test
    void savesASegmentUnderItsNumberAndTheChangedTrackWhenLeavingIt() throws Exception {
        Gui.gpx(dir, "other", MAY + 86_400_000, 1, 8);
        load(Gui.gpx(dir, "tour", MAY, 2, 8));
        Gui.edt(() -> track.setDirty(true));
        File file = save(track.getSegments().get(1), null, 0);
        // Without a given name, a segment is saved as the track's name, an underscore and its
        // 1-based number.
        assertEquals(new File(dir, "tour_2.gpx"), file);
        assertEquals(points(track.getSegments().subList(1, 2)), points(new Track(file).getSegments()));
        assertTrue(track.isDirty(), "no question while the list is reloaded");

        // Leaving the still-changed track asks first; answering yes opens the save dialog, and
        // after kept.gpx is written with both segments, other is loaded.
        select("other"); // another track: asked, and saved
        Gui.answer(true);
        assertEquals(2, new Track(answer("kept.gpx", 0)).getSegments().size());
        assertEquals("other", control.getTrack().getName());
    }

    @Test
    void keepsAnonymisesOrRemovesTimestampsAndTakesTheFileDate() throws Exception {
        load(Gui.gpx(dir, "tour", MAY, 2, 8, "Start@20"));
        // With "aus Track übernehmen" ticked and times kept, the file's date is the track start,
        // MAY.
        assertEquals(MAY, save(null, "kept.gpx", 0, "aus Track übernehmen").lastModified());

        File file = save(null, "anon.gpx", 1, "aus Track übernehmen");
        Track anon = new Track(file);
        long shift = anon.getStartTime() - MAY;
        assertTrue(Math.abs(shift) > 86_400_000L * 365, "no longer shows when it was recorded");
        // The second segment's end at 670 s and the waypoint at 20 s keep their offsets from the
        // start, so the whole track moved by one shift.
        assertEquals(MAY + 670_000 + shift, anon.getSegments().get(1).getEndTime()); // intervals kept
        assertEquals(MAY + 20_000 + shift, anon.getWaypoints().get(0).getTime());
        assertEquals(anon.getStartTime(), file.lastModified());

        file = save(null, "none.gpx", 2, "aus Track übernehmen");
        // With times removed, no <time> tag is left and Start is still kept, while the file date
        // falls back to the time of saving.
        assertEquals(0, count(file, "<time>"));
        assertEquals(List.of("Start"), waypoints(file));
        assertTrue(file.lastModified() > System.currentTimeMillis() - 60_000);
    }

    @Test
    void removesWaypointsOrKeepsTimelessOnesOnRequest() throws Exception {
        load(Gui.gpx(dir, "tour", MAY, 1, 8, "Start@20", "Kiosk"));
        assertEquals(List.of("Start", "Kiosk"), waypoints(save(null, "b.gpx", 0, "Wegpunkte ohne Zeit behalten")));
        // "Wegpunkte entfernen" wins over keeping timeless waypoints, so nothing is left.
        assertEquals(List.of(), waypoints(save(null, "c.gpx", 0, "Wegpunkte entfernen", "Wegpunkte ohne Zeit behalten")));
    }

    @Test
    void simplifiesOverTheFilterRangeAndSavesSimplifiedRoutes() throws Exception {
        // Points 0 to 8 step north by 0.0005°, points 9 to 15 step east by 7e-4°, and each odd
        // point sits 5e-5° further north and east.
        StringBuilder corner = new StringBuilder(); // north, then east, zigzagging 4 to 6 m
        for (int i = 0; i < 16; i++)
            corner.append(Gui.point(49.5 + Math.min(i, 8) * 0.0005 + i % 2 * 5e-5, 11 + Math.max(i - 8, 0) * 7e-4 + i % 2 * 5e-5, 300, MAY + i * 10_000L));
        load(Gui.gpx(dir, "corner", corner.toString()));
        // Simplifying keeps three points, the start, the corner and the end, because the zigzag
        // stays within the filter range of 20.
        assertEquals(3, count(save(null, "simple.gpx", 0, "Vereinfachen"), "<trkpt"));
        File route = save(null, "route.gpx", 0, "Als Route speichern");
        assertEquals(3, count(route, "<rtept"));
        // A route file holds rtept elements and no trk element at all.
        assertEquals(0, count(route, "<trk"));
        Gui.edt(() -> control.getConfig().set("simplifyFilterRange", 1));
        // With a filter range of 1, the 4 to 6 m zigzag is kept and all 16 points survive; the
        // range is set back to 20 for later saves.
        assertEquals(16, count(save(null, "fine.gpx", 0, "Vereinfachen"), "<trkpt"));
        Gui.edt(() -> control.getConfig().set("simplifyFilterRange", 20));
    }

    @Test
    void asksBeforeOverwritingAndOffersTheLastSaveFolder() throws Exception {
        File file = Gui.gpx(dir, "tour", MAY, 1, 8);
        load(file);
        long size = file.length();
        // With confirmOverwrite on, saving over tour.gpx asks first. The click runs through later
        // so that Gui.answer(false) can answer the question; the dialog then stays open and the
        // file is unchanged.
        TrackGuru.cfg.set("confirmOverwrite", 1);
        Gui.later(() -> control.saveTrack(null));
        JDialog dialog = Gui.dialog(FolderFavoriteBox.class);
        Gui.later(() -> Gui.click(dialog, "Speichern"));
        Gui.answer(false);
        assertTrue(dialog.isShowing());
        assertEquals(size, file.length());
        File extra = new File(dir, "extra");
        extra.mkdir();
        // Choosing another folder avoids the overwrite question, so tour.gpx is written into
        // extra.
        Gui.edt(() -> Gui.find(dialog, FolderFavoriteBox.class, b -> true).setFolder(extra));
        Gui.edt(() -> Gui.click(dialog, "Speichern"));
        Gui.edt(() -> {});
        assertTrue(new File(extra, "tour.gpx").exists());

        // With useExtraSaveDir on, the dialog proposes the folder of the last save, extra, instead
        // of the track folder.
        TrackGuru.cfg.set("useExtraSaveDir", 1);
        Gui.later(() -> control.saveTrack(null));
        Gui.dialog(FolderFavoriteBox.class);
        assertEquals(extra, ((SaveDialog) dialog).getFile().getParentFile());
        Gui.edt(() -> Gui.click(dialog, "Abbruch"));
        // Both options are switched off again, because TrackGuru.cfg is static and shared with
        // other tests.
        TrackGuru.cfg.set("useExtraSaveDir", 0);
        TrackGuru.cfg.set("confirmOverwrite", 0);
    }
}
