package nop.gpx.gui;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import nop.gpx.Controller;
import nop.gpx.editor.SegmentCellRenderer;
import nop.gpx.stats.Profiler;
import nop.gpx.stats.SpeedSummary;
import nop.gpx.track.Segment;
import nop.gpx.track.Track;
import nop.gui.TranslatingPanel;

/**
 * Zeigt Track Informationen an.
 * Dies sind die Segmentliste, die Liste der Trackstatistiken
 * und der Geschwindigkeitsverlauf zusammen mit der
 * Knopfgruppe fuer die Profilauswahl.
 */
public final class TrackInfo extends TranslatingPanel
{
  private Controller control;
  private JList<Segment> segmentList;
  /**
   * setTrack replaces this model instead of clearing it, so every new model must also be installed
   * on the list with setModel.
   */
  private DefaultListModel<Segment> segmentListModel;
  private JCheckBox showSpeedBox;
  private InfoBox info;
  private SpeedInfo speedInfo;
  
  /**
   * Konstruiert die Segmentliste, Infobox und Geschwindigkeitsdarstellung
   * @param control Verbindung zum Hauptprogramm
   * @param profiler Verbindung zur Profilverwaltung
   */
  public TrackInfo(Controller control, Profiler profiler)
  {
    super(new BorderLayout(5,15));
    this.control = control;
    var segmentArea = new JPanel(new BorderLayout(5,5));
    add(segmentArea, BorderLayout.NORTH);
    
    // Segmentliste mit Auswahlknopfgruppe
    segmentListModel = new DefaultListModel<>();
    segmentList = new JList<>(segmentListModel);
    segmentArea.add(new JScrollPane
      (segmentList,
      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
    segmentList.setCellRenderer(new SegmentCellRenderer());
    // Single selection, because the listener and showSpeedSummary only ever read getSelectedValue.
    segmentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    
    JButton selectAllBtn = new JButton(translate("selectAllBtn","Alles w\u00e4hlen"));        
    JButton smoothElevationBtn = new JButton(translate("smoothElevationBtn","H\u00f6hen gl\u00e4tten"));
    smoothElevationBtn.setToolTipText(translate("smoothElevationTooltipHTML",
        "H\u00f6henverlauf aus dem GPS Track durch|Mittelwertberechnung gl\u00e4tten."));
    JButton fitElevationBtn = new JButton(translate("fitElevationBtn","H\u00f6hen aus Karte"));
    fitElevationBtn.setToolTipText(translate("fitElevationTooltipHTML",
        "H\u00f6hen aus dem GPS Track durch genauere Daten|aus einem H\u00f6henmodell ersetzen.|Wenn noch keine H\u00f6hendaten vorhanden sind, kann das|Herunterladen einige Minuten dauern."));
    new ButtonRow(new JComponent[]
        { selectAllBtn, smoothElevationBtn, fitElevationBtn}).attach(segmentArea);
    
    // Trackstatistik und Geschwindigkeitsverlauf
    JTabbedPane infoTabs = new JTabbedPane
        (JTabbedPane.BOTTOM);
    add(infoTabs);
    
    var infoArea = new JPanel(new BorderLayout());
    infoTabs.addTab(translate("statisticsTitle","Statistik"),infoArea);
    info = new InfoBox();
    infoArea.add(info);
    
    speedInfo = new SpeedInfo(control, this);
    infoTabs.addTab(translate("profileSummaryTitle","Verlauf"),speedInfo);
    
    // Profilauswahlknopfgruppe 
    showSpeedBox =
        new JCheckBox(translate("showSpeedBox","Geschwindigkeiten anzeigen"));
    showSpeedBox.setToolTipText(translate("showSpeedTooltipHTML",
        "Geschwindigkeitsbereiche farbig in|der Karte anzeigen."));
    new ButtonRow(new JComponent[] { profiler.getProfileBox(),
        showSpeedBox }).attach(this);

    // Adjusting events are skipped so the statistics are computed once per finished selection. A
    // null selection comes from clearSelection or setModel and leaves the shown data unchanged.
    segmentList.addListSelectionListener(e ->
    {
      if (e.getValueIsAdjusting()) return;
      Segment segment = segmentList.getSelectedValue();
      if(segment!=null)
      {
        control.selectInfoSegment(segment);
        info.showStatistics(segment);
        // 0 means the merge duration is read from the configuration.
        showSpeedSummary(0); 
      } 
    });  
    
    selectAllBtn.addActionListener(e ->
    {
      // Clearing first makes the listener see null and do nothing, so no single segment is
      // selected again after the select-all request.
      segmentList.clearSelection();
      control.selectAllInfoSegments(); 
    });

    showSpeedBox.addActionListener(e ->
      control.setShowSpeed(showSpeedBox.isSelected()));
    smoothElevationBtn.addActionListener(e ->
      control.smoothElevation());
    fitElevationBtn.addActionListener(e ->
      control.fitToMapElevation());
  }
  
  /**
   * Aktualisiert die Geschwindigkeitszusammenfassung.
   * @param maxDuration Wird > 0, werden kurze Segmente, 
   * die kuerzer sind als als der Wert, mit den jeweils Vorigen 
   * zusammengefasst. Es werden keine Werte < 0 angenommen.
   * Bei 0 wird der voreingestelle Wert aus der Konfiguration gelesen.
   */
  public void showSpeedSummary(int maxDuration)
  {
    control.setEditRangePreset(null);
    SpeedSummary speedSummary =
        new SpeedSummary(Profiler.currentProfile,control.getConfig());
    // The summary covers the selected segment, or the whole track when nothing is selected.
    Segment segment = segmentList.getSelectedValue();
    if(segment!=null) speedSummary.collect(segment);
    else speedSummary.collect(control.getTrack());
    // Only 0 is replaced. If "progressShortDuration" is also 0 or missing, nothing is merged, and
    // a negative value skips merging as well.
    if(maxDuration==0) maxDuration = control.getConfig()
        .getInt("progressShortDuration",0);
    if(maxDuration>0) speedSummary.merge(maxDuration);
    // The total is rebuilt after merging so it matches the merged data.
    speedSummary.updateTotal();
    speedInfo.setData(speedSummary);
  }
  
  /**
   * Fuellt die Segmentliste mit den Segmenten des uebergebenen Tracks,
   * zeigt dessen Statistik an und aktualisiert die 
   * Geschwindigkeitszusammenfassung.
   * @param track Der neue Track
   */
  public void setTrack(Track track)
  {
    // The new model drops the old selection, so the following summary covers the whole track.
    segmentListModel = new DefaultListModel<>();
    track.getSegments().forEach(s -> segmentListModel.addElement(s));
    segmentList.setModel(segmentListModel);
    info.showStatistics(track);
    // Only user clicks fire the action listener, not setSelected, so syncing the box does not call
    // setShowSpeed again.
    showSpeedBox.setSelected(control.isShowSpeed());
    showSpeedSummary(0);
  }
  
  /**
   * Zeigt die Statistik des Segments an.
   * @param segment Quelle der Daten
   */
  public void showStatistics(Segment segment)
  { 
    info.showStatistics(segment);  
  }

  /**
   * Zeigt die Statistik des Tracks an.
   * @param track Quelle der Daten
   */
  public void showStatistics(Track track)
  { 
    // With no selection left, the next speed summary covers the whole track.
    segmentList.clearSelection();
    info.showStatistics(track);  
  }
}
