package nop.gpx;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * A row of the track list: a GPX file, or a message when there is no file.
 */
public class GpxFile implements Comparable<GpxFile> {

    private static SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm");

    private final File file;
    private final String message;
    private long startTime;

    public GpxFile(File file) {
        this.file = file;
        this.message = null;
    }

    public GpxFile(String message) {
        this.file = null;
        this.message = message;
    }

    public File getFile() {
        return file;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** The start time when known, else the file's date. */
    private long getTime() {
        return startTime > 0 ? startTime : file.lastModified();
    }

    /** Oldest first, so that files chosen in the list merge in the order they were recorded. */
    @Override
    public int compareTo(GpxFile other) {
        return Long.compare(getTime(), other.getTime());
    }

    @Override
    public String toString() {
        if (file == null)
            return message;
        return startTime > 0 ? df.format(startTime) + "  " + file.getName() : file.getName();
    }
}
