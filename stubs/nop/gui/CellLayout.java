// Stands in for the maker's library nop.jar (class nop.gui.CellLayout), which cannot be had.
package nop.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the components out in rows of two cells, label and field, in the order they were added.
 * The label column is as wide as the widest label; the fields take the rest of the width.
 */
public class CellLayout implements LayoutManager {
    private static final int GAP = 5;

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /** Widest label and widest field. */
    private static int[] columns(Container parent) {
        int[] w = new int[2];
        for (int i = 0; i < parent.getComponentCount(); i++) {
            w[i % 2] = Math.max(w[i % 2], parent.getComponent(i).getPreferredSize().width);
        }
        return w;
    }

    /** Height of the row that starts with component i. */
    private static int rowHeight(Container parent, int i) {
        int h = parent.getComponent(i).getPreferredSize().height;
        return i + 1 < parent.getComponentCount() ? Math.max(h, parent.getComponent(i + 1).getPreferredSize().height) : h;
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int[] w = columns(parent);
        Insets in = parent.getInsets();
        int h = -GAP;
        for (int i = 0; i < parent.getComponentCount(); i += 2) h += rowHeight(parent, i) + GAP;
        return new Dimension(in.left + in.right + w[0] + GAP + w[1], in.top + in.bottom + Math.max(0, h));
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    @Override
    public void layoutContainer(Container parent) {
        int[] w = columns(parent);
        Insets in = parent.getInsets();
        int fieldWidth = Math.max(0, parent.getWidth() - in.left - in.right - w[0] - GAP);
        int y = in.top;
        for (int i = 0; i < parent.getComponentCount(); i += 2) {
            int h = rowHeight(parent, i);
            parent.getComponent(i).setBounds(in.left, y, w[0], h);
            if (i + 1 < parent.getComponentCount()) parent.getComponent(i + 1).setBounds(in.left + w[0] + GAP, y, fieldWidth, h);
            y += h + GAP;
        }
    }
}
