package com.appdynamics.platform.services.time;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * reports the same duration data both as xml and pretty print text.
 */
public class DurationTracker
{
    /**
     * Insertion-ordered, so output lists steps in the order they were first measured. Repeating a
     * label overwrites its value but keeps its original position.
     */
    private final LinkedHashMap<String, Long> durations;
    private final SystemTime systemTime;
    /**
     * Start of the current interval in SystemTime milliseconds. Each measure and reset moves it
     * forward.
     */
    private long startTime;

    /**
     * Uses a new SystemTime as the time source
     */
    public DurationTracker()
    {
        // This instance is private to the tracker, so overrides set on an injected SystemTime do
        // not reach it.
        this(new SystemTime());
    }

    /**
     * Inject systemTime for unit testing
     */
    public DurationTracker(SystemTime systemTime)
    {
        this.systemTime = systemTime;
        durations = new LinkedHashMap<>();
        startTime = systemTime.getSystemTime();
    }

    /**
     * record the amount of time since creation, reset or the last measure, associate the information with the given durationLabel
     */
    public synchronized void measure(String durationLabel)
    {
        long endTime = systemTime.getSystemTime();
        // The interval is in milliseconds, because SystemTime reports milliseconds. Every
        // converter below assumes that unit.
        durations.put(durationLabel, endTime - startTime);
        startTime = endTime;
    }

    /**
     * @return the formatted duration data in milliseconds
     */
    @Override
    public synchronized String toString()
    {
        return toString(TimeUnit.MILLISECONDS);
    }

    /**
     * @return the formatted duration data in specified TimeUnit
     */
    public synchronized String toString(TimeUnit timeUnit)
    {
        StringBuilder builder = new StringBuilder();

        for (Map.Entry<String, Long> entry : durations.entrySet())
        {
            builder.append("\n");
            builder.append(entry.getKey());
            builder.append("=");
            // TimeUnit.convert truncates toward zero, so in SECONDS a 1999 ms step prints as 1.
            long lastVal =  timeUnit.convert(entry.getValue(), TimeUnit.MILLISECONDS);
            builder.append(lastVal);
            builder.append(";");
        }
        //append total
        builder.append("\n Total=").append(getTotalTime(timeUnit)).append(" ms;");

        return builder.toString();
    }

    /**
     * Returns the time recorded by this tracker, as xml
     */
    public synchronized String toXml(TimeUnit timeUnit)
    {
        //Output duration in xml format
        StringBuilder builder = new StringBuilder();
        builder.append("<DurationTracker timeUnit='").append(timeUnit.name()).append("' total='").append(getTotalTime(timeUnit)).append("'>");

        for (Map.Entry<String, Long> entry : durations.entrySet())
        {
            builder.append("\n");
            String key = entry.getKey();
            // Labels become element names verbatim, so a label must be usable as an XML element
            // name.
            builder.append("  <").append(key).append(">");
            long lastVal =  timeUnit.convert(entry.getValue(), TimeUnit.MILLISECONDS);
            builder.append(lastVal);
            builder.append("</").append(key).append(">");
        }
        builder.append("\n</DurationTracker>");

        return builder.toString();
    }


    /**
     * Sums the durations recorded by measure in the specified TimeUnit, and returns
     * the result
     */
    public synchronized long getTotalTime(TimeUnit timeUnit)
    {
        // With no measurements recorded, the total is 0.
        long totalTime = 0;

        for (Map.Entry<String, Long> entry : durations.entrySet())
        {
            long lastVal =  timeUnit.convert(entry.getValue(), TimeUnit.MILLISECONDS);
            totalTime += lastVal;
        }

        return totalTime;
    }

    /**
     * Clear the recorded durations and restart the timer
     */
    public synchronized void reset()
    {
        this.durations.clear();
        startTime = systemTime.getSystemTime();
    }
}
