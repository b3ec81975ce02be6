package nop.gpx.gui;

import java.awt.BorderLayout;

import javax.swing.JLabel;

import nop.gpx.track.Track;
import nop.gui.TranslatingPanel;

/**
 * The line above the mode buttons: the loaded track and whether it has unsaved changes.
 */
@SuppressWarnings("serial")
public final class TrackStatus extends TranslatingPanel {

    private final JLabel label = new JLabel(" ");

    public TrackStatus() {
        super(new BorderLayout());
        add(label);
    }

    /** @param track the loaded track, or null. */
    public void setTrack(Track track) {
        if (track == null)
            label.setText(translate("noTrack", "Kein Track geladen"));
        else if (track.isDirty())
            label.setText(translate("changed", "${1} (geändert)", new String[] { track.getName() }));
        else
            label.setText(track.getName());
    }
}
