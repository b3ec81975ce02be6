package nop.gpx.map.tiles;

import nop.gpx.TrackGuru;

/**
 * Eigene Kartenquelle aus den Einträgen customMap... der Konfiguration.
 */
public class CustomTileSource extends TileSource
{
    private CustomTileSource(String url)
    {
        super(TrackGuru.cfg.get("customMapName", "Eigene Karte"), url,
            TrackGuru.cfg.getInt("customMapMaxZoom", 18), TrackGuru.cfg.get("customMapAttribution", ""));
    }

    /** Die eigene Quelle, oder null, wenn keine Adresse eingetragen ist. */
    public static TileSource create()
    {
        String url = TrackGuru.cfg.get("customMapUrl", "");
        return url.isEmpty() ? null : new CustomTileSource(url);
    }
}
