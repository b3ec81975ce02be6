// Stands in for the maker's library nop.jar (class nop.NopUtil), which cannot be had.
package nop;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/** Small helpers. */
public final class NopUtil {
    private NopUtil() {
    }

    /** The number with exactly that many decimals, in the default locale. */
    public static String formatDouble(double value, int decimals) {
        return String.format("%." + decimals + "f", value);
    }

    /** Shows the popup at x,y of the component, moved so that it stays inside the screen. */
    public static void showPopup(JPopupMenu popup, Component c, int x, int y) {
        Point p = new Point(x, y);
        SwingUtilities.convertPointToScreen(p, c);
        Dimension d = popup.getPreferredSize();
        GraphicsConfiguration gc = c.getGraphicsConfiguration();
        Rectangle s = gc.getBounds();
        Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
        int sx = Math.max(s.x + in.left, Math.min(p.x, s.x + s.width - in.right - d.width));
        int sy = Math.max(s.y + in.top, Math.min(p.y, s.y + s.height - in.bottom - d.height));
        popup.show(c, x + sx - p.x, y + sy - p.y);
    }
}
