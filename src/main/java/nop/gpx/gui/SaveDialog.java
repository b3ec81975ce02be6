/*
 * Modal dialog that collects where and how to save a track: folder, file name, track name, file
 * date, timestamp handling and clean-up options. saveConfirmed presets the fields from the current
 * file and track, shows the dialog and blocks until it is hidden. It then stores the file-date
 * choice in the configuration and returns whether Save was confirmed. Afterwards callers read the
 * chosen options through getFile, getName and the option getters. Pressing Save asks before
 * overwriting an existing file when confirmOverwrite is nonzero.
 */
package nop.gpx.gui;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nop.gpx.TrackGuru;
import nop.gui.CellLayout;
import nop.gui.LayoutSaver;
import nop.gui.TranslatingDialog;

/**
 * Save track dialog.
 */
@SuppressWarnings("serial")
public final class SaveDialog extends TranslatingDialog {
	/**
	 * Folder selector with remembered favourites, stored under "saveFolders" and limited by
	 * saveFolderLimit, which defaults to 5.
	 */
	private FolderFavoriteBox pathBox;
	private JTextField fileNameFld, trackNameFld;
	private JCheckBox contentDate, removeWaypoints, keepTimelessWaypoints, simplify, saveAsRoute;
	/**
	 * Index 0 keeps timestamps, 1 anonymises them and 2 removes them; getTimestampMode returns
	 * this index unchanged.
	 */
	private JComboBox modifyTimes;
	/**
	 * Set to true only by the Save button path; saveConfirmed resets it before each showing.
	 */
	private boolean ok;

	public SaveDialog(JFrame owner) {
		super(owner);
		// Modal, so setVisible(true) in saveConfirmed does not return until a button or close
		// hides the dialog.
		setModal(true);

		JPanel main = new JPanel(new BorderLayout(5, 5));
		main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setContentPane(main);

		JPanel lines = new JPanel(new CellLayout());
		main.add(lines, BorderLayout.WEST);

		lines.add(new JLabel(translate("folder", "Verzeichnis")));
		lines.add(pathBox = new FolderFavoriteBox("saveFolders", TrackGuru.cfg.getInt("saveFolderLimit", 5), "trackFolders"));

		lines.add(new JLabel(translate("fileName", "Dateiname")));
		JPanel chooser = new JPanel(new BorderLayout());
		chooser.add(fileNameFld = new JTextField(25));
		JButton chooseBtn;
		chooser.add(chooseBtn = new JButton("..."), BorderLayout.EAST);
		fileNameFld.setToolTipText(translate("fileNameToolTipHTML", "Der Dateiname, unter dem gespeichert wird."));
		lines.add(chooser);

		// file naming
		lines.add(new JLabel(translate("trackName", "Trackname")));
		lines.add(trackNameFld = new JTextField(25));
		trackNameFld.setToolTipText(translate("trackNameToolTipHTML", "Der Trackname, der in die Datei hineingeschrieben wird."));
		lines.add(new JLabel(translate("fileDateLabel", "Dateidatum")));
		lines.add(contentDate = new JCheckBox(translate("fileDateCheckbox", "aus Track \u00fcbernehmen")));
		contentDate.setToolTipText(translate("fileDateToolTipHTML", "Die Datei erh\u00e4lt das Originaldatum der ersten Aufzeichnung im Track."));

		// time modification
		lines.add(new JLabel(translate("privacy", "Datenschutz")));
		lines.add(modifyTimes = new JComboBox(new String[] { //
				translate("keepTimes", "Zeitstempel beibehalten"), //
				translate("anonymizeTimes", "Zeitstempel anonymisieren"), //
				translate("removeTimes", "Zeitstempel entfernen") }));
		modifyTimes.setToolTipText(translate("removeTimesToolTipHTML", "Bestimmt Umgang mit Zeitstempeln im Track.|Vor dem Hochladen in Portale sollten Zeiten entfernt|oder anonymisiert werden."));

		// clean up
		lines.add(new JLabel(translate("cleanup", "Aufr\u00e4umen")));
		lines.add(removeWaypoints = new JCheckBox(translate("removeWaypoints", "Wegpunkte entfernen")));
		removeWaypoints.setToolTipText(translate("removeWaypointsToolTipHTML", "Wegpunkte werden nicht mit gespeichert."));
		// An empty label fills the label position, so the next checkbox lines up under the option
		// above it.
		lines.add(new JLabel());
		lines.add(keepTimelessWaypoints = new JCheckBox(translate("keepTimelessWaypoints", "Wegpunkte ohne Zeit behalten")));
		keepTimelessWaypoints.setToolTipText(translate("keepTimelessWaypointsToolTipHTML", "Auch Wegpunkte ohne Zeitstempel speichern."));
		lines.add(new JLabel());
		lines.add(simplify = new JCheckBox(translate("simplify", "Vereinfachen")));
		simplify.setToolTipText(translate("simplifyToolTipHTML", "Anzahl der Trackpunkte auf ein Mindestma\u00df reduzieren."));
		lines.add(new JLabel());
		lines.add(saveAsRoute = new JCheckBox(translate("saveAsRoute", "Als Route speichern")));
		saveAsRoute.setToolTipText(translate("saveAsRouteToolTipHTML", //
				"Eine Route anstatt eines Tracks speichern|" //
						+ "Die Route wird automatisch vereinfacht.|" //
						+ "Diese Funktion ist f\u00fcr die Weiterverarbeitung|" //
						+ "mit anderen Programmen.|" //
						+ "Track Guru kann Routen nicht lesen."));

		chooseBtn.addActionListener(e -> chooseFile());

		// button bar
		JPanel buttonRow = new JPanel();
		main.add(buttonRow, BorderLayout.SOUTH);
		JButton okBtn = new JButton(translate("saveButton", "Speichern"));
		buttonRow.add(okBtn);
		JButton cancelBtn = new JButton(translate("cancelButton", "Abbruch"));
		buttonRow.add(cancelBtn);
		cancelBtn.addActionListener(e -> setVisible(false));
		// A local ok hides the field here: declining the overwrite prompt leaves the dialog open,
		// and only an accepted save sets this.ok and hides it.
		okBtn.addActionListener(e -> {
			File file = getFile();
			boolean ok = true;
			if (file.exists()) {
				if (TrackGuru.cfg.getInt("confirmOverwrite") != 0) {
					ok = JOptionPane.showConfirmDialog(this, //
							translate("overwriteMessage", //
									"Die Datei ${1} ist bereits vorhanden.|Soll sie \u00fcberschrieben werden?", //
									new String[] { file.getName() }).replace('|', '\n'), //
							translate("overwriteTitle", "Datei vorhanden"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
				}
			}
			if (ok) {
				this.ok = true;
				setVisible(false);
			}
		});
		// The checkbox starts from the stored setting, which defaults to off, and saveConfirmed
		// writes it back after every showing.
		contentDate.setSelected(TrackGuru.cfg.getInt("fileDateFromContent", 0) > 0);
		pack();
		new LayoutSaver("SaveDialog", this);
	}

	/**
	 * Opens the chooser in the folder of the currently entered path with that file preselected. On
	 * approval it splits the choice back into the folder box and the name field; cancelling
	 * changes neither.
	 */
	private void chooseFile() {
		File current = getFile();
		JFileChooser chooser = new JFileChooser(current.getParentFile());
		chooser.setDialogTitle(translate("chooserTitle", "Track speichern unter"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setSelectedFile(current);
		int returnVal = chooser.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File selectedFile = chooser.getSelectedFile();
			pathBox.setFolder(selectedFile.getParentFile());
			fileNameFld.setText(selectedFile.getName());
		}
	}

	/**
	 * With useExtraSaveDir on, the track's own folder is replaced by the folder box's default for
	 * it. The timestamp mode resets to "keep" and removeWaypoints resets to off, disabled when the
	 * track has no waypoints. The other checkboxes keep their values from earlier showings.
	 */
	private void setFile(File file, boolean hasWaypoints) {
		boolean useExtraDir = TrackGuru.cfg.isTrue("useExtraSaveDir", false);
		File folder = file.getParentFile();
		if (useExtraDir) {
			folder = pathBox.getDefaultFolder(folder);
		}
		pathBox.setFolder(folder);
		fileNameFld.setText(file.getName());
		modifyTimes.setSelectedIndex(0);
		removeWaypoints.setSelected(false);
		removeWaypoints.setEnabled(hasWaypoints);
	}

	/**
	 * Joins the chosen folder with the raw text of the name field; the extension is not checked or
	 * added.
	 */
	public File getFile() {
		return new File(pathBox.getFolder(), fileNameFld.getText());
	}

	/**
	 * Overrides Component.getName, so asking this dialog for its component name returns the
	 * entered track name.
	 */
	@Override
	public String getName() {
		return trackNameFld.getText();
	}

	//
	// methods to store/retrieve parameters
	//

	public boolean useFileDateFromContent() {
		return contentDate.isSelected();
	}

	public boolean removeWaypoints() {
		return removeWaypoints.isSelected();
	}

	public boolean keepTimelessWaypoints() {
		return keepTimelessWaypoints.isSelected();
	}

	public int getTimestampMode() {
		return modifyTimes.getSelectedIndex();
	}

	public boolean simplify() {
		return simplify.isSelected();
	}

	public boolean saveAsRoute() {
		return saveAsRoute.isSelected();
	}

	/**
	 * fullTrack picks the title. For a segment the name must start with '#', the segment number
	 * and a space, because that number is added to the file name.
	 */
	public boolean saveConfirmed(File oldFile, String name, boolean fullTrack, boolean hasWaypoints) {
		setFile(oldFile, hasWaypoints);
		trackNameFld.setText(name);
		if (fullTrack) {
			setTitle(translate("saveTrack", "Track speichern"));
		} else {
			setTitle(translate("saveSegment", "Abschnitt speichern"));
			// track name is expected to start with "#n Name of track"
			int pos = name.indexOf(" ");
			// For example, name "#3 Morning ride" gives pos 2 and number "3", so "ride.gpx"
			// becomes "ride_3.gpx". Every ".gpx" in the field text is replaced.
			fileNameFld.setText(fileNameFld.getText().replace(".gpx", "_" + name.substring(1, pos) + ".gpx"));
		}
		// Cleared before showing, so a cancel or window close reports false even when an earlier
		// showing was confirmed.
		ok = false;
		setVisible(true);
		// The file-date choice is stored whether the user saved or cancelled.
		TrackGuru.cfg.set("fileDateFromContent", contentDate.isSelected() ? 1 : 0);
		TrackGuru.cfg.save();
		return ok;
	}

}
