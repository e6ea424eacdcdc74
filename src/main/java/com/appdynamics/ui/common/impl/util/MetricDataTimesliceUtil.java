package com.appdynamics.ui.common.impl.util;

import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Helpers that prepare metric time slices for the UI: ordering and cleaning them, rolling them up
 * to a maximum number of points and shifting them to a client time zone.
 */
public final class MetricDataTimesliceUtil {

    private static final long MILLIS_PER_MINUTE = 60_000L;

    private MetricDataTimesliceUtil() {
    }

    /**
     * Cleans the time slices of every metric of the graph data: null slices are dropped and the
     * rest ordered by start time. dataAvailable is set when any metric has a slice. Null graph data
     * is left alone.
     */
    public static void fixDashboardGraphData(DashboardGraphData data) {
        if (data == null) {
            return;
        }
        boolean available = false;
        for (MetricData metricData : getAllMetricData(data)) {
            if (metricData != null) {
                fixMetricData(metricData);
                available |= metricData.getDataTimeslices().length > 0;
            }
        }
        data.setDataAvailable(available);
    }

    /**
     * Rolls up every metric of the graph data to at most maxNumPoints slices; baseline metrics are
     * rolled up as baselines.
     */
    public static void rollupDashboardGraphData(DashboardGraphData data, int maxNumPoints) {
        if (data == null) {
            return;
        }
        rollupMetricData(data.getAverageResponseTimeData(), maxNumPoints, false);
        rollupMetricData(data.getCallsPerMinuteData(), maxNumPoints, false);
        rollupMetricData(data.getErrorsPerMinuteData(), maxNumPoints, false);
        rollupMetricData(data.getEndToEndLatencyData(), maxNumPoints, false);
        rollupMetricData(data.getNumOfSlowCallsData(), maxNumPoints, false);
        rollupMetricData(data.getNumOfVerySlowCallsData(), maxNumPoints, false);
        rollupMetricData(data.getNumOfStallsData(), maxNumPoints, false);
        rollupMetricData(data.getAverageResponseTimeBaselineData(), maxNumPoints, true);
        rollupMetricData(data.getCallsPerMinuteBaselineData(), maxNumPoints, true);
    }

    /**
     * Merges consecutive time slices so that at most maxNumPoints remain. Each merged slice starts
     * at the start of its first slice; its value is the average of the merged values, min and max
     * the extremes and count, sum and occurrences the totals. For a baseline the standard deviation
     * is averaged as well. Nothing happens when maxNumPoints is not positive or not exceeded.
     */
    public static void rollupMetricData(MetricData data, int maxNumPoints, boolean isBaseline) {
        if (data == null || maxNumPoints <= 0 || data.getDataTimeslices() == null) {
            return;
        }
        MetricDataTimeslice[] slices = data.getDataTimeslices();
        if (slices.length <= maxNumPoints) {
            return;
        }
        int bucketSize = (slices.length + maxNumPoints - 1) / maxNumPoints;
        List<MetricDataTimeslice> result = new ArrayList<>(maxNumPoints);
        for (int start = 0; start < slices.length; start += bucketSize) {
            int end = Math.min(start + bucketSize, slices.length);
            result.add(merge(slices, start, end, isBaseline));
        }
        data.setDataTimeslices(result.toArray(new MetricDataTimeslice[result.size()]));
    }

    /**
     * Shifts the start time of every slice by the client's time zone offset in minutes (as given by
     * the browser, positive west of UTC), so formatting the shifted times in UTC shows client time.
     */
    public static void adjustMetricsByTimezone(MetricDataTimeslice[] slices, int timezoneOffsetMinutes) {
        if (slices == null) {
            return;
        }
        long shift = timezoneOffsetMinutes * MILLIS_PER_MINUTE;
        for (MetricDataTimeslice slice : slices) {
            if (slice != null && slice.getStartTime() != null) {
                slice.setStartTime(slice.getStartTime().getTime() - shift);
            }
        }
    }

    private static void fixMetricData(MetricData metricData) {
        MetricDataTimeslice[] slices = metricData.getDataTimeslices();
        if (slices == null) {
            metricData.setDataTimeslices(new MetricDataTimeslice[0]);
            return;
        }
        MetricDataTimeslice[] cleaned = Arrays.stream(slices)
                .filter(slice -> slice != null)
                .sorted(Comparator.comparing(MetricDataTimeslice::getStartTime,
                        Comparator.nullsFirst(Comparator.<Date>naturalOrder())))
                .toArray(MetricDataTimeslice[]::new);
        metricData.setDataTimeslices(cleaned);
    }

    private static MetricDataTimeslice merge(MetricDataTimeslice[] slices, int start, int end, boolean isBaseline) {
        MetricDataTimeslice merged = new MetricDataTimeslice();
        merged.setStartTime(slices[start].getStartTime());
        long valueSum = 0;
        long stdDevSum = 0;
        long count = 0;
        long sum = 0;
        int occurrences = 0;
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        long current = 0;
        int withValue = 0;
        boolean useRange = false;
        for (int i = start; i < end; i++) {
            MetricValue value = slices[i].getMetricValue();
            if (value == null) {
                continue;
            }
            withValue++;
            valueSum += value.getValue();
            stdDevSum += value.getStandardDeviation();
            count += value.getCount();
            sum += value.getSum();
            occurrences += value.getOccurances();
            min = Math.min(min, value.getMin());
            max = Math.max(max, value.getMax());
            current = value.getCurrent();
            useRange |= value.isUseRange();
        }
        if (withValue > 0) {
            MetricValue value = new MetricValue();
            value.setValue(Math.round((double) valueSum / withValue));
            value.setCount(count);
            value.setSum(sum);
            value.setOccurances(occurrences);
            value.setMin(min);
            value.setMax(max);
            value.setCurrent(current);
            value.setUseRange(useRange);
            if (isBaseline) {
                value.setStandardDeviation(Math.round((double) stdDevSum / withValue));
            }
            merged.setMetricValue(value);
        }
        return merged;
    }

    private static List<MetricData> getAllMetricData(DashboardGraphData data) {
        return Arrays.asList(data.getAverageResponseTimeData(), data.getAverageResponseTimeBaselineData(),
                data.getCallsPerMinuteData(), data.getCallsPerMinuteBaselineData(), data.getErrorsPerMinuteData(),
                data.getEndToEndLatencyData(), data.getNumOfSlowCallsData(), data.getNumOfVerySlowCallsData(),
                data.getNumOfStallsData());
    }
}
