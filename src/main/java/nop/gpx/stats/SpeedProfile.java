/*
 * An ordered list of named speed ranges, each with an upper speed bound and a colour, whose last
 * entry is reserved for erroneous speeds. findRange maps a speed to the first range whose bound
 * exceeds it and otherwise returns the error range; the other accessors read a range by index. The
 * default constructor builds three ranges, and the path constructor reads them from a text file
 * named after the profile.
 */
package nop.gpx.stats;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import nop.gui.Lang;

public class SpeedProfile
{
    String name;
    /**
     * findRange returns the first bound greater than the speed, so the ranges must be in ascending
     * order of bound.
     */
    ArrayList<Range> ranges;

    public SpeedProfile()
    {
        // The default bounds are 2, 250 and 999: speed 1.5 gives range 0, speed 100 gives range 1,
        // and speed 300 gives range 2, the error range.
        name = Lang.translate(null, "DefaultProfile.title", "Nur Pause");
        ranges = new ArrayList<>();
        ranges.add(new Range(
            Lang.translate(null, "DefaultProfile.pause", "Pause"),
            2, Color.gray));
        ranges.add(new Range(Lang.translate(null, "DefaultProfile.moving", "in Bewegung"),
            250, new Color(0x0080ff)));
        ranges.add(new Range("Fehler", 999, Color.red)); // letzter Bereich markiert Fehler
    }

    public SpeedProfile(String path)
    {
        name = new File(path).getName();
        name = name.substring(0, name.lastIndexOf("."));
        ranges = new ArrayList<>();
        try
        {
            // Each line reads "name,maxSpeed,hexColor", for example "Pause,2,808080", and the last
            // line is the error range. A read failure leaves the default ranges.
            List<String> lines = Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8);
            lines.forEach(line ->
                ranges.add(new Range(line)));
        }
        catch (IOException e)
        {
            e.printStackTrace();
            ranges = new SpeedProfile().ranges; // an empty profile would break every range lookup
        }
    }

    public int findRange(double speed)
    {
        // A negative speed, or a speed at or above every bound, falls through to the error range.
        if (speed >= 0)
        {
            for (int i = 0; i < ranges.size(); ++i)
            {
                if (speed < ranges.get(i).speed)
                {
                    return i;
                }
            }
        }
        return ranges.size() - 1; // letzter Wert = Fehler
    }

    public boolean isError(int range)
    {
        // The last index, and any index past it, counts as an error.
        return range >= ranges.size() - 1;
    }

    public int size()
    {
        return ranges.size();
    }

    public String getName(int index)
    {
        return ranges.get(index).name;
    }

    public double getMaxSpeed(int index)
    {
        return ranges.get(index).speed;
    }

    public Color getColor(int index)
    {
        return ranges.get(index).color;
    }

    public double limitSpeed(double maxSpeed)
    {
        // Caps the speed at the bound of the last range that is not an error, 250 in the default
        // profile; this needs at least two ranges.
        return Math.min(maxSpeed, ranges.get(ranges.size() - 2).speed);
    }

    @Override
    public String toString()
    {
        return name;
    }

    public String getSpeed(int index)
    {
        return Double.toString(ranges.get(index).speed);
    }

    class Range
    {
        String name;
        double speed;
        Color color;

        public Range(String name, double speed, Color color)
        {
            this.name = name;
            this.speed = speed;
            this.color = color;
        }

        public Range(String line)
        {
            // The colour is parsed as hexadecimal, so "0080ff" becomes the RGB value 0x0080ff.
            String[] parts = line.split(",");
            this.name = parts[0];
            this.speed = Double.parseDouble(parts[1]);
            int colVal = Integer.parseInt(parts[2], 16);
            this.color = new Color(colVal);
        }

        @Override
        public String toString()
        {
            return name + ": " + speed;
        }
    }
}
