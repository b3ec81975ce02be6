/*
 * Hike & Bike tile source with a fixed address pattern and zoom up to 19.
 */
package nop.gpx.map.tiles;

public class HikeBikeTileSource extends TileSource
{
    public HikeBikeTileSource()
    {
        super("Hike & Bike", "https://tiles.wmflabs.org/hikebike/{z}/{x}/{y}.png", 19,
            "© OpenStreetMap-Mitwirkende, Hike & Bike Map");
    }
}
