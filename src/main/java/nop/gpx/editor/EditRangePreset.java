/*
 * Holds an editor time range as start and end times plus a display color, stored one step
 * brighter.
 */
package nop.gpx.editor;

import java.awt.Color;

public class EditRangePreset {

  private long startTime;
  private long endTime;
  private Color color;

  public EditRangePreset(long startTime, long endTime, Color color) {
    this.startTime = startTime;
    this.endTime = endTime;
    this.color = color.brighter();
  }

  public long getStartTime() {
    return startTime;
  }

  public long getEndTime() {
    return endTime;
  }

  public Color getColor() {
    return color;
  }
}
