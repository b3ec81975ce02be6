// Stands in for the maker's library nop.jar (class nop.Config), which cannot be had.
package nop;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Settings as key=value lines in a file of the working directory, over defaults from the classpath. */
public class Config {
    private final Properties values = new Properties();
    private final String file;
    private final String title;

    /** Build number of this library; the program asks for 120 or later. */
    public static int getBuild() {
        return 120;
    }

    public Config(String file, String title) {
        this.file = file;
        this.title = title;
        try (InputStream in = Config.class.getResourceAsStream("/" + file)) {
            if (in != null) values.load(in);
        } catch (IOException e) {
            System.err.println("Default settings /" + file + " unreadable: " + e);
        }
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        } catch (IOException e) {
            // no settings file yet: the defaults apply
        }
    }

    public String get(String key, String def) {
        return values.getProperty(key, def);
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(values.getProperty(key, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public boolean isTrue(String key, boolean def) {
        return getInt(key, def ? 1 : 0) != 0;
    }

    public void set(String key, String value) {
        values.setProperty(key, value);
    }

    public void set(String key, int value) {
        set(key, Integer.toString(value));
    }

    /** Writes all values, defaults included, to the file in the working directory. */
    public void save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, title);
        } catch (IOException e) {
            System.err.println("Settings not saved to " + file + ": " + e);
        }
    }
}
