package nop.gpx.dem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import nop.gpx.TrackGuru;

/**
 * One 1°x1° tile of the 3-arc-second DEM: a .hgt file of 1201x1201 big-endian 16-bit samples,
 * north row first. Missing tiles are downloaded as the zip of their block into the cache folder.
 */
public class DemTile {

    static final int SIZE = 1201;
    private static final short VOID = -32768;

    static File cacheDir = new File("cache/dem");
    private static int cacheSize = 20;
    /** Tiles in memory, least recently used first. */
    private static final Map<String, DemTile> tiles = new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, DemTile> eldest) {
            return size() > cacheSize;
        }
    };
    /** Blocks asked from the server in this run, found or not. */
    private static final Set<String> askedBlocks = new HashSet<>();

    private final short[] samples = new short[SIZE * SIZE];

    private DemTile(File file) throws IOException {
        ByteBuffer.wrap(Files.readAllBytes(file.toPath())).asShortBuffer().get(samples);
    }

    public static synchronized void setCacheSize(int n) {
        cacheSize = n;
    }

    /** Elevation in metres, interpolated between the four surrounding samples; NaN without data. */
    public static synchronized double getElevation(double lat, double lon) {
        int south = (int) Math.floor(lat), west = (int) Math.floor(lon);
        DemTile tile = get(south, west);
        if (tile == null)
            return Double.NaN;
        double y = (south + 1 - lat) * (SIZE - 1), x = (lon - west) * (SIZE - 1);
        int row = Math.min((int) y, SIZE - 2), col = Math.min((int) x, SIZE - 2);
        double top = tile.interpolate(row, col, x - col), bottom = tile.interpolate(row + 1, col, x - col);
        return top + (bottom - top) * (y - row);
    }

    private double interpolate(int row, int col, double fraction) {
        short left = samples[row * SIZE + col], right = samples[row * SIZE + col + 1];
        return left == VOID || right == VOID ? Double.NaN : left + (right - left) * fraction;
    }

    /** The tile from memory, the cache folder or the server; null when there is none. */
    private static DemTile get(int south, int west) {
        String name = tileName(south, west);
        DemTile tile = tiles.get(name);
        if (tile != null)
            return tile;
        File file = new File(cacheDir, name);
        String block = blockName(south + 0.5, west + 0.5);
        if (!file.exists() && askedBlocks.add(block))
            download(block);
        if (!file.exists())
            return null;
        try {
            tile = new DemTile(file);
        } catch (IOException | RuntimeException e) {
            System.err.println("DEM tile " + file + " unreadable: " + e);
            return null;
        }
        tiles.put(name, tile);
        return tile;
    }

    /** File name of the tile whose south-west corner is given, like N49E011.hgt. */
    static String tileName(int south, int west) {
        return String.format(Locale.ROOT, "%s%02d%s%03d.hgt", south < 0 ? "S" : "N", Math.abs(south),
                west < 0 ? "W" : "E", Math.abs(west));
    }

    /** The block of the 1:1 000 000 map sheet grid holding the position, like M32; "S" in the south. */
    static String blockName(double lat, double lon) {
        return (lat < 0 ? "S" : "") + (char) ('A' + (int) (Math.abs(lat) / 4)) + ((int) Math.floor((lon + 180) / 6) + 1);
    }

    /** Unpacks every .hgt of the block's zip into the cache folder. */
    private static void download(String block) {
        String base = TrackGuru.cfg == null ? "http://viewfinderpanoramas.org/dem3/"
                : TrackGuru.cfg.get("demUrl", "http://viewfinderpanoramas.org/dem3/");
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(base + block + ".zip").openConnection();
            con.setConnectTimeout(15000);
            con.setReadTimeout(60000);
            int code = con.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND)
                return; // this DEM has no such block
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("HTTP " + code);
            Files.createDirectories(cacheDir.toPath());
            try (InputStream in = con.getInputStream(); ZipInputStream zip = new ZipInputStream(in)) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                    String name = new File(entry.getName()).getName();
                    if (entry.isDirectory() || !name.toLowerCase(Locale.ROOT).endsWith(".hgt"))
                        continue;
                    // Via a part file, so that a broken download leaves no truncated tile behind.
                    Path part = new File(cacheDir, name + ".part").toPath();
                    Files.copy(zip, part, StandardCopyOption.REPLACE_EXISTING);
                    Files.move(part, new File(cacheDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            System.err.println("DEM block " + block + " not loaded from " + base + ": " + e);
        }
    }
}
