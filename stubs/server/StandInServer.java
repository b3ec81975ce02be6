// Stands in for the public map tile server and the DEM download server (viewfinderpanoramas.org/dem3),
// which cannot be had in tests. Run: java stubs/server/StandInServer.java PORT
//   GET /tiles/{z}/{x}/{y}.png  a plain 256x256 PNG showing "z/x/y"
//   GET /dem/{block}.zip        the 24 .hgt tiles of a northern block (e.g. M32: lat 48..52, lon 6..12) in
//                               the folder {block}/; southern ("S...") blocks and other paths answer 404.
// Elevation in the tile whose south-west corner is (S, W), for S <= lat <= S+1, W <= lon <= W+1:
//   h = 100 * floorMod(S, 10) + 10 * floorMod(W, 10) + 1200 * (lat - S) + 2400 * (lon - W)
// It is a whole number at every sample and linear inside a tile, so bilinear interpolation gives it exactly.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class StandInServer {
    private static final Pattern TILE = Pattern.compile("/tiles/(\\d+)/(\\d+)/(\\d+)\\.png");
    private static final Pattern BLOCK = Pattern.compile("/dem/(([A-W])(\\d{1,2}))\\.zip");

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("listening on " + port);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Matcher m;
        try (ex) {
            if ((m = TILE.matcher(path)).matches())
                sendTile(ex, m.group(1) + "/" + m.group(2) + "/" + m.group(3));
            else if ((m = BLOCK.matcher(path)).matches() && Integer.parseInt(m.group(3)) >= 1
                    && Integer.parseInt(m.group(3)) <= 60)
                sendBlock(ex, m.group(1), (m.group(2).charAt(0) - 'A') * 4, (Integer.parseInt(m.group(3)) - 1) * 6 - 180);
            else
                ex.sendResponseHeaders(404, -1);
        }
    }

    private static void sendTile(HttpExchange ex, String text) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF2EFE6));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, 255, 255);
        g.setColor(Color.DARK_GRAY);
        g.drawString(text, 128 - g.getFontMetrics().stringWidth(text) / 2, 132);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        ex.getResponseBody().write(png.toByteArray());
    }

    /** Streams the zip of the block whose south-west corner is (south, west): 4 x 6 tiles below lat 90. */
    private static void sendBlock(HttpExchange ex, String block, int south, int west) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/zip");
        ex.sendResponseHeaders(200, 0);
        try (ZipOutputStream zip = new ZipOutputStream(ex.getResponseBody())) {
            zip.setLevel(1);
            byte[] hgt = new byte[1201 * 1201 * 2];
            for (int s = south; s < south + 4 && s < 90; s++)
                for (int w = west; w < west + 6; w++) {
                    int base = 100 * Math.floorMod(s, 10) + 10 * Math.floorMod(w, 10), i = 0;
                    for (int row = 0; row < 1201; row++) // north row first: 1200 - row samples above the south edge
                        for (int col = 0; col < 1201; col++) {
                            int h = base + (1200 - row) + 2 * col;
                            hgt[i++] = (byte) (h >> 8);
                            hgt[i++] = (byte) h;
                        }
                    zip.putNextEntry(new ZipEntry(String.format("%s/N%02d%s%03d.hgt", block, s, w < 0 ? "W" : "E", Math.abs(w))));
                    zip.write(hgt);
                    zip.closeEntry();
                }
        }
    }
}
