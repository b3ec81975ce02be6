package nop.gpx.map;

import java.awt.Color;

/**
 * Hands out well distinguishable line colours, one after the other, starting again after the
 * last.
 */
public class ColorRotation {

    private static final Color[] COLORS = { new Color(0x0050ff), new Color(0xe00000), new Color(0x00a000),
            new Color(0xff8000), new Color(0x9000c0), new Color(0x00a0a0), new Color(0xc000a0), new Color(0x806000) };

    private int next;

    public Color getNextColor() {
        Color color = COLORS[next];
        next = (next + 1) % COLORS.length;
        return color;
    }
}
