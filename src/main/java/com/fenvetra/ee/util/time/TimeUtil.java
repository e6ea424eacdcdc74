package com.fenvetra.ee.util.time;

import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Date;

public final class TimeUtil
{
    private static final long MILLIS_PER_MINUTE = 60L * 1000L;
    private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;
    private static final long MILLIS_PER_DAY = 24L * MILLIS_PER_HOUR;

    private TimeUtil()
    {
    }

    /**
     * @return the time of the date in ms, or null for a null date
     */
    public static Long convertDateToTimestamp(Date date)
    {
        return date == null ? null : Long.valueOf(date.getTime());
    }

    /**
     * @return the current time in whole minutes since the epoch
     */
    public static long getCurrentTimeInMinutes()
    {
        return ClockUtils.getCurrentTime() / MILLIS_PER_MINUTE;
    }

    /**
     * @return the number of whole hours between the two times (ms); 0 when either is null
     */
    public static int getNumberOfHours(Long startTime, Long endTime)
    {
        if (startTime == null || endTime == null)
        {
            return 0;
        }
        return (int) ((endTime.longValue() - startTime.longValue()) / MILLIS_PER_HOUR);
    }

    /**
     * @return the number of whole days between the two times (ms); 0 when either is null
     */
    public static int getNumberOfDays(Long startTime, Long endTime)
    {
        if (startTime == null || endTime == null)
        {
            return 0;
        }
        return (int) ((endTime.longValue() - startTime.longValue()) / MILLIS_PER_DAY);
    }
}
