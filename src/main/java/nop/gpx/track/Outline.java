package nop.gpx.track;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.File;
import java.util.ArrayList;

import nop.gpx.map.MapSegment;

import org.jxmapviewer.JXMapViewer;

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

    /** Always in its own colour: outlines have no speeds. */
    @Override
    public void paint(Graphics2D g, JXMapViewer map, boolean showSpeed) {
        super.paint(g, map, false);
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
