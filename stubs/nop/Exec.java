// Stands in for the maker's library nop.jar (class nop.Exec), which cannot be had.
package nop;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Starts other programs. */
public final class Exec {
    private Exec() {
    }

    /** Starts {@code java -jar <folder of c's jar or classes>/<jar> args...} as a separate process and returns at once. */
    public static void vmExec(Class<?> c, String jar, String[] args) {
        try {
            File dir = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
            File target = new File(dir.isFile() ? dir.getParentFile() : dir, jar);
            if (!target.isFile()) {
                System.err.println("Not started, missing: " + target);
                return;
            }
            List<String> cmd = new ArrayList<>(List.of(
                    new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", target.getPath()));
            cmd.addAll(List.of(args));
            new ProcessBuilder(cmd).inheritIO().start();
        } catch (Exception e) {
            System.err.println("Not started: " + jar + ": " + e);
        }
    }

    /** Opens the address in the default browser. */
    public static void openURL(String url) {
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            } else {
                new ProcessBuilder("xdg-open", url).start();
            }
        } catch (Exception e) {
            System.err.println("Cannot open " + url + ": " + e);
        }
    }
}
