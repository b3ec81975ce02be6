package nop.gpx;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Starts the program once through TrackGuru.main (in the test working directory target/test-run)
 * and drives it like a user: on the event thread, answering its dialogs.
 */
public final class Gui {

    private static TrackGuru frame;
    /** Kept, so that the tile loader's messages about the missing network stay off. */
    private static final java.util.logging.Logger TILE_LOG = java.util.logging.Logger.getLogger("org.jxmapviewer");

    private Gui() {
    }

    /**
     * The running program's controller, in the track list with no unsaved changes; the program is
     * started on the first call.
     */
    public static synchronized Controller start() throws Exception {
        if (frame == null) {
            TILE_LOG.setLevel(java.util.logging.Level.OFF);
            Path profiles = Path.of("profiles");
            Files.createDirectories(profiles);
            Files.copy(Path.of(System.getProperty("basedir", "../.."), "profiles", "Outdoor.csv"), profiles.resolve("Outdoor.csv"),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            Files.writeString(Path.of("guru.cfg"), "trackDir=" + Files.createTempDirectory("tracks").toString().replace("\\", "\\\\") + "\nmapStyle=5\n");
            TrackGuru.main(new String[0]);
            for (Frame f : Frame.getFrames())
                if (f instanceof TrackGuru)
                    frame = (TrackGuru) f;
        }
        Controller control = frame.getController();
        edt(() -> {
            if (control.getTrack() != null)
                control.getTrack().setDirty(false);
            control.switchMode(0);
        });
        return control;
    }

    public static TrackGuru frame() {
        return frame;
    }

    /** Runs on the event thread and waits for it. */
    public static <T> T edt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        SwingUtilities.invokeAndWait(future);
        try {
            return future.get();
        } catch(ExecutionException e) {
            throw (Exception) e.getCause();
        }
    }

    public static void edt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /** Runs on the event thread without waiting: for actions that open a modal dialog. */
    public static void later(Runnable task) {
        SwingUtilities.invokeLater(task);
    }

    /** Waits for a showing dialog that holds a component of this kind and returns the dialog. */
    public static JDialog dialog(Class<? extends Component> holding) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows())
                if (window instanceof JDialog && window.isShowing() && find(window, holding, c -> true) != null)
                    return (JDialog) window;
            Thread.sleep(50);
        }
        fail("no dialog with " + holding.getSimpleName());
        return null;
    }

    /** The rows of the list as they are shown, read on the event thread. */
    public static List<String> rows(JList<?> list) throws Exception {
        return edt(() -> {
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getModel().getSize(); i++)
                rows.add(list.getModel().getElementAt(i).toString());
            return rows;
        });
    }

    /** Answers the option dialog showing now with yes or no, and waits for the event thread. */
    public static void answer(boolean yes) throws Exception {
        JDialog dialog = dialog(javax.swing.JOptionPane.class);
        String text = UIManager.getString(yes ? "OptionPane.yesButtonText" : "OptionPane.noButtonText", dialog.getLocale());
        edt(() -> click(dialog, text));
        edt(() -> {});
    }

    /** Clicks the button with this text in the container. */
    public static void click(Container container, String text) {
        AbstractButton button = find(container, AbstractButton.class, b -> text.equals(b.getText()));
        if (button == null)
            fail("no button " + text);
        button.doClick();
    }

    /** The first component of the kind, depth first, that the test accepts, or null. */
    public static <T> T find(Component root, Class<T> kind, Predicate<T> test) {
        List<T> all = findAll(root, kind);
        return all.stream().filter(test).findFirst().orElse(null);
    }

    public static <T> List<T> findAll(Component root, Class<T> kind) {
        List<T> found = new ArrayList<>();
        if (kind.isInstance(root))
            found.add(kind.cast(root));
        if (root instanceof Container)
            for (Component child : ((Container) root).getComponents())
                found.addAll(findAll(child, kind));
        return found;
    }

    /**
     * Writes a GPX 1.1 file: each segment has the given points, 10 s and about 75 m apart from each
     * other, rising 2 m a point; segments start 10 minutes apart. Waypoints are "name" (no time)
     * or "name@seconds" after the start, lying on the first point.
     */
    public static File gpx(File dir, String name, long start, int segments, int points, String... waypoints) throws IOException {
        StringBuilder wpts = new StringBuilder();
        for (String waypoint : waypoints) {
            String[] parts = waypoint.split("@");
            wpts.append("<wpt lat=\"49.5\" lon=\"11.0\"><ele>300</ele>");
            if (parts.length > 1)
                wpts.append("<time>").append(Instant.ofEpochMilli(start + Long.parseLong(parts[1]) * 1000)).append("</time>");
            wpts.append("<name>").append(parts[0]).append("</name></wpt>\n");
        }
        String[] lines = new String[segments];
        for (int s = 0; s < segments; s++) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < points; i++)
                line.append(point(49.5 + s * 0.01 + i * 0.0005, 11.0 + i * 0.0007, 300 + 2 * i, start + (s * 600 + i * 10) * 1000L));
            lines[s] = line.toString();
        }
        return write(dir, name, wpts.toString(), lines);
    }

    /** Writes a GPX 1.1 file with one segment for each string of trkpt elements (see point). */
    public static File gpx(File dir, String name, String... segments) throws IOException {
        return write(dir, name, "", segments);
    }

    private static File write(File dir, String name, String waypoints, String[] segments) throws IOException {
        File file = new File(dir, name + ".gpx");
        Files.writeString(file.toPath(), "<gpx version=\"1.1\" creator=\"test\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n" + waypoints
                + "<trk><name>" + name + "</name><trkseg>\n" + String.join("</trkseg><trkseg>\n", segments) + "</trkseg></trk></gpx>\n");
        return file;
    }

    public static String point(double lat, double lon, double ele, long time) {
        return String.format(java.util.Locale.ROOT, "<trkpt lat=\"%.6f\" lon=\"%.6f\"><ele>%.1f</ele><time>%s</time></trkpt>\n", lat, lon, ele, Instant.ofEpochMilli(time));
    }
}
