package nop.gpx.stats;

import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;

import nop.Config;
import nop.gpx.Controller;
import nop.gpx.track.Track;
import nop.gui.Lang;

/**
 * Keeps the speed profiles: the built-in one and every profile file in the folder "profiles",
 * and the one currently in use.
 */
public class Profiler {

    /** Folder of the profile files, relative to the working directory. */
    public static final String FOLDER = "profiles";

    /** The profile every speed range is taken from. */
    public static SpeedProfile currentProfile = new SpeedProfile();

    private final JComboBox<SpeedProfile> profileBox = new JComboBox<>();

    public Profiler(Controller control) {
        Config cfg = control.getConfig();
        profileBox.addItem(new SpeedProfile());
        File[] files = new File(FOLDER).listFiles(file -> file.isFile() && file.getName().contains("."));
        if (files != null) {
            Arrays.sort(files);
            for (File file : files)
                profileBox.addItem(new SpeedProfile(file.getPath()));
        }
        int index = cfg.getInt("profile", 0);
        profileBox.setSelectedIndex(index < profileBox.getItemCount() ? index : 0);
        currentProfile = (SpeedProfile) profileBox.getSelectedItem();
        profileBox.setToolTipText(Lang.translate(null, "Profiler", "profileBoxTooltipHTML", "Geschwindigkeitsprofil für die Auswertung wählen."));
        profileBox.addActionListener(e -> {
            currentProfile = (SpeedProfile) profileBox.getSelectedItem();
            cfg.set("profile", profileBox.getSelectedIndex());
            cfg.save();
            Track track = control.getTrack();
            if (track != null)
                track.getSegments().forEach(segment -> segment.recalculate());
            control.updateSettings();
        });
    }

    public JComboBox<SpeedProfile> getProfileBox() {
        return profileBox;
    }
}
