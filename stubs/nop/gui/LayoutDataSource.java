// Stands in for the maker's library nop.jar (the store behind nop.gui.LayoutSaver), which cannot be had.
package nop.gui;

import java.awt.Rectangle;

/** Keeps window bounds by name. */
public interface LayoutDataSource {

    /** The stored bounds, or null when none are stored. */
    Rectangle getBounds(String name);

    void setBounds(String name, Rectangle bounds);
}
