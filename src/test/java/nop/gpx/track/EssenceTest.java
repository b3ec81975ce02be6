/*
 * Checks that an Essence, rebuilt from the folder each time, counts three things: stored outlines,
 * files without one, and outlines still in use. It also checks that update and save drop deleted
 * files, add new ones and renew outdated outlines.
 */
package nop.gpx.track;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import nop.gpx.GpxFile;
import nop.gpx.Gui;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EssenceTest {

    @TempDir
    File dir;

    /** Reads the stored overview of the folder and checks its counts. */
    Essence read(int size, int missing, int used) {
        Essence essence = new Essence(dir);
        assertEquals(size, essence.size());
        assertEquals(missing, essence.getMissing());
        assertEquals(used, essence.getUsed());
        // A folder is outdated exactly when some file lacks an outline or some stored outline no
        // longer counts as used.
        assertEquals(missing > 0 || used < size, essence.isOutdated());
        return essence;
    }

    @Test
    void countsMissingOutdatedAndUsedOutlinesReadBackFromTheFolder() throws Exception {
        long may = 1_714_550_400_000L;
        File a = Gui.gpx(dir, "a", may, 2, 10);
        File b = Gui.gpx(dir, "b", may, 1, 10);
        // Nothing is stored yet, so both files count as missing.
        Essence essence = read(0, 2, 0);
        essence.update();
        essence.save();

        Outline outline = read(2, 0, 2).find(a);
        assertEquals(may, outline.getStartTime());
        assertEquals(a.lastModified(), outline.getFileDate());
        assertEquals(4, outline.getPoints().size(), "each straight segment reduced to its ends");

        a.setLastModified(outline.getFileDate() - 60_000); // older than its outline: still used
        assertTrue(b.delete());
        File c = Gui.gpx(dir, "c", may, 1, 5);
        // The outline of the deleted b still counts in size but not as used, and c is missing.
        read(2, 1, 1);
        // A file newer than its outline no longer counts as used.
        a.setLastModified(outline.getFileDate() + 60_000);
        essence = read(2, 1, 0);
        essence.update();
        essence.save();

        essence = read(2, 0, 2);
        assertNull(essence.find(b));
        // select returns c's outline and marks only that one as selected.
        assertEquals(essence.find(c), essence.select(new GpxFile(c)));
        assertTrue(essence.find(c).isSelected());
        assertFalse(essence.find(a).isSelected());
    }
}
