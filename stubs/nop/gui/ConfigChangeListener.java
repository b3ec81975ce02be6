// Stands in for the maker's library nop.jar (the listener of nop.gui.ConfigDialog), which cannot be had.
package nop.gui;

/** Called after the ConfigDialog has written changed settings. */
@FunctionalInterface
public interface ConfigChangeListener {
    void configChanged();
}
