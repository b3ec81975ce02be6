/*
 * Bright RWK tile source, its address pattern read from configuration key rwkBrightMapUrl.
 */
package nop.gpx.map.tiles;

import nop.gpx.TrackGuru;

public class RWKBrightTileSource extends TileSource
{
    public RWKBrightTileSource()
    {
        super("RWK Karte hell", TrackGuru.cfg.get("rwkBrightMapUrl", ""), 18,
            "© OpenStreetMap-Mitwirkende");
    }
}
