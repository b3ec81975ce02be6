// Stands in for the maker's library nop.jar (class nop.gui.LayoutSaver), which cannot be had.
package nop.gui;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Restores a window's bounds from the data source and stores them when it moves, resizes or closes. */
public class LayoutSaver {
    private static LayoutDataSource source;

    public static void setDataSource(LayoutDataSource dataSource) {
        source = dataSource;
    }

    public LayoutSaver(String name, Window w) {
        if (source == null) return;
        Rectangle stored = source.getBounds(name);
        if (stored != null) w.setBounds(stored);
        w.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentMoved(ComponentEvent e) {
                source.setBounds(name, w.getBounds());
            }

            @Override
            public void componentResized(ComponentEvent e) {
                source.setBounds(name, w.getBounds());
            }
        });
        w.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                source.setBounds(name, w.getBounds());
            }
        });
    }
}
