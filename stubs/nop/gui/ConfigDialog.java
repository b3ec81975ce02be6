// Stands in for the maker's library nop.jar (class nop.gui.ConfigDialog), which cannot be had.
package nop.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import nop.Config;

/**
 * Modal settings dialog: one tab per column of tabs (row 0 translation keys, row 1 defaults),
 * each entry on its tab. Content pane: component 0 the button row, component 1 a panel holding
 * the JTabbedPane; each tab is a panel whose component 0 holds its entries (empty without any).
 */
@SuppressWarnings("serial")
public class ConfigDialog extends JDialog {
    private final Config cfg;
    private final ConfigEntry[] entries;
    /** The input component of each entry, null for titles. */
    private final List<JComponent> fields = new ArrayList<>();
    private ConfigChangeListener listener;

    public ConfigDialog(Frame owner, String title, Config cfg, String[][] tabs, ConfigEntry[] entries) {
        super(owner, true);
        this.cfg = cfg;
        this.entries = entries;
        setTitle(translate("ConfigDialog.title", title));
        JPanel buttons = new JPanel();
        JButton ok = new JButton(translate("ConfigDialog.ok", "OK"));
        JButton cancel = new JButton(translate("ConfigDialog.cancel", "Abbrechen"));
        buttons.add(ok);
        buttons.add(cancel);
        ok.addActionListener(e -> store());
        cancel.addActionListener(e -> setVisible(false));
        getContentPane().add(buttons, BorderLayout.SOUTH);

        JTabbedPane tabPane = new JTabbedPane();
        JPanel[] lines = new JPanel[tabs[0].length];
        for (int i = 0; i < lines.length; i++) {
            JPanel tab = new JPanel(new BorderLayout());
            tab.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            tab.add(lines[i] = new JPanel(new CellLayout()), BorderLayout.NORTH);
            tabPane.addTab(Lang.translate(null, tabs[0][i], tabs[1][i]), tab);
        }
        for (ConfigEntry entry : entries) {
            String label = translate("ConfigDialog." + entry.key, entry.label);
            JComponent field = entry.options != null ? new JComboBox<>(entry.options)
                    : entry.type == 4 ? new JCheckBox(label)
                    : entry.type == 3 ? new JTextField(6) : null;
            JLabel name = new JLabel(entry.type == 4 ? "" : label);
            name.setFont(name.getFont().deriveFont(entry.type == 7 ? Font.BOLD : Font.PLAIN));
            lines[entry.tab].add(name);
            lines[entry.tab].add(field != null ? field : new JLabel());
            if (field != null && entry.tooltip != null) {
                field.setToolTipText(translate("ConfigDialog." + entry.key + "ToolTipHTML", entry.tooltip));
            }
            fields.add(field);
        }
        JPanel center = new JPanel(new BorderLayout());
        center.add(tabPane);
        getContentPane().add(center, BorderLayout.CENTER);
        pack();
        setLocationRelativeTo(owner);
    }

    public String translate(String key, String def) {
        return Lang.translate(null, key, def);
    }

    public void setConfigChangeListener(ConfigChangeListener listener) {
        this.listener = listener;
    }

    /** Shows the current values and waits until the dialog is closed. */
    public void display() {
        for (int i = 0; i < entries.length; i++) {
            JComponent field = fields.get(i);
            String key = entries[i].key;
            if (field instanceof JComboBox<?> box) {
                int index = cfg.getInt(key);
                if (index >= 0 && index < box.getItemCount()) box.setSelectedIndex(index);
            } else if (field instanceof JCheckBox box) {
                box.setSelected(cfg.isTrue(key, false));
            } else if (field instanceof JTextField text) {
                text.setText(cfg.get(key, ""));
            }
        }
        setVisible(true);
    }

    /** OK: writes the values (whole numbers only where a number is asked for) and saves them. */
    private void store() {
        for (int i = 0; i < entries.length; i++) {
            JComponent field = fields.get(i);
            String key = entries[i].key;
            if (field instanceof JComboBox<?> box) {
                cfg.set(key, box.getSelectedIndex());
            } else if (field instanceof JCheckBox box) {
                cfg.set(key, box.isSelected() ? 1 : 0);
            } else if (field instanceof JTextField text) {
                try {
                    cfg.set(key, Integer.parseInt(text.getText().trim()));
                } catch (NumberFormatException e) {
                    // not a whole number: the stored value stays
                }
            }
        }
        cfg.save();
        setVisible(false);
        if (listener != null) listener.configChanged();
    }
}
