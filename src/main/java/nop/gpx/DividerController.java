package nop.gpx;

import javax.swing.JSplitPane;

import nop.Config;

/**
 * Keeps the divider between map and info area where the user put it, and switches to a map that
 * fills the whole area and back.
 */
public class DividerController {

    private final JSplitPane split;
    private final Config cfg;
    private boolean full;

    public DividerController(JSplitPane split, Config cfg) {
        this.split = split;
        this.cfg = cfg;
    }

    /** Puts the divider where the Config last had it, and keeps each new position there. */
    public void initialize() {
        int location = cfg.getInt("dividerLocation", 0);
        if (location > 0)
            split.setDividerLocation(location);
        split.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, e -> {
            if (!full) {
                cfg.set("dividerLocation", split.getDividerLocation());
                cfg.save();
            }
        });
    }

    public void toggleFull() {
        full = !full;
        if (full)
            split.setDividerLocation(split.getHeight());
        else
            split.setDividerLocation(cfg.getInt("dividerLocation", split.getHeight() * 2 / 3));
    }
}
