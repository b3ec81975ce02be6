/*
 * A Swing panel that wraps a JXMapViewer and adds a bottom bar with a map style combo box, an
 * attribution label, a settings button and a divider toggle. The map gets mouse, wheel and key
 * listeners, plus a selection adapter for dragging a box. Track segments, overview outlines,
 * waypoints and the current point selection are drawn by separate painters, stacked bottom to top
 * in one CompoundPainter. Choosing a style in the combo box sends its index to the controller, and
 * setMapStyle swaps the tile factory while keeping the view's centre and zoom. The map centre is
 * kept in the config as whole thousandths of a degree: the constructor reads it and
 * saveMapLocation writes it.
 */
package nop.gpx.map;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import nop.Config;
import nop.gpx.Controller;
import nop.gpx.DividerController;
import nop.gpx.map.tiles.CustomTileSource;
import nop.gpx.map.tiles.HikeBikeTileSource;
import nop.gpx.map.tiles.OSMDeTileSource;
import nop.gpx.map.tiles.OSMTileSource;
import nop.gpx.map.tiles.RWKBrightTileSource;
import nop.gpx.map.tiles.RWKTileSource;
import nop.gpx.map.tiles.SeamapTileSource;
import nop.gpx.map.tiles.TileSource;
import nop.gpx.map.tiles.TopoMapTileSource;
import nop.gpx.track.MarkedPoint;
import nop.gpx.track.Outline;
import nop.gpx.track.Point;
import nop.gpx.track.Segment;
import nop.gui.TranslatingPanel;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.input.CenterMapListener;
import org.jxmapviewer.input.PanKeyListener;
import org.jxmapviewer.input.ZoomMouseWheelListenerCursor;
import org.jxmapviewer.painter.CompoundPainter;
import org.jxmapviewer.painter.Painter;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactory;

/**
 * Karte, zeichnet Strecke ein, erlaubt verschieben und zoomen.
 *
 */
public final class MapViewer extends TranslatingPanel
{
    /**
     * Supplies the saved map centre ("mapLat", "mapLon") and the focus mode ("manualZoom"), and
     * stores the centre again in saveMapLocation.
     */
    private final Config cfg;
    private final Controller control;
    /**
     * The position of an entry is the style index used by setMapStyle and passed to the
     * controller; a custom source, when one exists, is appended after the seven built-in sources.
     */
    private final JComboBox<TileSource> mapStyles;
    private final JLabel attribution;
    private final JXMapViewer map;
    private final LinePainter linePainter;
    private final LinePainter selectPainter;
    private final LinePainter overviewPainter;
    private final MarkedPointPainter waypointPainter;
    /**
     * Set by setSelection and reset to null by clearSelection; setSelectionOffset dereferences it,
     * so a selection must be set before calling it.
     */
    private MapSelection selection;
    /**
     * Only together with a non-empty selection painter does hasSelection report true.
     */
    private boolean selectionEditable;
    /**
     * The focus modes are compared with the config value "manualZoom"; focus treats any value
     * other than AUTO or MANUAL like CENTER.
     */
    public static final int AUTO = 0;
    public static final int MANUAL = 1;
    public static final int CENTER = 2;
    /**
     * Read again from the config on every focus call.
     */
    private int focusMode;

    public MapViewer(Controller control, Config cfg, DividerController divider)
    {
        super(new BorderLayout(5, 10));
        this.cfg = cfg;
        this.control = control;

        // untere Leiste mit Auswahl
        JPanel selector = new JPanel(new BorderLayout(10, 5));
        add(selector, BorderLayout.SOUTH);

        // Kartenquellen anlegen
        Vector<TileSource> sources = new Vector<>(
            Arrays.asList(new TileSource[]{
                new RWKTileSource(),
                new RWKBrightTileSource(),
                new TopoMapTileSource(),
                new HikeBikeTileSource(),
                new OSMDeTileSource(),
                new OSMTileSource(),
                new SeamapTileSource(),}));

        // Added only when create returns an object, so the combo box holds either seven or eight
        // entries.
        TileSource customMap = CustomTileSource.create();
        if (customMap != null)
        {
            sources.add(customMap);
        }

        mapStyles = new JComboBox<>(sources);
        selector.add(mapStyles, BorderLayout.WEST);
        mapStyles.setToolTipText(translate("mapStyleTooltipHTML",
            "Erscheinungsbild der Karte wählen."));
        selector.add(attribution = new JLabel());

        // buttons rechts
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 0));
        JButton optionBtn = new JButton(translate("settings", "Einstellungen"));
        buttons.add(optionBtn);
        JButton dividerBtn = new JButton(
            control.getTrackGuru().getIcon("expand.png", 24));
        dividerBtn.setMargin(new Insets(0, 0, 0, 0));
        dividerBtn.setBorder(BorderFactory.createEmptyBorder());
        dividerBtn.addActionListener(e -> divider.toggleFull());
        buttons.add(dividerBtn);
        selector.add(buttons, BorderLayout.EAST);

        // Fires on user choices and also on programmatic setSelectedIndex calls, which is why
        // setMapStyle changes the index only when it differs.
        mapStyles.addActionListener(e -> control.setMapStyle(mapStyles.getSelectedIndex()));
        optionBtn.addActionListener(e -> control.showOptions());

        // karte anlegen
        map = new JXMapViewer();
        add(map);

        // Mausinteraktion (verschieben, zoomen mit rad, klick auf marker)
        MultiMouseInputListener listener = new MultiMouseInputListener(this);
        map.addMouseListener(listener);
        map.addMouseMotionListener(listener);
        map.addMouseListener(new CenterMapListener(map));
        map.addMouseWheelListener(new ZoomMouseWheelListenerCursor(map));
        map.addKeyListener(new PanKeyListener(map));

        // Auswahlrechteck aufziehen
        SelectionAdapter selectionAdapter = new SelectionAdapter(this, map);
        SelectionPainter selectionBoxPainter = new SelectionPainter(selectionAdapter);
        map.addMouseListener(selectionAdapter);
        map.addMouseMotionListener(selectionAdapter);

        // Ebenen anlegen; die Reihenfolge in der Liste ist die Zeichenreihenfolge
        waypointPainter = new MarkedPointPainter(this);
        overviewPainter = new LinePainter(this);
        linePainter = new LinePainter(this);
        selectPainter = new LinePainter(this);

        // The list order is the drawing order, so the selection stays visible above the track
        // lines and the waypoints.
        List<Painter<JXMapViewer>> painters = new ArrayList<>();
        painters.add(overviewPainter); // ganz unten
        painters.add(linePainter);
        painters.add(waypointPainter);
        painters.add(selectPainter);
        painters.add(selectionBoxPainter); // ganz oben

        CompoundPainter<JXMapViewer> painter = new CompoundPainter<>(painters);
        map.setOverlayPainter(painter);

        // zuletzt gespeicherte Kartenmitte
        GeoPosition home = new GeoPosition(cfg.getInt("mapLat", 49660) / 1000.0,
            cfg.getInt("mapLon", 11400) / 1000.0);
        // The zoom is always 7 at startup, because only the centre is saved.
        map.setZoom(7);
        map.setCenterPosition(home);
    }

    /**
     * Alle Painter löschen.
     */
    public void clear()
    {
        // The selection box painter and the selection field are left unchanged; use clearSelection
        // to reset those.
        overviewPainter.clear();
        linePainter.clear();
        waypointPainter.clear();
        selectPainter.clear();
    }

    /**
     * Wegpunkte auf Karte malen.
     *
     * @param waypoints
     */
    public void setWaypoints(List<MarkedPoint> waypoints)
    {
        // Clears the painter first, so each call replaces the earlier waypoints instead of adding
        // to them.
        waypointPainter.clear();
        waypointPainter.add(waypoints);
    }

    /**
     * Strecke malen
     *
     * @param mapSegment
     */
    public void add(MapSegment mapSegment)
    {
        linePainter.add(mapSegment);
    }

    /**
     * Strecke aus Karte löschen
     *
     * @param mapSegment
     */
    public void remove(MapSegment mapSegment)
    {
        linePainter.remove(mapSegment);
    }

    /**
     * Übersichtstrecke malen
     *
     * @param outline
     */
    public void add(Outline outline)
    {
        overviewPainter.add(outline);
    }

    /**
     * Übersichtstrecke aus Karte löschen
     *
     * @param outline
     */
    public void remove(Outline outline)
    {
        overviewPainter.remove(outline);
    }

    public void center()
    {
        // Track lines take priority over waypoints for fitting the view; when both painters are
        // empty the view does not move.
        if (!linePainter.isEmpty())
        {
            zoomToBestFit(linePainter.getBounds());
        }
        else if (!waypointPainter.isEmpty())
        {
            zoomToBestFit(waypointPainter.getBounds());
        }
    }

    /**
     * Zoomt auf die Positionen, vermeidet dabei Zoomstufe 1.
     *
     * @param positions
     */
    private void zoomToBestFit(Set<GeoPosition> positions)
    {
        // In JXMapViewer a lower zoom number shows more detail; a best fit that lands at zoom 1 is
        // raised to 2.
        map.zoomToBestFit(positions, 0.8);
        if (map.getZoom() == 1)
        {
            map.setZoom(2);
        }
    }

    public int getMode()
    {
        return control.getMode();
    }

    /**
     * Bestimmtes Segment (und nur dieses) wird markiert, auf sichtbaren Ausschnitt zentriert und
     * gezoomt.
     *
     * @param segment
     */
    public void selectSegment(Segment segment)
    {
        // Clears every mark before marking this segment, so only one segment appears selected.
        linePainter.setSelectedAll(false);
        MapSegment marker = segment.getMarker();
        marker.setSelected(true);
        // A single point has no extent to fit, so the map centres on its only bounds position at
        // the fixed zoom 2.
        if (marker.getPoints().size() > 1)
        {
            zoomToBestFit(marker.getBounds());
        }
        else
        {
            map.setCenterPosition(marker.getBounds().iterator().next());
            map.setZoom(2);
        }
    }

    /**
     * Alles markieren.
     */
    public void selectAll()
    {
        linePainter.setSelectedAll(true);
        center();
    }

    /**
     * Kartenart anpassen.
     */
    public void setMapStyle(int index)
    {
        // An index past the end falls back to 0; for example, index 7 when no custom source exists
        // (entries 0 to 6) selects the first source.
        if (index >= mapStyles.getModel().getSize())
        {
            index = 0;
        }

        // The old factory is disposed only after the new one is installed.
        TileFactory oldFactory = map.getTileFactory(); // für dispose

        // The centre and zoom are captured before the factory is swapped and restored afterwards,
        // so the view stays at the same place and zoom.
        GeoPosition pos = map.getCenterPosition();
        int zoom = map.getZoom();

        if (mapStyles.getSelectedIndex() != index)
        {
            mapStyles.setSelectedIndex(index);
        }
        TileSource source = (TileSource)mapStyles.getSelectedItem();

        map.setTileFactory(source.getFactory());
        attribution.setText(source.getAttribution());
        map.setCenterPosition(pos);
        map.setZoom(zoom);

        oldFactory.dispose();
    }

    /**
     * verschiebt die kamera auf die koordinaten
     *
     * @param positions
     */
    public void focus(HashSet<GeoPosition> positions)
    {
        // With MANUAL the view never moves; AUTO centres or fits and changes the zoom; CENTER only
        // moves the centre.
        focusMode = cfg.getInt("manualZoom", 0);

        // manuell gezoomt, nichts nachjustieren.
        if (focusMode == MANUAL)
        {
            return;
        }

        if (focusMode == AUTO)
        {
            // A single position is centred at zoom 2 rather than fitted.
            if (positions.size() == 1)
            {
                map.setCenterPosition(positions.iterator().next());
                map.setZoom(2);
            }
            else
            {
                zoomToBestFit(positions);
            }
        }
        else // nur zentrieren
        {
            if (positions.size() == 1)
            {
                map.setCenterPosition(positions.iterator().next());
            }
            else
            {
                // zoomToBestFit is used here only to move the centre; the previous zoom is
                // restored right after it.
                int zoom = map.getZoom();
                map.zoomToBestFit(positions, 1);
                map.setZoom(zoom);
            }
        }
    }

    /**
     * Ausgewählte Punkte im Auswahlpainter anzeigen.
     *
     * @param selectedPts
     * @param editable
     */
    public void setSelection(ArrayList<Point> selectedPts, boolean editable)
    {
        // Replaces any earlier selection; the painter is cleared first, so it shows only the
        // current points.
        this.selection = new MapSelection(selectedPts);
        this.selectionEditable = editable;
        selectPainter.clear();
        selectPainter.add(selection);
        repaint();
    }

    public void clearSelection()
    {
        selection = null;
        selectionEditable = false;
        selectPainter.clear();
        repaint();
    }

    public void selectBox(GeoPosition startPosIn, GeoPosition endPosIn)
    {
        // Normalises the corners so that startPos holds the smaller latitude and longitude
        // whatever the drag direction; for example, a drag from (50, 12) to (49, 11) becomes start
        // (49, 11) and end (50, 12).
        GeoPosition startPos = new GeoPosition(
            Math.min(startPosIn.getLatitude(), endPosIn.getLatitude()),
            Math.min(startPosIn.getLongitude(), endPosIn.getLongitude()));
        GeoPosition endPos = new GeoPosition(
            Math.max(startPosIn.getLatitude(), endPosIn.getLatitude()),
            Math.max(startPosIn.getLongitude(), endPosIn.getLongitude()));

        control.selectBox(startPos, endPos);
    }

    public Controller getController()
    {
        return control;
    }

    public void saveMapLocation()
    {
        GeoPosition center = map.getCenterPosition();
        // The int cast truncates, so longitude 11.4567 is stored as 11456.
        cfg.set("mapLon", (int)(center.getLongitude() * 1000));
        cfg.set("mapLat", (int)(center.getLatitude() * 1000));
        cfg.save();
    }

    public JXMapViewer getMap()
    {
        return map;
    }

    public boolean hasSelection()
    {
        // A selection set with editable false never counts, even when points are shown.
        return selectionEditable && !selectPainter.isEmpty();
    }

    public void setSelectionOffset(int x, int y)
    {
        selection.setOffset(x, y);
    }

}
