package com.appdynamics.controller.api.util;

import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.Date;

/**
 * This class provides utility methods for working with time ranges.
 *
 */
public class TimeRangeUtil {

    /**
     * Returns a {@link TimeRangeSpecifier} for the specified type
     * {@link TimeRangeSpecifierType#BETWEEN_TIMES}.
     */
    public static TimeRangeSpecifier getTimeRangeSpecifier(long start,
                                                           long end) {
        // Start and end are epoch milliseconds. Nothing checks that start precedes end.
        TimeRangeSpecifier timeRange = new TimeRangeSpecifier();
        timeRange.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        timeRange.setStartTime(new Date(start));
        timeRange.setEndTime(new Date(end));
        return timeRange;
    }

    public static TimeRangeSpecifier getBeforeNowTimeRangeSpecifier(
            int minutesBeforeNow) {
        TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
        timeRangeSpecifier.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRangeSpecifier.setDurationInMinutes(minutesBeforeNow);
        return timeRangeSpecifier;
    }

    public static long calculateDurationInMinutes(
            TimeRangeSpecifier timeRangeSpecifier) {
        long durationInMinutes = 0;
        if (timeRangeSpecifier.getType().equals(
                TimeRangeSpecifierType.BETWEEN_TIMES)) {
            // Integer division truncates toward zero. A span of 90,000 ms gives 1 minute, and an
            // end before the start gives a negative result.
            durationInMinutes = (timeRangeSpecifier.getEndTime().getTime() - timeRangeSpecifier
                    .getStartTime().getTime()) / 1000 / 60;
        } else
            durationInMinutes = timeRangeSpecifier.getDurationInMinutes();
        return durationInMinutes;
    }

    /**
     * Returns a new <tt>TimeRangeSpecifier</tt> that is <tt>minutesToExtend</tt>
     * minutes longer than <tt>origTimeRange</tt> into the past. If the original
     * TimeRangeSpecifier is BEFORE_TIME or BEFORE_NOW, only the
     * durationInMinutes value will be updated. If the original is
     * AFTER_TIME, the durationInMinutes and startTime value will be
     * updated.If the original is BETWEEN_TIMES, only the startTime will
     * be updated.
     *
     * @return TimeRangeSpecifier
     */
    public static TimeRangeSpecifier extendTimeRangeIntoPast(
            TimeRangeSpecifier origTimeRange, int minutesToExtend) {
        // Works on a copy so the caller's specifier is unchanged. A type outside the four cases
        // comes back as an unaltered copy.
        TimeRangeSpecifier newTimeRangeSpecifier = origTimeRange.copy();
        switch (newTimeRangeSpecifier.getType()) {
        case BEFORE_NOW:
        case BEFORE_TIME:
            newTimeRangeSpecifier.setDurationInMinutes(origTimeRange.getDurationInMinutes() + minutesToExtend);
            break;
        case AFTER_TIME:
            newTimeRangeSpecifier.setDurationInMinutes(origTimeRange.getDurationInMinutes() + minutesToExtend);
            // The 60L keeps the product in long arithmetic. Extending by 30 minutes moves the
            // start 1,800,000 ms earlier.
            newTimeRangeSpecifier.setStartTime(new Date(origTimeRange.getStartTime().getTime() - 60L * 1000
                    * minutesToExtend));
            break;
        case BETWEEN_TIMES:
            newTimeRangeSpecifier.setStartTime(new Date(origTimeRange.getStartTime().getTime() - 60L * 1000
                    * minutesToExtend));
            break;
        }
        return newTimeRangeSpecifier;
    }

    /**
     * Converts the provided before-now {@link TimeRangeSpecifier} to a {@link TimeRangeSpecifierType#BETWEEN_TIMES}.
     * This can be used when you want to add a margin to a before-now time range specifier but don't want to use the
     * value for a cache key or have the time continue to drift.&nbsp;<br>
     *
     * @param beforeNow
     *                      This is the specifier to convert. The provided specifier won't be altered.
     * @return The new {@link TimeRangeSpecifierType#BETWEEN_TIMES} specifier.
     */
    public static TimeRangeSpecifier convertBeforeNowToBetweenTime(TimeRangeSpecifier beforeNow) {
        // These inputs are returned as the same instance, not a copy.
        if (beforeNow.getType() != TimeRangeSpecifierType.BEFORE_NOW || beforeNow.getDurationInMinutes() <= 0) {
            return beforeNow;
        }

        // The clock is read once, so start and end come from one instant. A 15-minute range ends
        // at now and starts 900,000 ms earlier.
        long nowMillis = System.currentTimeMillis();
        long beforeNowMillis = nowMillis - (1000L * 60 * beforeNow.getDurationInMinutes());
        TimeRangeSpecifier betweenTime = new TimeRangeSpecifier();
        betweenTime.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        betweenTime.setStartTime(new Date(beforeNowMillis));
        betweenTime.setEndTime(new Date(nowMillis));
        return betweenTime;
    }

}
