/*
 * Checks DemTile's reading, interpolation and naming against a tile this test writes itself.
 * writeTile fills a SIZE by SIZE grid of shorts, which ByteBuffer writes big-endian by default.
 * Rows run from north to south and each sample follows the same linear formula as expected, except
 * one void sample. Tests redirect the static DemTile.cacheDir to the temporary folder, and
 * restoreCache sets it back after each one.
 */
package nop.gpx.dem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DemTileTest {

    static final File CACHE = DemTile.cacheDir;

    @TempDir
    File dir;

    @AfterEach
    void restoreCache() {
        DemTile.cacheDir = CACHE;
    }

    /** The stand-in server's formula (stubs/server/StandInServer.java). */
    static double expected(double lat, double lon) {
        int s = (int) Math.floor(lat), w = (int) Math.floor(lon);
        // floorMod keeps the digits in 0..9 for negative degrees too. For example, expected(49.3,
        // 11.7) = 900 + 10 + 360 + 1680 = 2950.
        return 100 * Math.floorMod(s, 10) + 10 * Math.floorMod(w, 10) + 1200 * (lat - s) + 2400 * (lon - w);
    }

    /** Writes the tile by the formula, with a void sample in its north-west corner. */
    static void writeTile(File dir, int south, int west) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(DemTile.SIZE * DemTile.SIZE * 2);
        // For the tile 49, 11, the base is 910.
        int base = (int) expected(south, west);
        for (int row = 0; row < DemTile.SIZE; row++)
            for (int col = 0; col < DemTile.SIZE; col++)
                buf.putShort((short) (row + col == 0 ? -32768 : base + 1200 - row + 2 * col));
        Files.write(new File(dir, DemTile.tileName(south, west)).toPath(), buf.array());
    }

    @Test
    void readsAndInterpolates() throws IOException {
        writeTile(dir, 49, 11);
        DemTile.cacheDir = dir;
        assertEquals(910, DemTile.getElevation(49, 11), 1e-6); // south-west corner: the last row
        assertEquals(expected(49.3, 11.7), DemTile.getElevation(49.3, 11.7), 1e-6);
        assertEquals(expected(49.99999, 11.99999), DemTile.getElevation(49.99999, 11.99999), 1e-6);
        // This point lies within one sample of the void corner, so interpolation uses the void
        // value and yields NaN.
        assertTrue(Double.isNaN(DemTile.getElevation(49.9999, 11.0001)), "next to the void sample");
    }

    @Test
    void namesTilesAndBlocks() {
        assertEquals("N49E011.hgt", DemTile.tileName(49, 11));
        // Tile names take the south-west corner's degrees, zero-padded and prefixed with N/S and
        // E/W, so -34, -74 gives S34W074.
        assertEquals("S34W074.hgt", DemTile.tileName(-34, -74));
        assertEquals("M32", DemTile.blockName(49.5, 11.2));
        assertEquals("SI34", DemTile.blockName(-33.9, 18.4));
        assertEquals("K18", DemTile.blockName(40.7, -74.0));
        assertEquals("SA1", DemTile.blockName(-0.5, -179.5));
    }
}
