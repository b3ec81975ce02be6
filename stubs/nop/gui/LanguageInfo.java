// Stands in for the maker's library nop.jar (class nop.gui.LanguageInfo), which cannot be had.
package nop.gui;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Images and language tables of a program in one classpath folder, such as "/nop/gpx/rsc/". A
 * language "name" is the table lang_name.properties (UTF-8) in that folder.
 */
public abstract class LanguageInfo {
    private final String folder;
    final String[] languages;

    protected LanguageInfo(String folder, String... languages) {
        this.folder = folder;
        this.languages = languages;
    }

    public Image getImage(String name) {
        URL url = getClass().getResource(folder + name);
        if (url == null) throw new IllegalArgumentException("Missing image " + folder + name);
        try {
            return ImageIO.read(url);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ScalingIcon getIcon(String name, int size) {
        return new ScalingIcon(getImage(name), size);
    }

    /** The language's table, or null when it does not exist. */
    Properties getTable(String language) {
        try (InputStream in = getClass().getResourceAsStream(folder + "lang_" + language + ".properties")) {
            if (in == null) return null;
            Properties table = new Properties();
            table.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return table;
        } catch (IOException e) {
            System.err.println("Language " + language + " unreadable: " + e);
            return null;
        }
    }
}
