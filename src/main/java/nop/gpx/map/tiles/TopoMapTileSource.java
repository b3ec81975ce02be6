/*
 * OpenTopoMap tile source, limited to zoom 17, crediting both map data and rendering.
 */
package nop.gpx.map.tiles;

public class TopoMapTileSource extends TileSource
{
    public TopoMapTileSource()
    {
        super("OpenTopoMap", "https://tile.opentopomap.org/{z}/{x}/{y}.png", 17,
            "Kartendaten: © OpenStreetMap-Mitwirkende, SRTM | Kartendarstellung: © OpenTopoMap (CC-BY-SA)");
    }
}
