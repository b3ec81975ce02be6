// Stands in for the maker's library nop.jar (class nop.gui.TranslatingDialog), which cannot be had.
package nop.gui;

import java.awt.Frame;

import javax.swing.JDialog;

/** A JDialog whose texts are translated under its simple class name. */
@SuppressWarnings("serial")
public class TranslatingDialog extends JDialog implements Translating {

    public TranslatingDialog(Frame owner) {
        super(owner);
    }
}
