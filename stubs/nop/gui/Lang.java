// Stands in for the maker's library nop.jar (class nop.gui.Lang), which cannot be had.
package nop.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * Translation of UI texts. The German defaults given by the callers are language 0; further
 * languages are the tables that the LanguageInfo names and that exist. Works before init.
 */
public final class Lang {
    private static LanguageInfo info;
    private static final List<String> languages = new ArrayList<>(List.of("Deutsch"));
    /** Table of the chosen language, null for the German defaults. */
    private static Properties table;

    private Lang() {
    }

    /** The boolean is accepted for nop.jar's signature and has no effect here. */
    public static void init(LanguageInfo languageInfo, boolean unused) {
        info = languageInfo;
        languages.subList(1, languages.size()).clear();
        for (String name : info.languages) {
            if (info.getTable(name) != null) languages.add(name);
        }
    }

    /** Index into getSupportedLanguages(); the boolean has no effect here. */
    public static void setLanguage(int index, boolean unused) {
        table = index > 0 && index < languages.size() ? info.getTable(languages.get(index)) : null;
    }

    public static String[] getSupportedLanguages() {
        return languages.toArray(new String[0]);
    }

    public static String translate(String ctx, String key, String def) {
        return translate(ctx, null, key, def, null);
    }

    public static String translate(String ctx, String prefix, String key, String def) {
        return translate(ctx, prefix, key, def, null);
    }

    /**
     * Looks up prefix.key (key alone without prefix); ${1}, ${2} ... take the params. For a key
     * ending in HTML, "|" becomes a line break of an HTML text. ctx is not used here.
     */
    public static String translate(String ctx, String prefix, String key, String def, String[] params) {
        String k = prefix == null ? key : prefix + "." + key;
        String text = table == null ? def : table.getProperty(k, def);
        if (k.endsWith("HTML")) text = "<html>" + text.replace("|", "<br>") + "</html>";
        for (int i = 0; params != null && i < params.length; i++) {
            text = text.replace("${" + (i + 1) + "}", String.valueOf(params[i]));
        }
        return text;
    }

    static String[] toStrings(int[] params) {
        return Arrays.stream(params).mapToObj(String::valueOf).toArray(String[]::new);
    }
}
