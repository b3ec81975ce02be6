// Stands in for the maker's library nop.jar (class nop.gui.MenuAction), which cannot be had.
package nop.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

/** An Action for menus whose actionPerformed calls act(). */
@SuppressWarnings("serial")
public abstract class MenuAction extends AbstractAction {

    public MenuAction(String name) {
        super(name);
    }

    /** The name is the translation of key (default def). */
    public MenuAction(String ctx, String key, String def) {
        super(Lang.translate(ctx, key, def));
    }

    public abstract void act();

    @Override
    public void actionPerformed(ActionEvent e) {
        act();
    }

    public JMenuItem getItem() {
        return new JMenuItem(this);
    }
}
