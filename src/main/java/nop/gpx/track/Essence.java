package nop.gpx.track;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import nop.gpx.GpxFile;
import nop.gpx.stats.DouglasPeucker;
import nop.gpx.stats.PointList;

/**
 * The overview of a track folder: one {@link Outline} per GPX file, kept in a plain text file in
 * that folder, one line per outline: file name, file date, start time and the points.
 */
public class Essence {

    /** Name of the overview file in the track folder. */
    public static final String FILE_NAME = ".trackguru-overview.txt";
    /** Points closer than this many metres to the outline are left out. */
    private static final int REDUCTION = 100;

    private final File folder;
    private final ArrayList<Outline> outlines = new ArrayList<>();
    private int missing;
    private int used;

    public Essence(File folder) {
        this.folder = folder;
        try {
            for (String line : Files.readAllLines(new File(folder, FILE_NAME).toPath(), StandardCharsets.UTF_8))
                outlines.add(parse(line));
        } catch(IOException | RuntimeException e) {
            // no overview yet, or an unreadable one: it is built again
            outlines.clear();
        }
        count();
    }

    private Outline parse(String line) {
        String[] parts = line.split("\t", -1);
        ArrayList<Point> points = new ArrayList<>();
        for (String pos : parts[3].split(" ")) {
            if (!pos.isEmpty()) {
                String[] latLon = pos.split(",");
                points.add(new Point(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), 0, 0, null));
            }
        }
        return new Outline(new File(folder, parts[0]), Long.parseLong(parts[1]), Long.parseLong(parts[2]), points);
    }

    private File[] files() {
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".gpx"));
        return files == null ? new File[0] : files;
    }

    /** Counts the files without outline and the outlines that match a current file. */
    private void count() {
        missing = 0;
        used = 0;
        for (File file : files()) {
            Outline outline = find(file);
            if (outline == null)
                missing++;
            else if (file.lastModified() <= outline.getFileDate())
                used++;
        }
    }

    public Outline find(File file) {
        for (Outline outline : outlines)
            if (outline.getFile().getName().equals(file.getName()))
                return outline;
        return null;
    }

    /** Marks the outline of that file as the only selected one. */
    public Outline select(GpxFile gpxFile) {
        Outline selected = gpxFile.getFile() == null ? null : find(gpxFile.getFile());
        outlines.forEach(outline -> outline.setSelected(outline == selected));
        return selected;
    }

    public boolean isEmpty() {
        return outlines.isEmpty();
    }

    public int size() {
        return outlines.size();
    }

    public boolean isOutdated() {
        return missing > 0 || used < outlines.size();
    }

    public int getMissing() {
        return missing;
    }

    public int getUsed() {
        return used;
    }

    public List<Outline> getOutlines() {
        return outlines;
    }

    /** Reads the files that have no outline or a newer date, and drops outlines without file. */
    public void update() {
        outlines.removeIf(outline -> !outline.getFile().exists());
        for (File file : files()) {
            Outline outline = find(file);
            if (outline == null || file.lastModified() > outline.getFileDate()) {
                outlines.remove(outline);
                outlines.add(read(file));
            }
        }
        count();
    }

    private Outline read(File file) {
        Track track = new Track(file);
        ArrayList<Point> points = new ArrayList<>();
        DouglasPeucker reducer = new DouglasPeucker();
        reducer.setMaxDistance(REDUCTION);
        for (Segment segment : track.getSegments()) {
            PointList list = new PointList(segment.getPoints());
            reducer.simplify(list);
            points.addAll(list.getPoints());
        }
        return new Outline(file, file.lastModified(), track.getStartTime(), points);
    }

    public void save() throws IOException {
        List<String> lines = new ArrayList<>();
        for (Outline outline : outlines) {
            StringBuilder line = new StringBuilder();
            line.append(outline.getFile().getName()).append('\t').append(outline.getFileDate()).append('\t').append(outline.getStartTime()).append('\t');
            for (Point point : outline.getPoints())
                line.append(point.getPosition().getLatitude()).append(',').append(point.getPosition().getLongitude()).append(' ');
            lines.add(line.toString());
        }
        Files.write(new File(folder, FILE_NAME).toPath(), lines, StandardCharsets.UTF_8);
    }
}
