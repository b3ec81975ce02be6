/*
 * Lets the user change one track point in a modal dialog. edit fills four text fields from the
 * point and then blocks in setVisible until the dialog is hidden. OK runs apply, which parses the
 * fields and writes them into the point. The caller then reads isOk to learn whether the point
 * changed; Cancel only hides the dialog, so ok keeps the false that edit set.
 */
package nop.gpx.editor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nop.gpx.track.Point;
import nop.gui.TranslatingDialog;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * Modal dialog that shows a point's position, elevation and mark, and writes them back on OK.
 */
@SuppressWarnings("serial")
public final class PointEditDialog extends TranslatingDialog {

    private final JTextField latFld = new JTextField(12);
    private final JTextField lonFld = new JTextField(12);
    private final JTextField eleFld = new JTextField(12);
    private final JTextField nameFld = new JTextField(12);
    private Point point;
    /**
     * Reset to false by every edit call and set true only after apply has written all values, so
     * it reports on the most recent edit only.
     */
    private boolean ok;

    public PointEditDialog(JFrame owner) {
        super(owner);
        // Modality makes setVisible in edit block until apply or Cancel hides the dialog, which is
        // what lets a caller read isOk right after edit returns.
        setModal(true);
        setTitle(translate("title", "Punkt bearbeiten"));
        JPanel main = new JPanel(new BorderLayout(5, 10));
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setContentPane(main);
        JPanel fields = new JPanel(new GridLayout(4, 2, 10, 5));
        main.add(fields);
        fields.add(new JLabel(translate("latitude", "Breite")));
        fields.add(latFld);
        fields.add(new JLabel(translate("longitude", "Länge")));
        fields.add(lonFld);
        fields.add(new JLabel(translate("elevation", "Höhe (m)")));
        fields.add(eleFld);
        fields.add(new JLabel(translate("mark", "Markierung")));
        fields.add(nameFld);
        JPanel buttonRow = new JPanel();
        main.add(buttonRow, BorderLayout.SOUTH);
        JButton okBtn = new JButton(translate("okButton", "OK"));
        JButton cancelBtn = new JButton(translate("cancelButton", "Abbruch"));
        buttonRow.add(okBtn);
        buttonRow.add(cancelBtn);
        okBtn.addActionListener(e -> apply());
        cancelBtn.addActionListener(e -> setVisible(false));
        // Pressing Enter in any field triggers OK.
        getRootPane().setDefaultButton(okBtn);
        pack();
        setLocationRelativeTo(owner);
    }

    /** Shows the point; on OK its position, elevation and mark (an empty one removes it) change. */
    public void edit(Point point) {
        this.point = point;
        // Cleared before showing, so a cancelled edit that follows a successful one still reports
        // false.
        ok = false;
        latFld.setText(Double.toString(point.getPosition().getLatitude()));
        lonFld.setText(Double.toString(point.getPosition().getLongitude()));
        eleFld.setText(Double.toString(point.getElevation()));
        // An unmarked point shows an empty mark field, and apply turns an empty or blank field
        // back into null.
        nameFld.setText(point.isMarked() ? point.getName() : "");
        setVisible(true);
    }

    private void apply() {
        try {
            // All three numbers are parsed before the point is touched, so a bad value in any
            // field leaves the point unchanged and keeps the dialog open with a message.
            double lat = parse(latFld), lon = parse(lonFld), ele = parse(eleFld);
            point.setPosition(new GeoPosition(lat, lon));
            point.setElevation(ele);
            point.setName(nameFld.getText().isBlank() ? null : nameFld.getText().trim());
            ok = true;
            setVisible(false);
        } catch(NumberFormatException e) {
            JOptionPane.showMessageDialog(this, translate("invalidNumber", "Ungültige Zahl."));
        }
    }

    private static double parse(JTextField field) {
        // Accepts a decimal comma too: " 47,5 " becomes "47.5" and then 47.5. An empty field
        // throws NumberFormatException, which apply reports as an invalid number.
        return Double.parseDouble(field.getText().trim().replace(',', '.'));
    }

    public boolean isOk() {
        return ok;
    }
}
