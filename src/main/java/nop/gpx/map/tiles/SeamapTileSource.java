/*
 * OpenSeaMap seamark tile source with a fixed address pattern and zoom up to 18.
 */
package nop.gpx.map.tiles;

public class SeamapTileSource extends TileSource
{
    public SeamapTileSource()
    {
        super("OpenSeaMap", "https://tiles.openseamap.org/seamark/{z}/{x}/{y}.png", 18,
            "© OpenStreetMap-Mitwirkende, © OpenSeaMap");
    }
}
