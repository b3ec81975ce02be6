/*
 * Base of the map sources. Each subclass supplies a name, an address pattern, its highest web zoom
 * and an attribution text. getFactory builds a jxmapviewer tile factory from these, with tiles
 * cached on disk under CACHE_DIR. toString returns the name.
 */
package nop.gpx.map.tiles;

import java.io.File;

import org.jxmapviewer.cache.FileBasedLocalCache;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.TileFactory;
import org.jxmapviewer.viewer.TileFactoryInfo;

/**
 * Eine Kartenquelle: Kacheln nach einem Adressmuster mit {z}, {x} und {y}, im Dateicache
 * gehalten.
 */
public abstract class TileSource
{
    /** Ordner des Kachelcaches, relativ zum Arbeitsverzeichnis. */
    public static final File CACHE_DIR = new File("cache", "tiles");
    // jxmapviewer zählt die Zoomstufen umgekehrt: 0 ist die genaueste, TOTAL_ZOOM die ganze Welt.
    private static final int TOTAL_ZOOM = 19;
    private final String name;
    private final String urlPattern;
    private final int maxZoom;
    private final String attribution;

    protected TileSource(String name, String urlPattern, int maxZoom, String attribution)
    {
        this.name = name;
        this.urlPattern = urlPattern;
        this.maxZoom = maxZoom;
        this.attribution = attribution;
    }

    public TileFactory getFactory()
    {
        // Highest web zoom becomes jxmapviewer's lowest level: maxZoom 17 gives a minimum of 2, so
        // the finest level offered matches web zoom 17. The tiles are 256 pixels.
        TileFactoryInfo info = new TileFactoryInfo(name, TOTAL_ZOOM - maxZoom, TOTAL_ZOOM,
            TOTAL_ZOOM, 256, true, true, urlPattern, "x", "y", "z")
        {
            @Override
            public String getTileUrl(int x, int y, int zoom)
            {
                // Converts jxmapviewer's zoom back to web zoom: x 3, y 5, zoom 10 gives
                // "/9/3/5.png" for a pattern ending "{z}/{x}/{y}.png".
                return urlPattern.replace("{z}", Integer.toString(TOTAL_ZOOM - zoom))
                    .replace("{x}", Integer.toString(x)).replace("{y}", Integer.toString(y));
            }
        };
        DefaultTileFactory factory = new DefaultTileFactory(info);
        // Every factory built here shares the same cache folder.
        factory.setLocalCache(new FileBasedLocalCache(CACHE_DIR, false));
        return factory;
    }

    public String getAttribution()
    {
        return attribution;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
