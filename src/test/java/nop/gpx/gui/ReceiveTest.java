/*
 * Opens the receive dialog of the running GUI on a free port and talks to it over a socket. send
 * writes a header line "TG:track:<name>" followed by GPX text, closes its output and reads one
 * answer line. until repeats a call because receiving and listing happen asynchronously. The test
 * covers a good file, a wrong header, a truncated file and an unwritable folder, then checks that
 * "Abbruch" and closing the window free the port.
 */
package nop.gpx.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;

import nop.gpx.Gui;
import nop.gpx.TrackGuru;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Receiving a track over the network (J7). */
class ReceiveTest {

    @TempDir
    File dir;
    int port;

    /** Sends the text as the phone app would and returns the answer. */
    String send(String text) throws Exception {
        try (Socket socket = new Socket("localhost", port)) {
            socket.setSoTimeout(5000);
            socket.getOutputStream().write(text.getBytes());
            // Closing only the output side marks the end of the data while the answer can still be
            // read; readLine gives null when the connection closes without an answer.
            socket.shutdownOutput();
            return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
        }
    }

    /** Calls the task until it gives the expected value (exceptions count as not yet). */
    static void until(Object expected, Callable<?> task) throws Exception {
        Object actual = null;
        // Up to 60 tries, 50 ms apart, so about 3 s; an exception becomes the actual value and
        // fails the final assertion if it persists.
        for (int i = 0; i < 60 && !expected.equals(actual); i++) {
            if (i > 0)
                Thread.sleep(50);
            try {
                actual = task.call();
            } catch(Exception e) {
                actual = e;
            }
        }
        assertEquals(expected, actual);
    }

    static JDialog open() throws Exception {
        Gui.edt(() -> Gui.click(Gui.frame(), "Empfangen"));
        return Gui.dialog(JTextArea.class);
    }

    @Test
    void receivesTracksOnTheConfiguredPortAndRejectsBrokenOnes() throws Exception {
        var control = Gui.start();
        // Binding to port 0 gets a free port from the system, which is released before the dialog
        // uses it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        TrackGuru.cfg.set("receivePort", port);
        File phone = Gui.gpx(dir, "phone", 1_714_550_400_000L, 1, 10);
        String gpx = Files.readString(phone.toPath());
        // The file is deleted so that the folder holds only what is received.
        phone.delete();
        Gui.edt(() -> control.setTrackDir(dir));
        JDialog dialog = open();
        JTextArea info = Gui.find(dialog, JTextArea.class, t -> true);
        assertEquals("Bereit zum Empfang.\n\nWarte auf Daten.", info.getText());
        assertNotNull(Gui.find(dialog, JLabel.class, l -> dir.getPath().equals(l.getText())));
        assertNotNull(Gui.find(dialog, JLabel.class, l -> l.getIcon() != null), "QR code");

        until("OK", () -> send("TG:track:tour.gpx\n" + gpx));
        JList<?> list = Gui.find(Gui.find(Gui.frame(), TrackLister.class, t -> true), JList.class, l -> true);
        until("tour.gpx", () -> list.getModel().getElementAt(0).toString());
        assertEquals(gpx, Files.readString(new File(dir, "tour.gpx").toPath()));
        assertEquals("Track erfolgreich empfangen!\ntour.gpx\n\nWarte auf weitere Daten.", info.getText());

        assertEquals("NAK", send("TG:phone:x.gpx\n"));
        until(true, () -> info.getText().startsWith("Ung\u00fcltige Daten empfangen!"));
        assertEquals("NAK", send("TG:track:half.gpx\n" + gpx.substring(0, gpx.indexOf("</trk>"))));
        // Only tour.gpx exists, so rejected data leaves no file behind.
        assertEquals(1, dir.list().length);
        File away = new File(dir.getPath() + "-weg");
        // With the folder renamed away, writing fails.
        dir.renameTo(away);
        assertNull(send("TG:track:lost.gpx\n" + gpx), "no OK when the file cannot be written");
        away.renameTo(dir);
        until("OK", () -> send("TG:track:again.gpx\n" + gpx)); // still listening

        Callable<Boolean> portFree = () -> {
            new ServerSocket(port).close();
            return true;
        };
        Gui.edt(() -> Gui.click(dialog, "Abbruch"));
        // portFree succeeds only once the listener has closed its socket; before that, binding
        // throws and until tries again.
        until(true, portFree);
        JDialog again = open(); // closing the window frees the port too
        until("NAK", () -> send("\n"));
        Gui.edt(() -> again.dispatchEvent(new WindowEvent(again, WindowEvent.WINDOW_CLOSING)));
        until(true, portFree);
        // Holding the port keeps the dialog from listening, and the dialog must still close on
        // "Abbruch".
        try (ServerSocket taken = new ServerSocket(port)) { // the port in use: "Abbruch" still closes
            JDialog blocked = open();
            Gui.edt(() -> Gui.click(blocked, "Abbruch"));
            assertFalse(blocked.isVisible());
        }
    }
}
