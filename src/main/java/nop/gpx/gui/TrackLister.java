/*
 * Lists the GPX files of the current track directory and lets the user load one track, merge
 * several, switch folders, receive a track, delete the current file and open an overview map.
 * loadTrackList is the central step: it reads the directory, rebuilds the overview from it, wraps
 * each file in a GpxFile with any known start time, sorts them and swaps in a fresh list model,
 * then refreshes the buttons. Folder changes in the folder box go to the controller, and
 * setTrackDir brings a folder back into the box and the list. The fields overview, overviewVisible
 * and currentHover are shared by the list, the hover tracking and the button state, and hover
 * highlighting works only after showOverview.
 */
package nop.gpx.gui;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import nop.gpx.Controller;
import nop.gpx.GpxFile;
import nop.gpx.TrackGuru;
import nop.gpx.track.Essence;
import nop.gpx.track.Outline;
import nop.gui.TranslatingPanel;

public final class TrackLister extends TranslatingPanel
{
  private Controller control;
  private ReceiveDialog receiver;
  private Essence overview;
  private int currentHover;
  private boolean overviewVisible;
  
  private FolderFavoriteBox trackDirBox;
  private JList<GpxFile> trackListFld;
  private DefaultListModel<GpxFile> trackListModel;
  private JLabel overviewStatus;
  private JButton overviewBtn, adjustFileDateBtn, deleteFileBtn;
  
  
  public TrackLister(Controller control)
  {
    super(new BorderLayout(5,5));
    this.control = control;
    JPanel dirPane = new JPanel(new BorderLayout(5,5));

    add(dirPane, BorderLayout.NORTH);
    
    dirPane.add(new JLabel(translate("title","Trackverzeichnis")));
    
    // The maximum number of folders comes from the configuration key loadFolderLimit, with 5 when
    // it is not set.
    trackDirBox = new FolderFavoriteBox("trackFolders", 
        TrackGuru.cfg.getInt("loadFolderLimit",5),
        "saveFolders");
    
    JButton receiveTrackBtn = new JButton(translate("receiveTrack","Empfangen"));
    receiveTrackBtn.setToolTipText(translate("receiveTrackToolTipHTML",
        "Track von der RWK App empfangen."));
    JButton reloadDirBtn = new JButton(translate("reload","Neu laden"));
    reloadDirBtn.setToolTipText(translate("reloadToolTipHTML",
        "Inhalt des Trackverzeichnisses neu laden."));
    JButton chooseButton = trackDirBox.getChooseButton();
    chooseButton.setText(translate("choose","\u00c4ndern"));
    chooseButton.setToolTipText(translate("chooseToolTipHTML",
        "Anderes Verzeichnis mit Tracks ausw\u00e4hlen."));
    
    JPanel buttons = new JPanel();
    dirPane.add(buttons, BorderLayout.EAST);
    buttons.add(receiveTrackBtn);
    buttons.add(reloadDirBtn);
    buttons.add(chooseButton);

    dirPane.add(trackDirBox, BorderLayout.SOUTH);
    
    trackListModel = new DefaultListModel<>();
    add(new JScrollPane(trackListFld = new JList<>(trackListModel),
        JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
        JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
    // Multiple selection is what lets selectTrack take the merge path when more than one file is
    // selected.
    trackListFld.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    trackListFld.setToolTipText(translate("trackListToolTipHTML",
        "Mausklick: Ausw\u00e4hlen eines Tracks|Strg-Mausklick: Hinzuf\u00fcgen eines weiteren Tracks"));
    
    overviewBtn = new JButton(translate("overview","\u00dcbersichtskarte"));
    overviewBtn.setToolTipText(translate("overviewToolTipHTML",
        "Regionen aller Tracks auf einer \u00dcbersichtskarte anzeigen.|Der Track unter dem Mauszeiger wird farbig markiert.|F\u00fcr die \u00dcbersicht werden beim ersten Aufruf Informationen aus|allen Tracks ausgelesen. Das kann einige Sekunden dauern."));

    adjustFileDateBtn = new JButton(translate("adjustTime","Zeiten setzen"));
    adjustFileDateBtn.setToolTipText(translate("adjustTimeToolTipHTML",
        "Datum aller Tracks in der \u00dcbersicht auf den Startzeitpunkt|der enthaltenen Aufzeichnung setzen."));

    overviewStatus = new JLabel();
    overviewStatus.setToolTipText(translate("overviewStatusToolTipHTML",
        "Zeigt die Anzahl der unbekannten oder veralteten Trackinformationen in der \u00dcbersicht an.|Sie werden mit dem Knopf '\u00dcbersichtskarte' aktualisiert."));

    deleteFileBtn = new JButton(translate("deleteFile","L\u00f6schen"));
    deleteFileBtn.setToolTipText(translate("deleteFileToolTipHTML",
        "Die Trackdatei wird dauerhaft gel\u00f6scht."));
    ButtonRow row = new ButtonRow
        (new JComponent[] { overviewBtn, adjustFileDateBtn, overviewStatus });
    row.attach(this);
    // The wrapper keeps the delete button at its preferred size, because the EAST region of the
    // row's BorderLayout would otherwise stretch it to the row height.
    JPanel wrapper = new JPanel();
    wrapper.add(deleteFileBtn);
    row.add(wrapper, BorderLayout.EAST);
    
    // A folder change chosen in the box is handed to the controller through selectTrackDir instead
    // of loading the list here directly.
    trackDirBox.setFolderChangeListener(e -> selectTrackDir());
    
    reloadDirBtn.addActionListener(e -> loadTrackList());

    receiveTrackBtn.addActionListener(e -> receiveTrack());
    
    trackListFld.addListSelectionListener(e ->
    {
      if(e.getValueIsAdjusting()) return;
      selectTrack();
    });
    trackListFld.addMouseMotionListener(new MouseMotionListener()
    {
      @Override public void mouseDragged(MouseEvent e){}
      @Override public void mouseMoved(MouseEvent e){ hover(e); }
    });
        
    // The overview passed here is null when the directory has no overview data.
    overviewBtn.addActionListener(e -> control.requestOverview(overview));
    
    adjustFileDateBtn.addActionListener(e -> adjustFileDates());

    deleteFileBtn.addActionListener(e -> control.deleteTrackFile());
  }
  
  private void adjustFileDates()
  {
    // Without overview data no start times are known, so no file date can be set.
    if(overview == null) return;
    for(int i=0; i<trackListModel.size(); i++)
    {
      File file = trackListModel.get(i).getFile();
      // Message entries have no file, and files deleted since the list was read are skipped.
      if (file != null && file.exists())
      {
        Outline outline = overview.find(file);
        // Only a positive start time is used, so a missing time (0) never sets a file to the
        // epoch.
        if (outline != null && outline.getStartTime() > 0) 
          file.setLastModified(outline.getStartTime());
      }
    }
  }
  
  private void hover(MouseEvent e)
  {
    if(!overviewVisible) return;// In der Uebersicht ausgewaehlter Track 
    int index = trackListFld.locationToIndex(e.getPoint());
    // The mouse moves many times within one row, and this check keeps the outline from being
    // selected again for each of these moves.
    if(index==currentHover) return; // Noch derselbe
    currentHover = index;
    Outline selected = overview.select(trackListModel.get(index));
    control.selectOutline(selected);
  }
  
  /**
   * Laedt einen oder mehrere Tracks ab der ausgewaehlten Stelle in der Liste. 
   */
  private void selectTrack()
  {
    // Any change of the selection ends the hover highlighting until showOverview is called again.
    overviewVisible = false;
    List<GpxFile> sel = trackListFld.getSelectedValuesList(); 
    // One entry loads that track, several entries are merged, and an empty selection, for example
    // after the model was replaced, loads nothing.
    if(sel.size()==1)
    {
      if(sel.get(0).getFile() !=null) 
      {
        // Eintraege ohne Datei sind nur Hinweistexte
        control.preventDataLoss();
        control.setSelectedTrack(sel.get(0));
      }
    }
    else if(sel.size()>1) control.mergeTrack(sel);
    updateButtonStatus();
  }
 
  private void selectTrackDir()
  {
    // This is called before the folder changes, so it still acts on the track from the old folder.
    control.preventDataLoss();
    File selection = trackDirBox.getFolder();
    control.setTrackDir(selection);
  }
 
  /**
   * Laedt das Verzeichnissverzeichnis neu und aktualisiert anschliessend 
   * die Knopfgruppe. Wenn das Verzeichnis nicht existiert, wird eine 
   * Aufforderung zur Neuauswahl geliefert.
   * @param trackDir Das neue Verzeichnis
   */
  public void setTrackDir(File trackDir)
  {
    // If the folder does not exist, the folder box keeps its old folder and the list holds only a
    // message entry instead of reloading.
    if(trackDir.exists())
    {
      trackDirBox.setFolder(trackDir);
      loadTrackList();
    }
    else
    {
      trackListModel.clear(); // no files of the previous folder stay selectable
      trackListModel.addElement(new GpxFile
        (translate("invalidFolder","G\u00fcltiges Trackverzeichnis ausw\u00e4hlen")));
    }
    updateButtonStatus();   
  }
  
  private void receiveTrack()
  {
    if(receiver!=null && receiver.isVisible()) return; // Schon aktiv
    // A new dialog is made on every start, so an earlier dialog that has been closed is not
    // reused.
    receiver = new ReceiveDialog(control,this);
    receiver.start();
  }
  
  /**
   * Laedt die Liste der Tracks im Trackverzeichnis neu und aktualisiert 
   * anschliessend die Knopfgruppe.
   */
  public void loadTrackList()
  {
    overviewVisible = false; // Nicht mehr gueltig
    // This is called before clearTrack, as in selectTrack and selectTrackDir, so it runs while the
    // current track is still loaded.
    control.preventDataLoss();
    control.clearTrack();
    // The new model is filled completely and only set at the end, so the list never shows a
    // half-filled model.
    trackListModel = new DefaultListModel<>();
    File trackDir = control.getTrackDir();
    File[] content = readTrackFiles(trackDir);
    overview = new Essence(trackDir);
    // Turning an empty overview into null means the rest of the class only has to check for null.
    if(overview.isEmpty()) overview = null; // Keine Uebersichtsdaten
    
    // The value null stands for a read error, while an empty array stands for a folder that holds
    // no GPX files.
    if(content != null)
    {         
      if(content.length>0) // Gefundene Dateien
      {
        GpxFile[] files = new GpxFile[content.length];
        for(int i=0; i<content.length; i++)
        {
          files[i] = new GpxFile(content[i]); 
          if(overview != null) // Zeiten aus der Uebersicht uebernehmen
          {
            Outline outline = overview.find(content[i]);
            // As in adjustFileDates, only a positive start time counts as known.
            if (outline != null && outline.getStartTime() > 0) 
              files[i].setStartTime(outline.getStartTime());
          }
        }
        // Sorting uses the natural ordering of GpxFile and runs after the start times have been
        // copied in.
        Arrays.sort(files);
        for(var file : files) trackListModel.addElement(file);
      }
      else // Keine Dateien gefunden
      {
        trackListModel.addElement(new GpxFile
          (translate("noneFound","Keine GPX Dateien gefunden")));
      }
    }
    else // Lesefehler
    {
      trackListModel.addElement(new GpxFile
        (translate("readError","Fehler beim Einlesen")));
    }
    trackListFld.setModel(trackListModel);
    updateButtonStatus();
  }
  
  public void updateButtonStatus()
  {
    // The button stays disabled while the list holds only a message entry, because isEmpty treats
    // that entry as no files.
    overviewBtn.setEnabled(!isEmpty());
    adjustFileDateBtn.setEnabled(overview != null);
    deleteFileBtn.setEnabled(control.getTrack() != null);
    if(overview == null) overviewStatus.setText(null);
    else if(overview.isOutdated())
    {
      // With 10 outlines of which 7 are used and 2 are missing, the values passed are 2 and 10 - 7
      // = 3.
      overviewStatus.setText(translate("overviewOutdated",
          "Unbekannt: ${1} / Veraltet ${2}",
          new int[]{overview.getMissing(),overview.size()-overview.getUsed()}));
    }
    else overviewStatus.setText(translate("overviewCurrent",
        "Bekannt: ${1}",new int[]{overview.size()}));
  }
  
  // Hat bei einer Dateiliste das erste Element nur einen Namen
  private boolean isEmpty()
  {
    // A message entry is always the only element of the list, so checking the first element is
    // enough.
    return trackListModel.isEmpty() || trackListModel.get(0).getFile()==null; 
  }
  
  /**
   * Sucht aus der uebergebenen Quelle alle Dateien mit der Endung GPX.
   * @param parent Trackquelle
   * @return Array der gefundenen GPX-Dateien.
   */
  public File[] readTrackFiles(File parent)
  {
    // The name test ignores case, so "Tour.GPX" is found too; listFiles returns null when the
    // parent is not a readable directory.
    return parent.listFiles((dir,name)->name.toLowerCase().endsWith(".gpx"));
  }
  
  /**
   * @return Die Uebersicht der Tracks.
   */
  public Essence getOverview()
  {
    return overview;
  }
  
  /**
   * Setzt die Uebersicht der Tracks und laedt anschliessend die 
   * Liste neu.
   * @param overview Die Uebersicht der Tracks
   */
  public void setOverview(Essence overview)
  {
    this.overview = overview;
    loadTrackList(); // Tracknamen mit Zeit anzeigen
  }
  
  public void showOverview()
  {
    // From now on mouse moves over the list select the matching outline in the overview.
    overviewVisible = true;
    currentHover = -1; // the first row hovered is highlighted too
  }
}
