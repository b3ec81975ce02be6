// Stands in for the maker's library nop.jar, which cannot be had: the translate methods shared by
// TranslatingFrame, TranslatingPanel and TranslatingDialog.
package nop.gui;

/** Translation with the simple class name as prefix of the key. */
public interface Translating {

    default String translate(String key, String def) {
        return translate(key, def, (String[]) null);
    }

    default String translate(String key, String def, String[] params) {
        return Lang.translate(null, getClass().getSimpleName(), key, def, params);
    }

    default String translate(String key, String def, int[] params) {
        return translate(key, def, Lang.toStrings(params));
    }
}
