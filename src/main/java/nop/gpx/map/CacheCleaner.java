/*
 * Deletes cached map tile files whose last modification is older than the configured number of
 * days, walking the tile cache folder recursively. Folders themselves are kept.
 */
package nop.gpx.map;

import java.io.File;

import nop.Config;
import nop.gpx.map.tiles.TileSource;

/**
 * Löscht Kartenkacheln aus dem Cache, die älter als "maxCacheAge" Tage sind; 0 behält alle.
 */
public class CacheCleaner
{
    private final Config cfg;

    public CacheCleaner(Config cfg)
    {
        this.cfg = cfg;
    }

    public void clean()
    {
        int days = cfg.getInt("maxCacheAge", 30);
        if (days > 0)
        {
            // The long literal keeps the multiplication in long: 30 days × 86,400,000 ms is
            // 2,592,000,000, which is beyond the int range.
            clean(TileSource.CACHE_DIR, System.currentTimeMillis() - days * 86_400_000L);
        }
    }

    private void clean(File folder, long limit)
    {
        File[] files = folder.listFiles();
        // listFiles returns null for a missing folder or an I/O error, and then there is nothing
        // to clean.
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                clean(file, limit);
            }
            else if (file.lastModified() < limit)
            {
                file.delete();
            }
        }
    }
}
