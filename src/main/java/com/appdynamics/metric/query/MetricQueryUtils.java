/*
 * Static helpers that convert between minutes and milliseconds and between the V2 metric classes
 * and the controller DTOs MetricValue, MetricData and MetricDataTimeslice. The two MetricData
 * transforms mirror each other: granularity maps between a Duration and minutes, a slice start
 * time between an Instant and a Date, and each value is copied field by field. Null is handled
 * both at the top level and for each slice's start time and value.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Time conversions and conversions between the metric data classes of the query service and the
 * controller DTOs.
 */
public final class MetricQueryUtils {

    /**
     * Private so the class cannot be instantiated.
     */
    private MetricQueryUtils() {
    }

    /** Whole minutes since the epoch, rounded down. */
    public static int millisToMins(long millis) {
        // toMinutes truncates toward zero: 90,000 ms gives 1 and -90,000 ms gives -1. Results
        // outside the int range wrap when cast.
        return (int) TimeUnit.MILLISECONDS.toMinutes(millis);
    }

    public static long minsToMillis(int minutes) {
        // The int is widened to long before multiplying, so 60 gives 3,600,000 without int
        // overflow.
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    /** Null stays null. */
    public static MetricValue transform(MetricValueV2 value) {
        if (value == null) {
            return null;
        }
        MetricValue result = new MetricValue(value.getValue(), value.getMin(), value.getMax(), value.getSum(),
                                             value.getCount(), value.getCurrent());
        result.setGroupCount(value.getGroupCount());
        // Group count and occurrences are set after construction because the constructor takes
        // only the six basic fields.
        result.setOccurances(value.getOccurrences());
        return result;
    }

    /** Null stays null; a slice without a value keeps a null value. */
    public static MetricData transform(MetricDataV2 data) {
        if (data == null) {
            return null;
        }
        // A null granularity becomes 0, and a Duration is truncated to whole minutes, so 90
        // seconds gives 1.
        long granularityMinutes = data.getGranularity() == null ? 0 : data.getGranularity().toMinutes();
        MetricData result = new MetricData(data.getMetricId(), data.getMetricName(), granularityMinutes);
        // Expects a non-null slice list; the array keeps the list's size and order.
        MetricDataTimeslice[] slices = new MetricDataTimeslice[data.getDataTimeslices().size()];
        for (int i = 0; i < slices.length; i++) {
            MetricDataTimesliceV2 slice = data.getDataTimeslices().get(i);
            // A null start time stays null; otherwise the Instant becomes a Date with millisecond
            // precision.
            slices[i] = new MetricDataTimeslice(slice.getStartTime() == null ? null : Date.from(slice.getStartTime()),
                                                transform(slice.getMetricValue()));
        }
        result.setDataTimeslices(slices);
        return result;
    }

    /** Null stays null. */
    public static MetricDataV2 transform(MetricData data) {
        if (data == null) {
            return null;
        }
        List<MetricDataTimesliceV2> slices = new ArrayList<>();
        // A DTO with a null slice array gives a V2 object with an empty slice list rather than
        // null.
        if (data.getDataTimeslices() != null) {
            for (MetricDataTimeslice slice : data.getDataTimeslices()) {
                MetricValue value = slice.getMetricValue();
                // Field by field copy into the builder; the DTO's getOccurances feeds
                // setOccurrences.
                MetricValueV2 valueV2 = value == null ? null : new MetricValueV2.Builder()
                        .setValue(value.getValue())
                        .setMin(value.getMin())
                        .setMax(value.getMax())
                        .setSum(value.getSum())
                        .setCount(value.getCount())
                        .setCurrent(value.getCurrent())
                        .setGroupCount(value.getGroupCount())
                        .setOccurrences(value.getOccurances())
                        .build();
                slices.add(new MetricDataTimesliceV2(slice.getStartTime() == null ? null : slice.getStartTime().toInstant(), valueV2));
            }
        }
        // Granularity in minutes becomes a Duration, the reverse of the truncation done in the
        // other direction.
        return MetricDataV2.createMetricData(data.getMetricId(), Duration.ofMinutes(data.getGranularityMinutes()),
                                             data.getMetricName(), slices);
    }
}
