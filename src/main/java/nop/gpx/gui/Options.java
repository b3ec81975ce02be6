/*
 * Builds the settings dialog once and keeps it for reuse. The constructor describes the tabs and
 * every setting as ConfigEntry values and hands them to ConfigDialog. It then reaches into the
 * dialog's component tree to replace the content of the last tab with an HTML about text whose
 * links open externally. After repacking, it registers a listener that passes each settings change
 * on to the controller; showOptions only displays the prepared dialog.
 */
package nop.gpx.gui;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import nop.Config;
import nop.Exec;
import nop.gpx.TrackGuru;
import nop.gui.ConfigDialog;
import nop.gui.ConfigEntry;
import nop.gui.Lang;

/**
 * Dialog für die Einstellungen mit der Klasse ConfigDialog.
 */
public class Options {

    /**
     * Created in the constructor, so showOptions can be called any number of times on the same
     * dialog.
     */
    ConfigDialog configDialog;

    public Options(TrackGuru trackGuru, Config cfg) {

        // Row 0 holds translation keys and row 1 the default titles, in matching order; the about
        // tab's position 3 is relied on below when the tab pane is edited.
        String[][] tabs = {
            {"tabGeneral", "tabUnits", "tabSettings", "tabAbout"},
            {"Allgemein", "Einheiten", "Einstellungen", "Über TrackGuru"}
        };

        // Each entry pairs a default label with a config key, and a leading number matches the tab
        // index shown by the section comments. The array is passed unchanged to ConfigDialog, and
        // the choice lists come from Lang, Units and getFocusOptions.
        final ConfigEntry[] entries = {
            // Tab Allgemein
            new ConfigEntry("Oberfläche", "guiTitle", 7),
            new ConfigEntry("Sprache", "language", Lang.getSupportedLanguages()),
            new ConfigEntry("Beim Beenden", "exitTitle", 7),
            new ConfigEntry("auf neue Versionen prüfen", "autoUpdate", 4,
                    "Beim Beenden prüft TrackGuru, ob ein| Update durchgeführt werden kann."),
            new ConfigEntry("Kacheln löschen älter als", "maxCacheAge", 3,
                    "Kartenkacheln werden nach der angegebenen Anzahl|von Tagen gelöscht."),
            new ConfigEntry(0, "Editorverhalten", "editorTitle", 7),
            new ConfigEntry(0, "Bei Auswahl von Punkten", "manualZoom", getFocusOptions()),
            new ConfigEntry(0, "Schritte für Wiederherstellen", "undoSteps", 3,
                    "Anzahl der Löschungen, die im Punkteditor|rückgängig gemacht werden können."),
            new ConfigEntry(0, "Verzeichnisse merken", "folderTitle", 7),
            new ConfigEntry(0, "Anzahl beim Laden", "loadFolderLimit", 3,
                    "Anzahl der Verzeichnisse, die beim |Laden von Tracks gemerkt wird."),
            new ConfigEntry(0, "Anzahl beim Speichern", "saveFolderLimit", 3,
                    "Anzahl der Verzeichnisse, die beim |Speichern von Tracks gemerkt wird."),
            new ConfigEntry(0, "Speichern", "saveTitle", 7),
            new ConfigEntry(0, "Speichern in eigenes Zielverzeichnis", "useExtraSaveDir", 4,
                    "Beim Speichern wird das zuletzt benutzte| Zielverzeichnis vorgegeben, sonst das Verzeichnis| aus dem der Track geladen wurde."),
            new ConfigEntry(0, "Überschreiben von Tracks bestätigen", "confirmOverwrite", 4,
                    "Bereits vorhandene Trackdateien werden erst| nach Rückfrage überschrieben."),
            new ConfigEntry(0, "Empfangen von Tracks", "receiveTracks", 7),
            new ConfigEntry(0, "Port", "receivePort", 3,
                    "Nummer des Netzwerkports, der auf gesendete Tracks lauschen soll."),
            // Tab Einheiten
            new ConfigEntry(1, "Entfernung", "distanceUnit", Units.getDistanceOptions()),
            new ConfigEntry(1, "Höhe", "elevationUnit", Units.getElevationOptions()),
            new ConfigEntry(1, "Geschwindigkeit", "speedUnit", Units.getSpeedOptions()),
            // Tab Einstellungen
            new ConfigEntry(2, "Höhendaten glätten", "elevationTitle", 7),
            new ConfigEntry(2, "Bereich von Hand", "manualElevationFilterRange", 3,
                    "Länge der Strecke in Metern, die zum Glätten von gemessenen |Höhendaten aus dem Track betrachtet wird."),
            new ConfigEntry(2, "Bereich bei Übernahme", "demElevationFilterRange", 3,
                    "Länge der Strecke in Metern, die zum Glätten von Höhendaten |aus einem Höhenmodell betrachtet wird."),
            new ConfigEntry(2, "Tracks vereinfachen", "simplifyTitle", 7),
            new ConfigEntry(2, "Maximaler Abstand", "simplifyFilterRange", 3,
                    "Maximaler Abstand eines Punktes von der Durchschnittsstrecke.|Große Zahlen ergeben weniger Punkte."),
            new ConfigEntry(2, "Fehlererkennung", "errorTitle", 7),
            new ConfigEntry(2, "Stillstand um Fehler markieren", "errorMarkStops", 4,
                    "Markiert auch Stillstand zwischen und um Fehlersequenzen herum."),
            new ConfigEntry(2, "Toleranz bei Markierung", "errorMarkTolerance", 3,
                    "Markiert aufeinanderfolgende Fehlersequenzen und ignoriert|die angegebene Anzahl von Punkten dazwischen."),
            new ConfigEntry(2, "Geschwindigkeitsverlauf", "progressTitle", 7),
            new ConfigEntry(2, "Dauer Übereinstimmung (s)", "progressMatchDuration", 3,
                    "Dauer von Punkten mit gleicher Gewschindikgeitsstufe für eine Erkennung."),
            new ConfigEntry(2, "Mindestdauer für Erkennung (s)", "progressMinDuration", 3,
                    "Mindestzeitraum der für eine Entscheidung betrachtet werden soll."),
            new ConfigEntry(2, "Maximaldauer für Erkennung (s)", "progressMaxDuration", 3,
                    "Zeitraum nach dem auf jeden Fall eine Entscheidung getroffen wird."),
            new ConfigEntry(2, "Dauer von Unterbrechungen (s)", "progressShortDuration", 3,
                    "Erkannte Phasen bis zu dieser Dauer gelten als Störung/Unterbrechung|und werden nach Möglichkeit weggefiltert.")
        };

        configDialog = new ConfigDialog(trackGuru, "Einstellungen", cfg, tabs, entries);

        // Modifiziere den letzten Tab 'Über TrackGuru'
        JTabbedPane tabPane = (JTabbedPane) ((JPanel) configDialog.getContentPane().getComponent(1)).getComponent(0);
        // Index 3 is the about tab, the fourth entry of the tabs arrays.
        JPanel rightPanel = (JPanel) tabPane.getComponent(3);
        // The tab's first component is dropped so the HTML pane below takes its place.
        rightPanel.remove(0);
        // The text/html content type turns the anchors in the translated text into hyperlinks that
        // the listener below handles.
        JEditorPane msg = new JEditorPane("text/html", configDialog.translate(
                "ConfigDialog.aboutHTML",
                "TrackGuru (c)2025 Kay||Freeware für den nicht-kommerziellen Gebrauch.|"
                + "<a href='http://trackguru.example'>Homepage</a> - "
                + "<a href='https://forum.example/viewforum.php?f=6'>Forum</a>||"
                + "Verwendete Elemente:|"
                + "<a href='https://github.com/jenetics/jpx'>JPX</a> von Max Muster, Apache License|"
                + "<a href='https://github.com/msteiger/jxmapviewer2'>JXMapViewer2</a> von Erik Probe, LGPL|"
                + "<a href='https://github.com/nayuki/QR-Code-generator'>QR-Code-generator</a> Project Nayuki, MIT|"
                + "Douglas Peucker von <a href='https://www.graphhopper.com/'>Graphhopper</a>, Apache License||"
                + "<a href='http://viewfinderpanoramas.org/dem3.html'>Viewfinderpanoramas</a> DEM von Lena Beispiel"));
        // A JEditorPane fires hyperlink events only when it is not editable, so this line makes
        // the links clickable; the transparent background lets the tab show through.
        msg.setEditable(false);
        msg.setOpaque(false);
        msg.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent hle) {
                // Only clicks act; the ENTERED and EXITED events fired on hover are ignored.
                if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType())) {
                    Exec.openURL(hle.getURL().toString());
                }
            }
        });
        rightPanel.add(msg);
        // Packing after the swap sizes the dialog for the new about content.
        configDialog.pack();

        // bei Änderungen die Einstellungen übernehmen
        configDialog.setConfigChangeListener(() -> trackGuru.getController().updateSettings());
    }

    /**
     * Zeigt die Optionen an.
     */
    public void showOptions() {
        // Reuses the dialog built in the constructor, so its tabs and about text are not rebuilt.
        configDialog.display();
    }

    // Übersetzungsmethode
    private String translate(String key, String def) {
        // Uses a fixed translation namespace and section; in this class only getFocusOptions calls
        // it.
        return Lang.translate("trackguru", "configDialog", key, def);
    }

    // Liefert Optionen für das Verhalten der Karte bei einer Auswahl
    private String[] getFocusOptions() {
        // The three labels keep a fixed order, which is the order handed to the manualZoom entry.
        String[] options = new String[3];
        options[0] = translate("focusModeAuto", "Kartenausschnitt anpassen");
        options[1] = translate("focusModeManual", "Karte beibehalten");
        options[2] = translate("focusModeCenter", "auf Auswahl zentrieren");
        return options;
    }
}
