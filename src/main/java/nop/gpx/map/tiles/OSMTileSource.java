/*
 * OpenStreetMap tile source with a fixed address pattern and zoom up to 19.
 */
package nop.gpx.map.tiles;

public class OSMTileSource extends TileSource
{
    public OSMTileSource()
    {
        super("OpenStreetMap", "https://tile.openstreetmap.org/{z}/{x}/{y}.png", 19,
            "© OpenStreetMap-Mitwirkende");
    }
}
