package nop.gpx;

import nop.gui.LanguageInfo;

/**
 * Bilder und Sprachtabellen von Track Guru im Ordner /nop/gpx/rsc/ (lang_English.properties
 * wird als Sprache angeboten, sobald sie dort liegt).
 */
public final class TrackGuruLanguageInfo extends LanguageInfo
{
  public TrackGuruLanguageInfo() {
    super("/nop/gpx/rsc/","English");
  }
}
