/*
 * Builds and runs the main window. main checks the library build, loads the config, sets up layout
 * storage and language, then constructs the frame. The constructor creates one Controller and
 * passes it to each panel. It places the mode panels and the info panels in two CardLayout
 * switchers and binds the mode buttons and function keys to controller calls. highlightModeButton
 * and enableButtons are public so button state can follow the current mode and track. Closing the
 * window runs data-loss checks, map saving, cache cleanup and the optional updater before the VM
 * exits.
 */
package nop.gpx;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import nop.Config;
import nop.Exec;
import nop.gpx.dem.DemTile;
import nop.gpx.editor.Editor;
import nop.gpx.gui.Diagram;
import nop.gpx.gui.InfoBox;
import nop.gpx.gui.TrackInfo;
import nop.gpx.gui.TrackLister;
import nop.gpx.gui.TrackStatus;
import nop.gpx.map.CacheCleaner;
import nop.gpx.map.MapViewer;
import nop.gpx.stats.Profiler;
import nop.gpx.track.Track;
import nop.gui.ConfigLayoutDataSource;
import nop.gui.Lang;
import nop.gui.LanguageInfo;
import nop.gui.LayoutSaver;
import nop.gui.ScalingIcon;
import nop.gui.TranslatingFrame;

/**
 * Zentrales Hauptmenü
 */
public final class TrackGuru extends TranslatingFrame
{
  /**
   * Set in main before the frame is built; the constructor and getIcon read them, so they must be
   * assigned before a TrackGuru is created.
   */
  public static Config cfg;
  public static LanguageInfo rsc;

  private final Controller control;
  private final Profiler profiler;
  private JButton analyzeButton;
  private JButton editButton;
  /**
   * Indexed like the controller modes: 0 browse, 1 analyze, 2 edit. The same indices are used for
   * the Controller.MODE card names and for F1 to F3.
   */
  private JButton[] modeButtons;

  /**
   * Created in initGUI and shared with the MapViewer; its initialize call comes only at the end of
   * the constructor, after setVisible.
   */
  DividerController divider;

  /** Programmversion */
  private final static String VERSION = "v1.4";

  /**
   * Programmeinstieg
   */
  public static void main(String[] args)
  {
    // Exits with status -1 when the nop library reports a build below 120, before any config or
    // window is created.
    if ( Config.getBuild() < 120) {
      System.out.println("Obsolete version of nop.jar.");
      System.exit(-1);
    }

    // The config must come first: both the layout data source and the language choice read it, and
    // language defaults to 0 when no entry exists.
    cfg = new Config("guru.cfg","Track Guru config");
    LayoutSaver.setDataSource(new ConfigLayoutDataSource(cfg));
    rsc=new TrackGuruLanguageInfo();
    Lang.init(rsc,false);
    Lang.setLanguage(cfg.getInt("language",0),true);
    new TrackGuru();
  }


  /**
   * Konstruiert die GUI.
   */
  public TrackGuru() throws HeadlessException {
    super("Track Guru " + VERSION);
    setIconImage(rsc.getImage("guru.png"));

    // The order matters: the profiler and every panel in initGUI take the controller, and
    // highlightModeButton needs the modeButtons array that initGUI fills.
    control=new Controller(this,cfg);
    profiler=new Profiler(control);
    initGUI();
    initDEM();
    highlightModeButton(0);
    control.loadConfig();
    pack();
    new LayoutSaver("SageMainFrame",this);
    addWindowListener(
        new WindowAdapter(){
          // Runs before the frame closes, and EXIT_ON_CLOSE then ends the VM. The map location is
          // saved, the cache is cleaned and the updater is started only after preventDataLoss
          // returns.
          public void windowClosing(WindowEvent e){
            control.preventDataLoss();
            control.saveMapLocation();
            cleanCache();
            startAutoUpdate();
          }
        });
    setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    setVisible(true);
    divider.initialize();
  }


  private void initDEM() {
    DemTile.setCacheSize(20); // statisches Element für alle Tiles...
  }

  private void initGUI() {
    JPanel main=new JPanel(new BorderLayout(10,10));
    main.setBorder(new EmptyBorder(10,10,10,10));
    setContentPane(main);
    JPanel rightBar=new JPanel(new BorderLayout(5,10));
    main.add(rightBar,BorderLayout.EAST);

    // Cards are registered under Controller.MODE[0..2] in index order, so switchMode(n) and button
    // n refer to the same panel.
    JPanel modeSwitcher=new JPanel(new CardLayout());
    rightBar.add(modeSwitcher);
    control.setModeSwitcher(modeSwitcher);
    modeSwitcher.
        add(control.connect(new TrackLister(control)),Controller.MODE[0]);
    modeSwitcher.
        add(control.connect(new TrackInfo(control,profiler)),Controller.MODE[1]);
    modeSwitcher.
        add(control.connect(new Editor(control,cfg)),Controller.MODE[2]);

    JPanel buttonArea=new JPanel(new BorderLayout(5,10));
    rightBar.add(buttonArea,BorderLayout.SOUTH);
    buttonArea.add(control.connect(new TrackStatus()),BorderLayout.NORTH);
    // One row of three equal cells with 20 px horizontal gaps, holding browse, analyze and edit.
    JPanel buttonBar=new JPanel(new GridLayout(1,3,20,5));
    buttonArea.add(buttonBar);
    JButton browseButton=new JButton(translate("browseButton", "Auswahl"),
        getIcon("select.png",24));
    browseButton.setToolTipText(translate("browseButtonToolTipHTML",
        "Auswahl eines Tracks aus der Trackliste.|Tastaturkürzel: F1"));
    ScalingIcon icon=getIcon("analyze.png",24);
    analyzeButton=new JButton(translate("analyzeButton", "Auswerten"),icon);
    analyzeButton.setDisabledIcon(icon.getDisabledIcon());
    analyzeButton.setToolTipText(translate("analyzeButtonToolTipHTML",
        "Statistische Auswertung und genauere|Untersuchung von Tracks.|Tastaturkürzel: F2"));
    icon=getIcon("edit.png",24);
    editButton=new JButton(translate("editButton", "Bearbeiten"),icon);
    editButton.setDisabledIcon(icon.getDisabledIcon());
    editButton.setToolTipText(translate("editButtonToolTipHTML",
        "Verändern, Löschen, Zusammenführen und Speichern|von Tracks und Abschnitten im Editor.|Tastaturkürzel: F3"));
    browseButton.addActionListener(e -> control.switchMode(0));
    analyzeButton.addActionListener(e -> control.switchMode(1));
    editButton.addActionListener(e -> control.switchMode(2));
    // Analyze and edit stay disabled until enableButtons receives a non-null track; browse is
    // always available.
    analyzeButton.setEnabled(false);
    editButton.setEnabled(false);
    buttonBar.add(browseButton);
    buttonBar.add(analyzeButton);
    buttonBar.add(editButton);
    modeButtons=new JButton[]{browseButton,analyzeButton,editButton};
    // A resize weight of 1.0 gives all extra height to the top component, the map, so the info and
    // diagram area keeps its size when the window grows.
    JSplitPane mapArea=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    mapArea.setResizeWeight(1.0);
    divider=new DividerController(mapArea,cfg);
    main.add(mapArea);
    mapArea.setTopComponent(control.connect(new MapViewer(control,cfg,divider)));
    // Two cards, "info" and "diagram"; the controller gets this panel to flip between them.
    JPanel infoSwitcher=new JPanel(new CardLayout());
    control.setInfoSwitcher(infoSwitcher);
    infoSwitcher.add(control.connect(new InfoBox()),"info");
    infoSwitcher.add(control.connect(new Diagram(control)),"diagram");
    mapArea.setBottomComponent(infoSwitcher);
    registerKeyCommands();
  }

  /**
   * Binds the key in all three root-pane input maps, so it fires whatever has focus. For example,
   * F2 maps to "Switch-F2", which runs control.switchMode(1).
   */
  private void registerModeKey(String cmd, int code, int index) {
    KeyStroke keyStroke=KeyStroke.getKeyStroke(code,0,false);
    getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke,cmd);
    getRootPane().getInputMap(JComponent.WHEN_FOCUSED).put(keyStroke,cmd);
    getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke,cmd);
    getRootPane().getActionMap().put(cmd,new AbstractAction(){

      public void actionPerformed(ActionEvent e){control.switchMode(index);}
    });
  }

  private void registerKeyCommands() {
    registerModeKey("Switch-F1",KeyEvent.VK_F1,0);
    registerModeKey("Switch-F2",KeyEvent.VK_F2,1);
    registerModeKey("Switch-F3",KeyEvent.VK_F3,2);

    // F5 jumps to the next error, F6 marks a point, F8 deletes points, and F10 saves the track
    // with a null argument.
    getRootPane().registerKeyboardAction(ae -> control.nextError(),
        KeyStroke.getKeyStroke(KeyEvent.VK_F5,0,false),
        JComponent.WHEN_IN_FOCUSED_WINDOW);
    getRootPane().registerKeyboardAction(ae -> control.markPoint(),
        KeyStroke.getKeyStroke(KeyEvent.VK_F6,0,false),
        JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(ae -> control.deletePoints(),
        KeyStroke.getKeyStroke(KeyEvent.VK_F8,0,false),
        JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    getRootPane().registerKeyboardAction(
        ae -> control.saveTrack(null),
        KeyStroke.getKeyStroke(KeyEvent.VK_F10,0,false),
        JComponent.WHEN_IN_FOCUSED_WINDOW);

    // F11: Export von selektiertem Bereich
    getRootPane().registerKeyboardAction(ae -> control.exportElevations(false),
            KeyStroke.getKeyStroke(KeyEvent.VK_F11,0,false),
            JComponent.WHEN_IN_FOCUSED_WINDOW
    );
    // Shift-F11: Export des Gesamttracks
    getRootPane().registerKeyboardAction(ae -> control.exportElevations(true),
            KeyStroke.getKeyStroke(KeyEvent.VK_F11,KeyEvent.SHIFT_DOWN_MASK,false),
            JComponent.WHEN_IN_FOCUSED_WINDOW
    );

  }

  /**
   * Hält die Buttons zur Auswertung und Bearbeitung passend zum Trackstatus aktiv bzw. inaktiv.
   * @param track der aktuelle Track.
   */
  public void enableButtons(Track track) {
    // A null track disables both buttons; any non-null track enables both.
    analyzeButton.setEnabled(track!=null);
    editButton.setEnabled(track!=null);
  }

  /** Startet das Hilfsprogramm autoUpdate zum automatischen aktualisieren der Jars */
  private void startAutoUpdate() {
    // The "autoUpdate" entry defaults to 1, so the updater starts unless the config sets it to 0;
    // it is launched in a separate VM with VERSION as its only argument.
    if (cfg.getInt("autoUpdate",1)==0) return;
    Exec.vmExec(TrackGuru.class,"autoupdate.jar",new String[]{VERSION});
  }

  private void cleanCache() {
    new CacheCleaner(cfg).clean();
  }

  /**
   * Markiert im GUI den augenblicklich aktiven Modus.
   * @param mode Nummer des Modus 0 - 2
   */
  public void highlightModeButton(int mode) {
    // Only the button whose index equals mode turns orange; the others take the frame background.
    // A mode outside 0 to 2 leaves no button highlighted.
    for (int i=0;i<modeButtons.length;i++) {
      if (i==mode) {
        modeButtons[i].setBackground(Color.orange);
      }
      else {
        modeButtons[i].setBackground(getBackground());
      }
    }
  }

  /**
   * Zugriff auf den Controller
   * @return im GUI verwendeter Controller und Kommandoempfänger.
   */
  public Controller getController(){return control;}

  /**
   * Zugriff auf Icons im GUI.
   * @param filename Dateiname des Icons als Bildressource.
   * @param size Größe in Pixeln.
   * @return das gewünschte Icon.
   */
  public ScalingIcon getIcon(String filename,int size){
    // Delegates to the shared language resources, so main must have set rsc first.
    return rsc.getIcon(filename,size);
  }



}
