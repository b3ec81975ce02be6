package nop.gpx.stats;

import nop.gpx.gui.Units;

/**
 * Formats durations for the statistics.
 */
public final class TimeFormat {

    private TimeFormat() {
    }

    /** "label:  1h 02m 03s", hours left out below one hour. */
    public static String formatDeltaT(String label, long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        String time = hours > 0
                ? String.format("%dh %02dm %02ds", hours, seconds / 60 % 60, seconds % 60)
                : String.format("%dm %02ds", seconds / 60, seconds % 60);
        return label + ":  " + time;
    }

    /** As above, followed by the distance in the chosen unit. */
    public static String formatDeltaT(String label, long ms, double metres) {
        return formatDeltaT(label, ms) + "  " + Units.formatDistance(metres);
    }
}
