/*
 * Static utility, not instantiable because of its private constructor, that builds zero-valued
 * metric data over a time range.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;
import java.util.Date;

public class MetricDataHelper implements Serializable
{
    private static final long serialVersionUID = 1L;

    private static final long MILLIS_PER_MINUTE = 60000L;
    private static final int MAX_FAKE_TIMESLICES = 1440;

    private MetricDataHelper()
    {
    }

    /**
     * Placeholder metric data covering the time range with zero values, one timeslice per
     * granularity step. The step grows with the range so there are at most 1440 timeslices.
     */
    public static MetricData getFakeMetricData(long metricId, TimeRangeSpecifier timeRangeSpecifier)
    {
        TimeRange range = timeRangeSpecifier.readTimeRangeWithoutMutate();
        long start = range.getStartTime().getTime();
        long end = range.getEndTime().getTime();
        // Whole minutes in the range, at least 1, so a range shorter than a minute, or one whose
        // end comes before its start, still yields a single slice.
        long minutes = Math.max(1L, (end - start) / MILLIS_PER_MINUTE);
        // Ceiling division: 60 minutes gives a step of 1 and 60 slices, while 1441 minutes gives a
        // step of 2 and 720 slices.
        long granularity = Math.max(1L, (minutes + MAX_FAKE_TIMESLICES - 1) / MAX_FAKE_TIMESLICES);
        int count = (int) Math.max(1L, minutes / granularity);
        MetricData data = new MetricData(metricId, "Fake Metric " + metricId, granularity);
        MetricDataTimeslice[] slices = new MetricDataTimeslice[count];
        for (int i = 0; i < count; i++)
        {
            // Because granularity is a long, i is widened before the multiplication, so the offset
            // does not overflow int.
            slices[i] = new MetricDataTimeslice(new Date(start + i * granularity * MILLIS_PER_MINUTE), new MetricValue(0L));
        }
        data.setDataTimeslices(slices);
        return data;
    }
}
