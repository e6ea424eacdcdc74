package com.fenvetra.ee.util.clock;

/**
 * Source of the current time. The time can be overridden (e.g. to force time based processing)
 * with setCurrentTime and restored with clearCurrentTime.
 */
public final class ClockUtils
{
    private static final long MILLIS_PER_MINUTE = 60L * 1000L;
    private static final long MILLIS_PER_HOUR = 60L * MILLIS_PER_MINUTE;

    /**
     * A clock, so that time dependent code can be given another clock.
     */
    public interface IClock
    {
        long getCurrentTime();
    }

    public static final IClock SYSTEM_CLOCK = new IClock()
    {
        @Override
        public long getCurrentTime()
        {
            return ClockUtils.getCurrentTime();
        }
    };

    /**
     * Overriding time in ms, or null when the system time is used.
     */
    private static volatile Long currentTimeOverride;

    private ClockUtils()
    {
    }

    public static long getCurrentTime()
    {
        Long override = currentTimeOverride;
        return override != null ? override.longValue() : System.currentTimeMillis();
    }

    public static void setCurrentTime(long currentTime)
    {
        currentTimeOverride = Long.valueOf(currentTime);
    }

    public static void clearCurrentTime()
    {
        currentTimeOverride = null;
    }

    public static long roundDownTimestampToLastMinute(long timestamp)
    {
        return timestamp - (timestamp % MILLIS_PER_MINUTE);
    }

    /**
     * A timestamp already on a minute boundary is returned unchanged.
     */
    public static long roundUpTimestampToNextMinute(long timestamp)
    {
        long rounded = roundDownTimestampToLastMinute(timestamp);
        return rounded == timestamp ? timestamp : rounded + MILLIS_PER_MINUTE;
    }

    /**
     * A timestamp already on an hour boundary is returned unchanged.
     */
    public static long roundUpTimestampToNextHour(long timestamp)
    {
        long rounded = timestamp - (timestamp % MILLIS_PER_HOUR);
        return rounded == timestamp ? timestamp : rounded + MILLIS_PER_HOUR;
    }
}
