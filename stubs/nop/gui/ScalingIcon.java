// Stands in for the maker's library nop.jar (class nop.gui.ScalingIcon), which cannot be had.
package nop.gui;

import java.awt.Image;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;

/** An image scaled to size x size. */
@SuppressWarnings("serial")
public class ScalingIcon extends ImageIcon {

    public ScalingIcon(Image image, int size) {
        super(image.getScaledInstance(size, size, Image.SCALE_SMOOTH));
    }

    /** Grey version for disabled buttons. */
    public ImageIcon getDisabledIcon() {
        return new ImageIcon(GrayFilter.createDisabledImage(getImage()));
    }
}
