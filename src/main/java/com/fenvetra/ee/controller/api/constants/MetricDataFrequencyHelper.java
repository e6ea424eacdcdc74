package com.fenvetra.ee.controller.api.constants;

import com.fenvetra.ee.controller.api.dto.TimeRange;

public final class MetricDataFrequencyHelper
{
    private static final long MILLIS_PER_MINUTE = 60L * 1000L;

    private MetricDataFrequencyHelper()
    {
    }

    /**
     * @return the length of one data point in minutes (0 for NO_DATA and CUSTOM)
     */
    public static int getFrequencyMinutes(MetricDataFrequency frequency)
    {
        return frequency == null ? 0 : frequency.getMinutes();
    }

    /**
     * Number of minutes in the time range, rounded down to whole data points of the frequency.
     */
    public static long getRoundedNumberOfMinutes(MetricDataFrequency frequency, TimeRange timeRange)
    {
        if (timeRange == null || timeRange.getStartTime() == null || timeRange.getEndTime() == null)
        {
            return 0;
        }
        long minutes = (timeRange.getEndTime().getTime() - timeRange.getStartTime().getTime()) / MILLIS_PER_MINUTE;
        int unit = getFrequencyMinutes(frequency);
        if (unit <= 1)
        {
            return minutes;
        }
        return (minutes / unit) * unit;
    }
}
