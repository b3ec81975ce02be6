package nop.gpx.stats;

/**
 * Distance between two positions on the earth's surface.
 */
public final class DistanceCalc {

    /** Mean earth radius in metres. */
    private static final double EARTH_RADIUS = 6371000.0;

    private DistanceCalc() {
    }

    /**
     * Great circle distance (haversine) in metres, with the ascend taken in as the other leg of a
     * right triangle.
     */
    public static double calcDist(double lat1, double lon1, double lat2, double lon2, double ascend) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double flat = 2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return Math.sqrt(flat * flat + ascend * ascend);
    }
}
