/*
 * RWK tile source, its address pattern read from configuration key rwkMapUrl, zoom up to 18.
 */
package nop.gpx.map.tiles;

import nop.gpx.TrackGuru;

public class RWKTileSource extends TileSource
{
    public RWKTileSource()
    {
        super("RWK Karte", TrackGuru.cfg.get("rwkMapUrl", ""), 18,
            "© OpenStreetMap-Mitwirkende");
    }
}
