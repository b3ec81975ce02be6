package nop.gpx.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A row of buttons (or other components) at the bottom of a panel.
 */
@SuppressWarnings("serial")
public class ButtonRow extends JPanel {

    public ButtonRow(JComponent[] components) {
        super(new BorderLayout());
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        for (JComponent component : components)
            row.add(component);
        add(row);
    }

    /** Adds this row at the bottom of the parent. */
    public void attach(JPanel parent) {
        parent.add(this, BorderLayout.SOUTH);
    }
}
