/*
 * German OpenStreetMap tile source with a fixed address pattern and zoom up to 18.
 */
package nop.gpx.map.tiles;

public class OSMDeTileSource extends TileSource
{
    public OSMDeTileSource()
    {
        super("OpenStreetMap DE", "https://tile.openstreetmap.de/{z}/{x}/{y}.png", 18,
            "© OpenStreetMap-Mitwirkende");
    }
}
