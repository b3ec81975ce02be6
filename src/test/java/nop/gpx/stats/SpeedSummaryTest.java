/*
 * Checks three parts of the speed statistics. A Trigger picks a speed range from timed samples, a
 * SpeedProfile is read from CSV, and a SpeedSummary groups consecutive points into ranges, merges
 * short ones and appends sums. Tests set the static Profiler.currentProfile first, so results do
 * not depend on test order.
 */
package nop.gpx.stats;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nop.Config;
import nop.gpx.Gui;
import nop.gpx.track.Point;
import nop.gpx.track.Segment;
import nop.gpx.track.Track;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpeedSummaryTest {

    @TempDir
    File dir;

    Config config(String values) throws Exception {
        File file = new File(dir, "test.cfg");
        Files.writeString(file.toPath(), values);
        return new Config(file.getPath(), "test");
    }

    @Test
    void triggerFiresOnTheThresholdOrTheWindowWithTheLongestRange() throws Exception {
        Trigger trigger = new Trigger(3, config("progressMatchDuration=10\nprogressMaxDuration=12\n"));
        assertFalse(trigger.hasFired(1, 4));
        assertFalse(trigger.hasFired(0, 3));
        // Samples are (range, seconds): range 1 sums 4 + 7 = 11 s, past the 10 s match duration.
        assertTrue(trigger.hasFired(1, 7), "range 1 reached 11 s");
        assertEquals(1, trigger.getRange());
        assertFalse(trigger.hasFired(0, 4));
        assertFalse(trigger.hasFired(1, 3));
        // Counting starts anew after firing. Here 4 + 3 + 6 = 13 s exceeds the 12 s maximum with
        // no range at 10 s, so the range with the most time wins: range 2, with 6 s.
        assertTrue(trigger.hasFired(2, 6), "window of 13 s exceeds 12 s");
        assertEquals(2, trigger.getRange());
        Trigger late = new Trigger(3, config("progressMatchDuration=10\nprogressMinDuration=20\n"));
        // The 15 s in range 1 would match, but the total is under the 20 s minimum; the next 5 s
        // reach it.
        assertFalse(late.hasFired(1, 15), "no decision before 20 s");
        assertTrue(late.hasFired(1, 5));
    }

    @Test
    void readsProfileFiles() throws Exception {
        File file = new File(dir, "Rad.csv");
        Files.writeString(file.toPath(), "Pause,3,808080\nSchnell,30,00ff00\nFehler,999,ff0000\n");
        SpeedProfile profile = new SpeedProfile(file.getPath());
        assertEquals("Rad", profile.toString());
        // Each line holds a name, an upper speed limit and a hex colour. So 2.9 stays below 3,
        // while 3 itself already falls in range 1. Both 500 and -1 land in the last range, the
        // error one.
        assertEquals(List.of(0, 1, 2, 2), List.of(profile.findRange(2.9), profile.findRange(3), profile.findRange(500), profile.findRange(-1)));
        assertTrue(profile.isError(2));
        assertEquals(new Color(0x00ff00), profile.getColor(1));
        // The cap is the 30 of the highest non-error range, not the 999 of the error range.
        assertEquals(30, profile.limitSpeed(100));
    }

    /** Points every 5 s: moving 35 m, standing after the given indexes. */
    static Segment ride(int points, int... stops) {
        Segment segment = new Segment(null);
        double lat = 49;
        for (int i = 0; i < points; i++) {
            final int index = i;
            if (java.util.stream.IntStream.of(stops).noneMatch(stop -> stop == index))
                lat += 0.0003;
            segment.add(new Point(lat, 11, 1_000_000 + i * 5_000L, 300, null));
        }
        segment.recalculate();
        return segment;
    }

    @Test
    void mergesShortRangesIntoTheirNeighboursAndSumsUp() throws Exception {
        Profiler.currentProfile = new SpeedProfile();
        SpeedSummary summary = new SpeedSummary(Profiler.currentProfile, config(""));
        summary.collect(ride(12, 6).getPoints());
        // The step into point 6 does not move, so its speed 0 forms a pause range between two
        // moving ones.
        assertEquals(List.of(1, 0, 1), summary.getRanges().stream().map(SpeedRange::getRange).toList());
        summary.merge(10);
        assertEquals(1, summary.getRanges().size());
        // The 5 s pause is shorter than 10 and joins its neighbours: eleven 5 s steps give 55 s.
        assertEquals(55, summary.getRanges().get(0).getDuration());
        summary.updateTotal();
        // Two calls still leave three entries, so calling again does not append the sums twice.
        summary.updateTotal();
        List<SpeedRange> ranges = summary.getRanges();
        assertEquals(3, ranges.size(), "one range and the sums of pause and moving, no error sum");
        assertTrue(ranges.get(1).isSum() && ranges.get(2).isSum());
        assertEquals(55, ranges.get(2).getDuration());
    }

    @Test
    void summarisesTheWholeTrack() throws Exception {
        Profiler.currentProfile = new SpeedProfile();
        Track track = new Track(Gui.gpx(dir, "two", 1_714_557_600_000L, 2, 10));
        SpeedSummary summary = new SpeedSummary(Profiler.currentProfile, config(""));
        summary.collect(track);
        summary.updateTotal();
        SpeedRange moving = summary.getRanges().get(summary.getRanges().size() - 1);
        // The sum over both segments, 2 * 9 * 10 = 180 s, shows that collect with a Track covers
        // every segment.
        assertEquals(2 * 9 * 10, moving.getDuration(), "both segments");
    }
}
