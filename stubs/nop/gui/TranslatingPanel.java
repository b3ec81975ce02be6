// Stands in for the maker's library nop.jar (class nop.gui.TranslatingPanel), which cannot be had.
package nop.gui;

import java.awt.LayoutManager;

import javax.swing.JPanel;

/** A JPanel whose texts are translated under its simple class name. */
@SuppressWarnings("serial")
public class TranslatingPanel extends JPanel implements Translating {

    public TranslatingPanel(LayoutManager layout) {
        super(layout);
    }
}
