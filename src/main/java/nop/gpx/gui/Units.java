/*
 * Converts values stored in metres and km/h into the unit chosen for each quantity and formats
 * them. Every call reads the setting anew through index, so a changed setting applies to the next
 * format without any reset. The name and factor arrays are parallel, with index 0 metric and 1
 * imperial, in the same order as the option lists offered to the user.
 */
package nop.gpx.gui;

import nop.NopUtil;
import nop.gpx.TrackGuru;
import nop.gui.Lang;

/**
 * Units chosen in the settings (distanceUnit, elevationUnit, speedUnit) and the formatting of
 * values in them. Values are always kept in metres and km/h.
 */
public final class Units {

    private static final String[] DISTANCE = { "km", "mi" };
    /**
     * Metres per distance unit; formatting divides by it, so 16093.44 m shows as 10.00 mi.
     */
    private static final double[] DISTANCE_FACTOR = { 1000.0, 1609.344 };
    private static final String[] ELEVATION = { "m", "ft" };
    /**
     * Metres per elevation unit: 1000 m / 0.3048 ≈ 3280.8, shown as 3281 ft because elevations get
     * no decimals.
     */
    private static final double[] ELEVATION_FACTOR = { 1.0, 0.3048 };
    private static final String[] SPEED = { "km/h", "mph" };
    /**
     * km/h per speed unit: 80.4672 km/h / 1.609344 gives 50.0 mph.
     */
    private static final double[] SPEED_FACTOR = { 1.0, 1.609344 };

    private Units() {
    }

    /** Index of the chosen unit, 0 when the settings do not name a valid one. */
    private static int index(String key) {
        // Without a loaded configuration the metric unit is used. Any stored value other than 1
        // also falls back to 0, so the arrays are never indexed out of range.
        int index = TrackGuru.cfg == null ? 0 : TrackGuru.cfg.getInt(key, 0);
        return index == 1 ? 1 : 0;
    }

    public static String getDistanceUnit() {
        return DISTANCE[index("distanceUnit")];
    }

    public static String getElevationUnit() {
        return ELEVATION[index("elevationUnit")];
    }

    public static String getSpeedUnit() {
        return SPEED[index("speedUnit")];
    }

    public static String[] getDistanceOptions() {
        // The option order must match the arrays, because the chosen option's position is what
        // index reads back.
        return new String[] { translate("kilometer", "Kilometer (km)"), translate("mile", "Meilen (mi)") };
    }

    public static String[] getElevationOptions() {
        return new String[] { translate("meter", "Meter (m)"), translate("feet", "Fuß (ft)") };
    }

    public static String[] getSpeedOptions() {
        return new String[] { translate("kmh", "Kilometer pro Stunde (km/h)"), translate("mph", "Meilen pro Stunde (mph)") };
    }

    public static String formatDistance(double metres) {
        return formatDistance(metres, 2, true);
    }

    public static String formatDistance(double metres, int decimals, boolean withUnit) {
        int i = index("distanceUnit");
        return format(metres / DISTANCE_FACTOR[i], decimals, withUnit ? DISTANCE[i] : null);
    }

    public static String formatElevation(double metres) {
        return formatElevation(metres, true);
    }

    public static String formatElevation(double metres, boolean withUnit) {
        int i = index("elevationUnit");
        return format(metres / ELEVATION_FACTOR[i], 0, withUnit ? ELEVATION[i] : null);
    }

    public static String formatSpeed(double kmh) {
        return formatSpeed(kmh, true);
    }

    public static String formatSpeed(double kmh, boolean withUnit) {
        int i = index("speedUnit");
        return format(kmh / SPEED_FACTOR[i], 1, withUnit ? SPEED[i] : null);
    }

    private static String format(double value, int decimals, String unit) {
        String text = NopUtil.formatDouble(value, decimals);
        return unit == null ? text : text + " " + unit;
    }

    private static String translate(String key, String def) {
        return Lang.translate(null, "Units", key, def);
    }
}
