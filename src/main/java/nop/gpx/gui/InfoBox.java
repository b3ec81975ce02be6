/*
 * Shows textual track information in a scrolling list. Each public show method builds a fresh list
 * model and swaps it in with setModel, so earlier content is replaced in one step. showTrackInfo
 * gives a short summary of a whole track. The showStatistics overloads collect a Statistics object
 * from a track or a segment and pass it to the Statistics variant, which lists times, distance, a
 * speed breakdown and elevation. Every line is built with translate, using a key, a German default
 * and ${n} placeholders.
 */
package nop.gpx.gui;

import java.awt.BorderLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import nop.gpx.stats.Profiler;
import nop.gpx.stats.SpeedProfile;
import nop.gpx.stats.Statistics;
import nop.gpx.stats.TimeFormat;
import nop.gpx.track.Segment;
import nop.gpx.track.Track;
import nop.gui.TranslatingPanel;

/**
 * Raum für Infos über Tracks.
 */
public final class InfoBox extends TranslatingPanel {

    /**
     * Minute precision: the start and end lines carry no seconds.
     */
    private static SimpleDateFormat df = new SimpleDateFormat("dd.MM.yy HH:mm");

    private JList<String> infoList;
    private DefaultListModel<String> infoListModel = new DefaultListModel<>();

    public InfoBox() {
        super(new BorderLayout());

        // This prompt stays until the first show call replaces the model.
        infoListModel.addElement(translate("emptyTrack", "Track aus der Trackliste auswählen."));
        infoList = new JList<>(infoListModel);
        add(new JScrollPane(infoList, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
    }

    /**
     * Zeigt eine Zusammenfassung für die übergebene Trackdatei.
     *
     * @param track Die Trackdatei, die angezeigt werden soll.
     */
    public void showTrackInfo(Track track) {
        DefaultListModel<String> info = new DefaultListModel<>();
        if (!track.isEmpty()) {
            Statistics stats = new Statistics();
            stats.collect(track);
            // The time, distance and point lines need at least one collected point; the name and
            // segment count follow in any case.
            if (stats.getPointCount() > 0) {
                info.addElement(translate("summaryTime", "Aufzeichnung von ${1} bis ${2}", new String[]{df.format(new Date(stats.getStartTime())), df.format(new Date(stats.getEndTime()))}));
                info.addElement(translate("summaryDistance", "Strecke:  ${1}", new String[]{Units.formatDistance(stats.getDistance())}));
                info.addElement(translate("summaryPoints", "${1} Punkte", new int[]{stats.getPointCount()}));
            }
            int waypoints = track.getWaypoints().size();
            if (waypoints > 0) {
                info.addElement(translate("summaryWaypoints", "${1} markierte Wegpunkte", new int[]{waypoints}));
            }
            info.addElement(track.getName());
            info.addElement(translate("summarySegments", "${1} Abschnitt(e)", new int[]{stats.getSegmentCount()}));
        } else {
            info.addElement(translate("summaryEmpty", "Keine Tracks in Track gefunden."));
            // An empty track that carries an error gets its error text after a blank separator
            // line.
            if (track.hasError()) {
                info.addElement(" ");
                info.addElement(track.getErrorInfo());
            }
        }
        infoList.setModel(info);
    }

    /**
     * Zeigt die Statistik für alle Punkte des übergebenen Tracks.
     *
     * @param track Der Track, der berechnet werden soll.
     */
    public void showStatistics(Track track) {
        // The overloads differ only in what collect receives; the formatting is shared in
        // showStatistics(Statistics).
        Statistics stats = new Statistics();
        stats.collect(track);
        showStatistics(stats);
    }

    /**
     * Zeigt die Statistik für alle Punkte des übergebenen Abschnitts.
     *
     * @param segment Die Streckenauswahl, die berechnet werden soll.
     */
    public void showStatistics(Segment segment) {
        Statistics stats = new Statistics();
        stats.collect(segment);
        showStatistics(stats);
    }

    /**
     * Zeigt die übergebene Statistik an.
     *
     * @param stats die Statistik, die angezeigt werden soll.
     */
    public void showStatistics(Statistics stats) {
        DefaultListModel<String> info = new DefaultListModel<>();
        if (stats.getSegmentCount() > 0) {
            // A duration of 0 or 1 counts as no timestamps: start, end, duration and the whole
            // speed block are then replaced by a single notice.
            boolean hasTimes = stats.getDuration() > 1L;
            if (hasTimes) {
                info.addElement(translate("infoStart", "Start:  ${1}", new String[]{df.format(new Date(stats.getStartTime()))}));
                info.addElement(translate("infoEnd", "Ende:  ${1}", new String[]{df.format(new Date(stats.getEndTime()))}));
                info.addElement(TimeFormat.formatDeltaT(translate("infoDuration", "Dauer"), stats.getDuration()));
            }
            // Distance and point count are listed even without timestamps.
            info.addElement(translate("infoDistance", "Strecke:  ${1}", new String[]{Units.formatDistance(stats.getDistance())}));
            info.addElement(translate("infoPoints", "Punkte:  ${1}", new int[]{stats.getPointCount()}));
            info.addElement(" ");

            if (hasTimes) {
                info.addElement(translate("infoSpeed", "Geschwindigkeit"));
                info.addElement(translate("infoAverageTotal", "Durchschnitt:  ${1}", new String[]{Units.formatSpeed(stats.getSpeedTotal())}));
                info.addElement(translate("infoAverageMoving", "Durchschnitt in Bewegung:  ${1}", new String[]{Units.formatSpeed(stats.getSpeedMoving())}));
                info.addElement(translate("infoMaxSpeed", "Höchstgeschwindigkeit:  ${1}", new String[]{Units.formatSpeed(stats.getMaxSpeed())}));
                // speedTime and speedDistance are indexed by the levels of the current profile.
                // Level 0 shows only its time, while levels 1 to length-2 show time and distance;
                // with five entries, lines appear for levels 0 to 3.
                long[] speedTime = stats.getSpeedTime();
                double[] speedDistance = stats.getSpeedDistance();
                // Profile names come from the static Profiler.currentProfile, so it must have a
                // name for each index used here.
                SpeedProfile currentProfile = Profiler.currentProfile;
                info.addElement(TimeFormat.formatDeltaT(currentProfile.getName(0), speedTime[0]));
                for (int i = 1; i < speedTime.length - 1; i++) {
                    info.addElement(TimeFormat.formatDeltaT(currentProfile.getName(i), speedTime[i], speedDistance[i]));
                }
            } else {
                info.addElement(translate("infoNoTimes", "Keine Zeitstempel vorhanden."));
            }
            info.addElement(" ");

            // The elevation block is shown whether or not timestamps exist.
            info.addElement(translate("infoElevation", "Höhenunterschied"));
            info.addElement(translate("infoAscend", "Anstieg:  ${1}", new String[]{Units.formatElevation(stats.getAscend())}));
            info.addElement(translate("infoDescend", "Abstieg:  ${1}", new String[]{Units.formatElevation(stats.getDescend())}));
            info.addElement(translate("infoHighest", "Höchster Punkt:  ${1}", new String[]{Units.formatElevation(stats.getTop())}));
            info.addElement(translate("infoLowest", "Tiefster Punkt:  ${1}", new String[]{Units.formatElevation(stats.getBottom())}));
        } else {
            // Without segments the list holds only the empty message.
            info.addElement(translate("summaryEmpty", "Keine Tracks in Track gefunden."));
        }
        infoList.setModel(info);
    }
}
