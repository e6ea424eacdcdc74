package com.appdynamics.baselines.reader.api;

import com.fenvetra.ee.controller.api.constants.MetricBaselineSeasonality;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.concurrent.TimeUnit;

/**
 * Time helpers for reading baseline data: the granularities baseline data is kept at, and the
 * position of a minute within the period of a seasonal baseline.
 */
public final class MetricBaselineDataReaderUtil {

    private MetricBaselineDataReaderUtil() {
    }

    /**
     * A granularity is supported when it is a whole number of minutes that one of the metric data
     * frequencies has.
     */
    public static boolean isGranularitySupported(Duration granularity) {
        if (granularity == null || granularity.isZero() || granularity.isNegative()
                || granularity.getSeconds() % 60 != 0 || granularity.getNano() != 0) {
            return false;
        }
        long minutes = granularity.toMinutes();
        for (MetricDataFrequency frequency : MetricDataFrequency.values()) {
            if (frequency.getMinutes() > 0 && frequency.getMinutes() == minutes) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the minute (minutes since the epoch, UTC) falls between the two positions,
     * both inclusive. A position is the hour within the season's period: hour of the day, of the
     * week (Monday 00:00 is 0) or of the month. A start after the end wraps around the period's
     * end. Without seasonality every minute is in bounds.
     */
    public static boolean isInBounds(int minute, MetricBaselineSeasonality seasonality, int startPos, int endPos) {
        if (seasonality == null || seasonality == MetricBaselineSeasonality.NONE) {
            return true;
        }
        int position = getSeasonalPosition(minute, seasonality);
        if (position < 0) {
            return true;
        }
        if (startPos <= endPos) {
            return position >= startPos && position <= endPos;
        }
        return position >= startPos || position <= endPos;
    }

    /**
     * @return the position of the minute (minutes since the epoch, UTC) within the season's
     * period: hour of the day, of the week (Monday 00:00 is 0) or of the month; 0 without
     * seasonality
     */
    public static int getSeasonalPosition(int minute, MetricBaselineSeasonality seasonality) {
        if (seasonality == null || seasonality == MetricBaselineSeasonality.NONE) {
            return 0;
        }
        ZonedDateTime time = Instant.ofEpochMilli(TimeUnit.MINUTES.toMillis(minute)).atZone(ZoneOffset.UTC);
        switch (seasonality) {
            case DAILY:
                return time.getHour();
            case WEEKLY:
                return (time.getDayOfWeek().getValue() - 1) * 24 + time.getHour();
            case MONTHLY:
                return (time.getDayOfMonth() - 1) * 24 + time.getHour();
            default:
                return -1;
        }
    }
}
