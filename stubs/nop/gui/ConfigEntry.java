// Stands in for the maker's library nop.jar (class nop.gui.ConfigEntry), which cannot be had.
package nop.gui;

/**
 * One line of a ConfigDialog tab (tab 0 when none is given). Types: 7 a section title, 4 a
 * checkbox stored as 1/0, 3 a whole-number field; with options a combo stored as the chosen index.
 * In the tooltip "|" is a line break.
 */
public class ConfigEntry {
    final int tab;
    final String label;
    final String key;
    final int type;
    final String tooltip;
    final String[] options;

    private ConfigEntry(int tab, String label, String key, int type, String tooltip, String[] options) {
        this.tab = tab;
        this.label = label;
        this.key = key;
        this.type = type;
        this.tooltip = tooltip;
        this.options = options;
    }

    public ConfigEntry(int tab, String label, String key, int type, String tooltip) {
        this(tab, label, key, type, tooltip, null);
    }

    public ConfigEntry(int tab, String label, String key, int type) {
        this(tab, label, key, type, null, null);
    }

    public ConfigEntry(int tab, String label, String key, String[] options) {
        this(tab, label, key, -1, null, options);
    }

    public ConfigEntry(String label, String key, int type, String tooltip) {
        this(0, label, key, type, tooltip, null);
    }

    public ConfigEntry(String label, String key, int type) {
        this(0, label, key, type, null, null);
    }

    public ConfigEntry(String label, String key, String[] options) {
        this(0, label, key, -1, null, options);
    }
}
