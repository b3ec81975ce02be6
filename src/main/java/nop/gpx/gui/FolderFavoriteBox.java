package nop.gpx.gui;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;

import nop.gpx.TrackGuru;

/**
 * Combo of the folders used last, kept in the Config under a key; the folders kept under another
 * key are offered too.
 */
@SuppressWarnings("serial")
public class FolderFavoriteBox extends JComboBox<File> {

    private final String key;
    private final int limit;
    private final String otherKey;
    private final JButton chooseButton = new JButton();
    private ActionListener listener;
    private boolean updating;

    public FolderFavoriteBox(String key, int limit, String otherKey) {
        this.key = key;
        this.limit = limit;
        this.otherKey = otherKey;
        fill(read(key));
        addActionListener(e -> {
            if (!updating && getFolder() != null)
                changed(getFolder());
        });
        chooseButton.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(getFolder());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(getTopLevelAncestor()) == JFileChooser.APPROVE_OPTION)
                changed(chooser.getSelectedFile());
        });
    }

    private static List<File> read(String key) {
        List<File> folders = new ArrayList<>();
        for (String path : TrackGuru.cfg.get(key, "").split(File.pathSeparator))
            if (!path.isEmpty())
                folders.add(new File(path));
        return folders;
    }

    /** Own folders first, then the other list's ones that are not among them. */
    private void fill(List<File> own) {
        updating = true;
        removeAllItems();
        own.forEach(this::addItem);
        for (File folder : read(otherKey))
            if (!own.contains(folder))
                addItem(folder);
        updating = false;
    }

    private void changed(File folder) {
        setFolder(folder);
        if (listener != null)
            listener.actionPerformed(null);
    }

    public JButton getChooseButton() {
        return chooseButton;
    }

    public File getFolder() {
        return (File) getSelectedItem();
    }

    /** Puts the folder first in the list, keeps at most the limit, and selects it. */
    public void setFolder(File folder) {
        List<File> folders = read(key);
        folders.remove(folder);
        folders.add(0, folder);
        while (folders.size() > Math.max(limit, 1))
            folders.remove(folders.size() - 1);
        List<String> paths = new ArrayList<>();
        folders.forEach(f -> paths.add(f.getPath()));
        TrackGuru.cfg.set(key, String.join(File.pathSeparator, paths));
        TrackGuru.cfg.save();
        fill(folders);
    }

    /** Called when the user picks a folder. */
    public void setFolderChangeListener(ActionListener listener) {
        this.listener = listener;
    }

    /** The folder used last in this list, else the given one. */
    public File getDefaultFolder(File folder) {
        List<File> folders = read(key);
        return folders.isEmpty() ? folder : folders.get(0);
    }
}
