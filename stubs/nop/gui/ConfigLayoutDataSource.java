// Stands in for the maker's library nop.jar (class nop.gui.ConfigLayoutDataSource), which cannot be had.
package nop.gui;

import java.awt.Rectangle;

import nop.Config;

/** Keeps window bounds in the Config under name+"X", name+"Y", name+"W" and name+"H". */
public class ConfigLayoutDataSource implements LayoutDataSource {
    private final Config cfg;

    public ConfigLayoutDataSource(Config cfg) {
        this.cfg = cfg;
    }

    @Override
    public Rectangle getBounds(String name) {
        int w = cfg.getInt(name + "W"), h = cfg.getInt(name + "H");
        return w > 0 && h > 0 ? new Rectangle(cfg.getInt(name + "X"), cfg.getInt(name + "Y"), w, h) : null;
    }

    @Override
    public void setBounds(String name, Rectangle b) {
        cfg.set(name + "X", b.x);
        cfg.set(name + "Y", b.y);
        cfg.set(name + "W", b.width);
        cfg.set(name + "H", b.height);
        cfg.save();
    }
}
