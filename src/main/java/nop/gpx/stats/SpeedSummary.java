/*
 * Splits a point list into runs of speed ranges, recomputes them by average speed and can append
 * per-range totals. collect buffers points until the Trigger fires, then adds the buffer to a run
 * of the trigger's dominant range and opens a new run only when that range changes. merge
 * reclassifies the runs by their average speed, absorbs short runs into their neighbours and joins
 * equal neighbours; updateTotal replaces the trailing sum entries. collect must run first, because
 * the other methods read the list that it creates.
 */
package nop.gpx.stats;

import java.util.ArrayList;
import java.util.List;

import nop.Config;
import nop.gpx.track.Point;
import nop.gpx.track.Segment;
import nop.gpx.track.Track;

/**
 * Klasse klassifiziert Punkte in Bereiche.
 */
public class SpeedSummary
{
    private SpeedProfile profile;
    private List<SpeedRange> ranges;
    private Trigger trigger;

    public SpeedSummary(SpeedProfile currentProfile, Config cfg)
    {
        this.profile = currentProfile;
        // One Trigger per summary, sized to the profile; its counters are not reset between
        // collect calls.
        trigger = new Trigger(profile.size(), cfg);
    }

    public void collect(Track track)
    {
        ArrayList<Point> points = new ArrayList<>();
        track.getSegments().forEach(segment -> points.addAll(segment.getPoints()));
        collect(points);
    }

    public void collect(Segment segment)
    {
        collect(segment.getPoints());
    }

    public void collect(ArrayList<Point> points)
    {
        ArrayList<Point> buffer = new ArrayList<>(profile.size() * 10);
        ranges = new ArrayList<>(500);
        SpeedRange currentRange = null;
        for (Point point : points)
        {
            // The point's stored range is used as an index into the trigger's per-range counters.
            int speedRange = point.getSpeedRange();
            buffer.add(point);
            if (trigger.hasFired(speedRange, point.getDeltaT()))
            {
                speedRange = trigger.getRange();
                // Successive firings with the same dominant range keep extending the current run.
                if (currentRange == null || speedRange != currentRange.getRange())
                {
                    currentRange = new SpeedRange(speedRange);
                    ranges.add(currentRange);
                }
                currentRange.add(buffer);
                buffer.clear();
            }
        }

        // Points left after the last firing join the last run; if the trigger never fires, no run
        // is created and the list stays empty.
        if (currentRange != null)
        {
            currentRange.add(buffer); // letzten Punkte noch hinzufügen
        }

        ranges.forEach(SpeedRange::calculate);
    }

    /**
     * Bereiche nach Durchschnittsgeschwindigkeit neu einordnen. Kurze Bereiche (kürzer als
     * maxDuration) zwischen zwei Nachbarbereichen werden einem der Nachbarbereiche zugeordnet.
     */
    public void merge(int maxDuration)
    {
        // neu einordnen
        for (SpeedRange range : ranges)
        {
            // Runs in range 0 keep their index; every other run is reclassified by its own average
            // speed.
            if (range.getRange() > 0)
            {
                range.setRange(profile.findRange(range.getSpeed()));
            }
        }

        boolean dirty = false;
        // The first and last runs are never reassigned, and the pass repeats until it makes no
        // change.
        int size = ranges.size() - 1; // ohne letzten Wert
        do
        {
            dirty = false;
            for (int i = 1; i < size; i++) // ohne ersten und letzten Wert
            {
                if (ranges.get(i).getDuration() < maxDuration)
                {
                    int rangeBefore = ranges.get(i - 1).getRange();
                    int range = ranges.get(i).getRange();
                    int rangeAfter = ranges.get(i + 1).getRange();

                    // For example, neighbours 2 and 2 around a short run in range 1 turn it into
                    // 2; the sequence 1, 2, 3 turns the middle run into 3; and 3, 2, 1 turns it
                    // into 3.
                    if (rangeBefore == rangeAfter && range < rangeBefore)
                    {
                        ranges.get(i).setRange(rangeBefore); // Ausreisser
                        dirty = true;
                    }
                    else if (rangeBefore == range - 1 && rangeAfter == range + 1)
                    {
                        ranges.get(i).setRange(rangeAfter); // nächster Bereich, tendenz schneller
                        dirty = true;
                    }
                    else if (rangeBefore == range + 1 && rangeAfter == range - 1)
                    {
                        ranges.get(i).setRange(rangeBefore); // Zurückkehrender Bereich
                        dirty = true;
                    }
                }
            }
        }
        while (dirty);

        mergeEqualRanges();
    }

    public void mergeEqualRanges()
    {
        int size = ranges.size() - 1; // ohne letzten Wert
        for (int i = 0; i < size; i++)
        {
            if (ranges.get(i).getRange() == ranges.get(i + 1).getRange())
            {
                ranges.get(i).merge(ranges.get(i + 1));
                ranges.remove(i + 1);
                // Staying at the same index lets a chain merge fully: ranges 1, 1, 1 merge at i =
                // 0 twice into a single run.
                i--; // gleiche Stelle erneut prüfen, weiterer Merge möglich
                size--;
            }
        }
    }

    public List<SpeedRange> getRanges()
    {
        return ranges;
    }

    public SpeedProfile getProfile()
    {
        return profile;
    }

    /**
     * Summe hinzufügen
     */
    public void updateTotal()
    {
        // vorhandene Summen entfernen
        while (!ranges.isEmpty() && ranges.get(ranges.size() - 1).isSum())
        {
            ranges.remove(ranges.size() - 1);
        }

        // Sum entries are appended in profile order, so the sum for range r sits at sumIndex + r;
        // removing old sums first keeps repeated calls from stacking them.
        int sumIndex = ranges.size(); // neue hinzufügen
        for (int i = 0; i < profile.size(); i++)
        {
            ranges.add(new SpeedRange(i, true));
        }

        for (int i = 0; i < sumIndex; i++)
        {
            SpeedRange range = ranges.get(i);
            ranges.get(sumIndex + range.getRange()).accumulate(range);
        }

        // Fehlersumme nur anzeigen, wenn vorhanden
        if (ranges.get(ranges.size() - 1).getDuration() == 0)
        {
            ranges.remove(ranges.size() - 1);
        }
    }

    /**
     * Geschw.bereiche anpassen, für manuelle Korrektur
     *
     * @param index
     * @param range
     */
    public void setRange(int index, int range)
    {
        // The index counts positions in the run list, which also includes any sum entries.
        ranges.get(index).setRange(range);
    }
}
