package nop.gpx.stats;

import java.util.Arrays;

import nop.Config;

/**
 * Meldet, wenn innerhalb eines Zeitfensters ein Geschwindigkeitsbereich lange genug erreicht wurde.
 */
public class Trigger
{
    /**
     * Whole seconds per range accumulated since the last firing.
     */
    private int[] duration;
    private double timeSpan; // Dauer des aktuellen Zeitfensters
    private int range; // vorherrschender Bereich im letzten Zeitfenster
    private final int threshold;
    private final double minTime;
    private final double maxTime;

    public Trigger(int size, Config cfg)
    {
        duration = new int[size];
        threshold = cfg.getInt("progressMatchDuration", 5);
        minTime = cfg.getInt("progressMinDuration", 0);
        maxTime = cfg.getInt("progressMaxDuration", 0);
    }

    private void reset()
    {
        Arrays.fill(duration, 0);
        timeSpan = 0;
    }

    /**
     * Wenn eine Speedrange genug Zeit verbracht hat, dann am Ende dieser Zeit hier true
     *
     * @param speedRange
     * @param deltaT
     * @return true/false
     */
    public boolean hasFired(int speedRange, double deltaT)
    {
        // Compound assignment to int truncates, so a deltaT of 2.7 adds 2.
        duration[speedRange] += deltaT;
        timeSpan += deltaT;

        // No decision before the window has reached minTime.
        if (timeSpan < minTime)
        {
            return false;
        }

        // hat ein Bereich die Schwelle erreicht? Bereich mit der längsten Dauer merken
        boolean thresholdReached = false;

        int maxDuration = -1;

        for (int i = 0; i < duration.length; i++)
        {
            if (duration[i] >= threshold)
            {
                thresholdReached = true;
            }
            // Ties keep the lowest index because the comparison is strict.
            if (duration[i] > maxDuration)
            {
                range = i;
                maxDuration = duration[i];
            }
        }

        // Fires when any range reached the threshold, or when the window exceeds maxTime (0
        // disables that). The reported range is the longest one, not necessarily the one that hit
        // the threshold.
        if (thresholdReached || (maxTime > 0 && timeSpan > maxTime))
        {
            // range survives the reset, so getRange stays valid until the next call.
            reset();
            return true;
        }

        return false;
    }

    public int getRange()
    {
        return range;
    }
}
