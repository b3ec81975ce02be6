/*
 * Checks the two ways the analysis panel replaces elevations: smoothing over a configured
 * distance, and looking them up on a terrain server. Each test writes a track with line, loads it
 * with load and clicks a panel button. The server case first starts a separate Java process on a
 * free port and points the demUrl setting at it before loading.
 */
package nop.gpx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import nop.gpx.gui.TrackInfo;
import nop.gpx.stats.Statistics;
import nop.gpx.track.Point;
import nop.gpx.track.Segment;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Smoothing the elevations (J9) and taking them from the terrain model (J10). */
class ElevationTest {

    @TempDir
    File dir;
    Controller control;

    @BeforeEach
    void start() throws Exception {
        control = Gui.start();
    }

    /** Points 75 m apart going north-east from the position, every 10 s. */
    static String line(double lat, double lon, int points, double... elevations) {
        StringBuilder xml = new StringBuilder();
        for (int i = 0; i < points; i++)
            xml.append(Gui.point(lat + i * 0.0005, lon + i * 0.0007, elevations[i % elevations.length], 1_714_557_600_000L + i * 10_000L));
        return xml.toString();
    }

    void load(String... segments) throws Exception {
        Gui.gpx(dir, "Hoehen", segments);
        Gui.edt(() -> control.setTrackDir(dir));
        LoadTrackTest.select(0);
        // Mode 1 shows the TrackInfo panel whose buttons the tests click.
        Gui.edt(() -> control.switchMode(1));
    }

    @Test
    void smoothsElevationsOverTheSetDistance() throws Exception {
        load(line(49.5, 11, 12, 300, 330));
        control.getConfig().set("manualElevationFilterRange", 200); // the point and its neighbours
        // The range is read when the button is clicked, so setting it back afterwards does not
        // change the result.
        Gui.edt(() -> Gui.click(Gui.find(Gui.frame(), TrackInfo.class, t -> true), "Höhen glätten"));
        control.getConfig().set("manualElevationFilterRange", 100);
        List<Point> points = control.getTrack().getSegments().get(0).getPoints();
        // With 200 m, each point averages the points within reach, which lie 75 m apart: point 0
        // gets (300 + 330) / 2 = 315, point 1 gets (300 + 330 + 300) / 3 = 310, and point 2 gets
        // (330 + 300 + 330) / 3 = 320.
        assertEquals(315, points.get(0).getElevation(), 1e-9);
        assertEquals(310, points.get(1).getElevation(), 1e-9);
        assertEquals(320, points.get(2).getElevation(), 1e-9);
        Statistics stats = new Statistics();
        stats.collect(control.getTrack());
        // The smoothed line runs 315, 310, 320, and on to 310, 320, 315, which climbs 10 m five
        // times.
        assertEquals(5 * 10, stats.getAscend(), 1e-9); // 330 - 300 six times before
        assertTrue(control.getTrack().isDirty());
        assertEquals("Hoehen (geändert)", LoadTrackTest.status());
    }

    @Test
    void takesElevationsFromTheTerrainModelServer() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port, which is closed again and handed to
        // the server.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The server source runs under the java launcher from the project base directory, by
        // default two levels above the working directory; its error output is merged so that one
        // reader sees everything.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/StandInServer.java", "" + port)
                .directory(new File(System.getProperty("basedir", "../.."))).redirectErrorStream(true).start();
        try {
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
            // Blocks until the server prints a line starting with listening, or its output ends.
            for (String line = ""; line != null && !line.startsWith("listening"); line = out.readLine())
                ;
            control.getConfig().set("demUrl", "http://localhost:" + port + "/dem/");
            load(line(50.2, 7.3, 8, 0), line(-33.5, 18.5, 8, 77)); // the south is missing on the server
            // Gui.later rather than edt, because the button ends in a modal message that would
            // block invokeAndWait.
            Gui.later(() -> Gui.click(Gui.find(Gui.frame(), TrackInfo.class, t -> true), "Höhen aus Karte"));
            JDialog message = Gui.dialog(JOptionPane.class);
            // The message counts the 8 southern points the server could not answer.
            assertTrue(Gui.find(message, JOptionPane.class, p -> true).getMessage().toString().startsWith("Für 8 Punkte"));
            // The OK button is found by the look and feel's own text for the dialog's locale.
            Gui.edt(() -> Gui.click(message, UIManager.getString("OptionPane.okButtonText", message.getLocale())));
        } finally {
            server.destroy();
        }
        Segment north = control.getTrack().getSegments().get(0);
        for (Point point : north.getPoints()) {
            double lat = point.getPosition().getLatitude(), lon = point.getPosition().getLongitude();
            // For the first northern point (50.2, 7.3): 1200 × 0.2 + 2400 × 0.3 + 70 = 1030.
            assertEquals(1200 * (lat - 50) + 2400 * (lon - 7) + 70, point.getElevation(), 1e-6); // the server's formula
        }
        // The southern points keep the 77 m they were written with.
        assertEquals(77, control.getTrack().getSegments().get(1).getPoints().get(3).getElevation());
        assertTrue(new File("cache/dem/N51E011.hgt").exists(), "the whole block M32 is kept");
    }
}
