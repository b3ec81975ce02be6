package nop.gpx.track;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import nop.gpx.map.MapSegment;

/**
 * The reduced line of one track file, drawn on the overview map.
 */
public class Outline extends MapSegment {

    private final File file;
    private final long fileDate;
    private final long startTime;

    public Outline(File file, long fileDate, long startTime, ArrayList<Point> points) {
        super(points, new Color(0xd00000));
        this.file = file;
        this.fileDate = fileDate;
        this.startTime = startTime;
        setSelected(false);
    }

    public File getFile() {
        return file;
    }

    public long getFileDate() {
        return fileDate;
    }

    public long getStartTime() {
        return startTime;
    }
}
