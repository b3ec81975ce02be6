/*
 * Loads one GPX file into segments of points and a list of named waypoints, and then supports
 * editing: refitting elevations, splitting, removing and merging with another loaded track. The
 * constructor reads the version from the file header, parses the file with the jpx reader, and
 * builds the segments before the waypoints, because the waypoint filter checks times against the
 * segments already built. A segment is kept only if it has more than five points, and each kept
 * segment gets the next rotation color and fresh stats. Split, remove, merge and elevation fitting
 * set the dirty flag, and content collects every file merged in.
 */
package nop.gpx.track;

import io.jenetics.jpx.GPX;
import io.jenetics.jpx.Length;
import io.jenetics.jpx.TrackSegment;
import io.jenetics.jpx.WayPoint;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JOptionPane;

import nop.gpx.dem.ElevationFitter;
import nop.gpx.map.ColorRotation;
import nop.gui.Lang;

/**
 * A parsed, loadable GPX Track, as consisting of Segments, which keep the
 * TrackPoints with their calculated stats.
 */
public class Track {

    /**
     * Elevation used for points and waypoints that have no elevation entry.
     */
    private static final Length seaLevel = Length.of(0, Length.Unit.METER);
    /**
     * The spaces on both sides keep the date apart from the index and the track name in segment
     * names.
     */
    private static SimpleDateFormat dfFull = new SimpleDateFormat("  dd.MM.yy HH:mm  ");
    private static final String emptyName = Lang.translate(null, "Track.emptyName", "<Leer>");

    /**
     * GPX10 and GPX11 also serve as indexes into versions: 0 selects V10 and 1 selects V11.
     */
    public static final int NO_GPX = -1, GPX10 = 0, GPX11 = 1;

    private ColorRotation colorRotation;
    private ArrayList<File> content;
    private String name;
    private boolean dirty = false;
    private ArrayList<Segment> segments;
    private ArrayList<MarkedPoint> waypoints;
    /**
     * Set to the reader's message when the file is rejected as invalid, and reset at the start of
     * each load.
     */
    private String errorInfo;

    public Track(File file) {
        content = new ArrayList<>();
        content.add(file);
        colorRotation = new ColorRotation();
        segments = new ArrayList<>();
        waypoints = new ArrayList<>();

        int format = detectFormat(file);
        GPX gpx = loadGPX(file, format);
        // An unknown format or a failed read leaves the track with no name, no segments and no
        // waypoints.
        if (gpx == null)
            return;

        List<io.jenetics.jpx.Track> gpxTracks = gpx.getTracks();
        if (!gpxTracks.isEmpty())
            parseTracks(gpxTracks);

        List<WayPoint> gpxWaypoints = gpx.getWayPoints();
        if (!gpxWaypoints.isEmpty())
            parseWaypoints(gpxWaypoints, gpxTracks.isEmpty());
    }

    /**
     * Detects the GPX version from the namespace found in the first bytes of the
     * file.
     *
     * @param file
     *            The track file.
     * @return one of {@link #NO_GPX}, {@link #GPX10}, {@link #GPX11}.
     */
    private int detectFormat(File file) {
        int type = NO_GPX;
        try {
            RandomAccessFile aFile = new RandomAccessFile(file, "r");
            FileChannel inChannel = aFile.getChannel();
            // At most 1000 bytes are read, so a namespace that first appears after them leaves the
            // result at NO_GPX.
            int readSize = (int) Math.min(inChannel.size(), 1000);
            ByteBuffer buffer = ByteBuffer.allocate(readSize);
            inChannel.read(buffer);
            buffer.flip();
            // The bytes are decoded with the platform default charset.
            String header = new String(buffer.array());
            inChannel.close();
            aFile.close();

            if (header.contains("www.topografix.com/GPX/1/1"))
                type = GPX11;
            else if (header.contains("www.topografix.com/GPX/1/0"))
                type = GPX10;
        } catch(IOException exc) { exc.printStackTrace(); }
        return type;
    }

    private static GPX.Version[] versions = new GPX.Version[] { GPX.Version.V10, GPX.Version.V11 };

    /**
     * Uses the jpx library to read the GPX file with the given format version.
     */
    private GPX loadGPX(File file, int format) {
        if (format == NO_GPX)
            return null;
        FileInputStream inputStream = null;
        try {
            errorInfo = null;
            inputStream = new FileInputStream(file);
            // The format is GPX10 or GPX11 here, because NO_GPX returned above, so the array index
            // is in range.
            return GPX.reader(versions[format]).read(inputStream);
        } catch(InvalidObjectException ioe) {
            errorInfo = ioe.getMessage();
            return null;
        } catch(IOException e) { e.printStackTrace(); return null; }
        finally {
            if (inputStream != null)
                try { inputStream.close(); } catch(IOException e) { e.printStackTrace(); }
        }
    }

    public boolean hasError() {
        return errorInfo != null;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    private void parseWaypoints(List<WayPoint> gpxWaypoints, boolean forceImport) {
        for (WayPoint gpxWaypoint : gpxWaypoints) {
            // Waypoints without a name are skipped.
            if (gpxWaypoint.getName().isPresent()) {
                Optional<ZonedDateTime> time = gpxWaypoint.getTime();
                // Times become epoch milliseconds with whole seconds only. A timed waypoint
                // outside every segment is dropped unless forceImport is set, and a waypoint
                // without a time is always kept.
                if (!forceImport && time.isPresent() && !isInSegments(time.get().toEpochSecond() * 1000))
                    continue;
                MarkedPoint waypoint = new MarkedPoint(
                    gpxWaypoint.getName().orElse(emptyName),
                    gpxWaypoint.getLatitude().doubleValue(),
                    gpxWaypoint.getLongitude().doubleValue(),
                    (time.isPresent()) ? time.get().toEpochSecond() * 1000 : 0,
                    gpxWaypoint.getElevation().orElse(seaLevel).doubleValue());
                waypoints.add(waypoint);
            }
        }
    }

    private boolean isInSegments(long time) {
        for (Segment segment : segments) if (segment.isInSegment(time))
            return true;
        return false;
    }

    private void parseTracks(List<io.jenetics.jpx.Track> gpxTracks) {
        // The index advances only for kept segments, so dropped short segments leave no gaps in
        // the "#n" numbering.
        int segIndex = 1;
        for (io.jenetics.jpx.Track gpxTrack : gpxTracks) {
            // Only the first GPX track sets the name; if it has no name, the fixed default is used
            // and later track names are ignored.
            if (name == null)
                name = gpxTrack.getName().orElse("Unbenannter Track");
            for (TrackSegment gpxSegment : gpxTrack.getSegments()) {
                boolean segNeedsName = true;
                Segment seg = new Segment(this);
                for (WayPoint gpxPoint : gpxSegment.getPoints()) {
                    Optional<ZonedDateTime> timestamp = gpxPoint.getTime();
                    Point point = new Point(
                        gpxPoint.getLatitude().doubleValue(),
                        gpxPoint.getLongitude().doubleValue(),
                        (timestamp.isPresent()) ? timestamp.get().toEpochSecond() * 1000 : 0,
                        gpxPoint.getElevation().orElse(seaLevel).doubleValue(),
                        gpxPoint.getName().orElse(null));
                    seg.add(point);
                    if (segNeedsName) {
                        // The name is built from the first point: "#", the index, the padded time
                        // and the track name. A point without a time has time 0, so the epoch
                        // start is formatted.
                        seg.setName("#" + segIndex + dfFull.format(point.getTime()) + name);
                        segNeedsName = false;
                    }
                }
                // Segments of five or fewer points are discarded together with their points.
                if (seg.size() > 5) {
                    segIndex++;
                    segments.add(seg);
                    seg.setColor(colorRotation.getNextColor());
                    seg.recalculate();
                }
            }
        }
    }

    public ArrayList<Segment> getSegments() {
        return segments;
    }

    public boolean isEmpty() {
        return segments.isEmpty() && waypoints.isEmpty();
    }

    public boolean hasWaypoints() {
        return !waypoints.isEmpty();
    }

    public String getName() {
        return name;
    }

    public void fitToMapElevation(ElevationFitter callback) {
        segments.forEach(segment -> {
            segment.fitToMapElevation(callback);
            // Recalculation follows each fit because the ascent and distance stats depend on the
            // new elevations.
            segment.recalculate();
        });
        dirty = true;
    }

    public List<MarkedPoint> getWaypoints() {
        return waypoints;
    }

    public void remove(Segment segment) {
        segments.remove(segment);
        dirty = true;
    }

    public Segment split(Segment segment, int index) {
        Segment newSegment = new Segment(this);
        // The segment must belong to this track; if it does not, indexOf gives -1 and the new
        // segment is inserted at the front.
        int pos = segments.indexOf(segment);
        segments.add(pos + 1, newSegment); // Insert after anchor and push down the rest.

        newSegment.setColor(colorRotation.getNextColor());
        newSegment.setName(segment.getName());
        // Both halves keep the original name, with ".1" and ".2" counters inserted by Segment.
        segment.insertNameCounter(".1");
        newSegment.insertNameCounter(".2");

        ArrayList<Point> points = segment.getPoints();
        // subList is a view of the original list: points from index to the end are copied into the
        // new segment first, then clearing the view removes them from the original, which keeps
        // points 0 to index-1.
        List<Point> newPoints = points.subList(index, points.size());
        newSegment.addAll(newPoints);
        newPoints.clear();
        segment.recalculate();
        newSegment.recalculate();

        dirty = true;
        return newSegment;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public ArrayList<File> getContent() {
        return content;
    }

    public void merge(Track in) {
        if (!in.segments.isEmpty()) {
            // An empty track uses Long.MIN_VALUE, so the order check never fires.
            long lastTime = segments.isEmpty() ? Long.MIN_VALUE : segments.get(segments.size() - 1).getEndTime();
            long firstTime = in.segments.get(0).getStartTime();
            // If the incoming data starts before this track ends, the user is asked to confirm;
            // only an explicit No cancels the whole merge, including the waypoints.
            if (lastTime > firstTime && JOptionPane.showConfirmDialog(null,
                Lang.translate(null, "Track.wrongOrderMessageHTML",
                    "Dieser Track wurde vor den bereits geladenen Daten|aufgezeichnet. Tracks sollten nur in korrekter|zeitlicher Reihenfolge zusammengef\u00fchrt werden.|Trotzdem fortfahren?"),
                Lang.translate(null, "Track.wrongOrderTitle", "Falsche Reihenfolge"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
                return;
            // Files and segments are taken over only when the incoming track has segments; the
            // segments are added by reference and recolored.
            content.addAll(in.content);
            in.segments.forEach(segment -> segment.setColor(colorRotation.getNextColor()));
            segments.addAll(in.segments);
        }
        // Incoming waypoints are added even when the other track has no segments.
        waypoints.addAll(in.waypoints);
        dirty = true;
    }

    public long getStartTime() {
        if (segments.isEmpty())
            return 0;
        Segment segment = segments.get(0);
        // Returns 0 when there are no segments or the first segment has no time.
        if (segment.hasTime())
            return segment.getStartTime();
        return 0;
    }

    public void removeWaypoints(int[] rows) {
        // Iterate backwards to not invalidate the row indexes with each remove:
        for (int i = rows.length - 1; i >= 0; i--)
            waypoints.remove(rows[i]);
    }

    public int findSegmentForTime(long time) {
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).isInSegment(time))
                return i;
        }
        // Index 0 is also returned when no segment contains the time, and when there are no
        // segments at all.
        return 0;
    }

}
