// Stands in for the maker's library nop.jar (class nop.gui.TranslatingFrame), which cannot be had.
package nop.gui;

import javax.swing.JFrame;

/** A JFrame whose texts are translated under its simple class name. */
@SuppressWarnings("serial")
public class TranslatingFrame extends JFrame implements Translating {

    public TranslatingFrame(String title) {
        super(title);
    }
}
