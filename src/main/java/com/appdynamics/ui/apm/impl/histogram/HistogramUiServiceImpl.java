/*
 * Builds chart histograms for the UI from two sources. The two metric methods fetch an entity's
 * dashboard graph data through getGraphData and copy its series into a HistogramData with
 * createHistogram; the transaction score chart then adds three more series to the same map. The
 * snapshot and event methods run one query through the service locator. They bucket each returned
 * item by minute under a key with count, turn each key's buckets into a one-minute MetricData
 * series with toMetricData, and return the query result beside the counts. No state is kept
 * between calls.
 */
package com.appdynamics.ui.apm.impl.histogram;

import com.appdynamics.ui.api.apm.histogram.HistogramData;
import com.appdynamics.ui.api.apm.histogram.HistogramUiService;
import com.appdynamics.ui.api.apm.histogram.SnapshotsHistogramData;
import com.appdynamics.ui.common.api.events.EventStreamUiItem;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQuery;
import com.appdynamics.ui.common.api.events.EventStreamUiItemQueryResult;
import com.appdynamics.ui.common.api.events.EventsHistogramData;
import com.appdynamics.ui.common.api.snapshot.RSDListItemQueryResult;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.apm.DashboardGraphService;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.DashboardGraphData;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.CaptureRequestMetricType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Histograms of an entity's calls and errors over a time range, from its performance metrics, and
 * of snapshots and events, counted per minute.
 */
public class HistogramUiServiceImpl extends AUiService implements HistogramUiService {

    /**
     * Width of one count bucket in milliseconds; the long literal keeps the product, and the
     * remainder taken in count, in long arithmetic.
     */
    private static final long MINUTE_IN_MILLIS = 60 * 1000L;

    /**
     * The slow, very slow, stalled and erroneous calls beside all calls, keyed by metric name,
     * with the average response time and, for a baseline, its baseline.
     */
    @Override
    public HistogramData getTxScoreChartData(String entityType, long entityId, String timeRange, long baseline,
                                             int maxDataPoints) throws ServerException {
        DashboardGraphData graphData = getGraphData(entityType, entityId, timeRange, baseline, maxDataPoints);
        HistogramData histogram = createHistogram(graphData);
        // Added under the metric type names, next to the calls and errors entries that
        // createHistogram put in.
        histogram.getHistogramDataMap().put(CaptureRequestMetricType.NUMBER_OF_SLOW.getMetricName(), graphData.getNumOfSlowCallsData());
        histogram.getHistogramDataMap().put(CaptureRequestMetricType.NUMBER_OF_VERY_SLOW.getMetricName(),
                graphData.getNumOfVerySlowCallsData());
        histogram.getHistogramDataMap().put(CaptureRequestMetricType.STALL_COUNT.getMetricName(), graphData.getNumOfStallsData());
        return histogram;
    }

    /**
     * The erroneous calls beside all calls, keyed by metric name, with the average response time.
     */
    @Override
    public HistogramData getErrorHistogramData(String entityType, long entityId, String timeRange, long baseline,
                                               int maxDataPoints) throws ServerException {
        // Same fetch as the score chart but with only the series createHistogram copies; the
        // baseline still goes to the graph service.
        return createHistogram(getGraphData(entityType, entityId, timeRange, baseline, maxDataPoints));
    }

    /**
     * The snapshots matching the filter, and their number per minute for each user experience.
     */
    @Override
    public SnapshotsHistogramData getSnapshotsHistogramData(RequestSegmentDataFilter request) throws ServerException {
        // The query runs once and its result is kept whole on the histogram, so the counts and the
        // snapshot list come from the same items.
        RSDListItemQueryResult result = getUIServiceLocator().getSnapshotUiService()
                .getRequestSegmentDataListItemsWithFilterHandle(request);
        // Per user experience, minute start to count; the TreeMap keeps minutes ascending, which
        // toMetricData relies on for time-ordered slices.
        Map<String, TreeMap<Long, Long>> counts = new HashMap<String, TreeMap<Long, Long>>();
        // With no items the histogram gets an empty series map but still carries the query result.
        if (result.getRequestSegmentDataListItems() != null) {
            for (RequestSegmentDataListItem item : result.getRequestSegmentDataListItems()) {
                // A null user experience is counted under a null key, which toMetricData names
                // "null" through String.valueOf.
                count(counts, item.getUserExperience(), item.getServerStartTime());
            }
        }
        SnapshotsHistogramData histogram = new SnapshotsHistogramData();
        histogram.setHistogramDataMap(toMetricData(counts));
        histogram.setRsdQueryResult(result);
        return histogram;
    }

    /**
     * The events matching the query, and their number per minute for each severity.
     */
    @Override
    public EventsHistogramData getEventsHistogramData(EventStreamUiItemQuery eventStreamUiItemQuery) throws ServerException {
        EventStreamUiItemQueryResult result = getUIServiceLocator().getEventsUiService().getEvents(eventStreamUiItemQuery);
        Map<Severity, TreeMap<Long, Long>> counts = new HashMap<Severity, TreeMap<Long, Long>>();
        if (result.getEventStreamUiItems() != null) {
            for (EventStreamUiItem item : result.getEventStreamUiItems()) {
                count(counts, item.getSeverity(), item.getTime());
            }
        }
        EventsHistogramData histogram = new EventsHistogramData();
        histogram.setHistogramDataMap(toMetricData(counts));
        histogram.setEventQueryResult(result);
        return histogram;
    }

    /**
     * A new DashboardGraphService is built on each call, and it takes the entity id before the
     * entity type.
     */
    private DashboardGraphData getGraphData(String entityType, long entityId, String timeRange, long baseline,
                                            int maxDataPoints) throws ServerException {
        return new DashboardGraphService().getEntityStatsData(entityId, entityType, timeRange, baseline, maxDataPoints);
    }

    /**
     * The histogram's frequency is taken from the average response time series only when that
     * series exists; otherwise it is left as a new HistogramData has it.
     */
    private static HistogramData createHistogram(DashboardGraphData graphData) {
        HistogramData histogram = new HistogramData();
        histogram.setAverageResponseTimeData(graphData.getAverageResponseTimeData());
        histogram.setAverageResponseTimeBaselineData(graphData.getAverageResponseTimeBaselineData());
        if (graphData.getAverageResponseTimeData() != null) {
            histogram.setFrequency(graphData.getAverageResponseTimeData().getFrequency());
        }
        // The map starts with just the calls per minute and errors per minute series, keyed by
        // metric name; getTxScoreChartData adds to it.
        HashMap<String, MetricData> histogramDataMap = new HashMap<String, MetricData>();
        histogramDataMap.put(BTMetricType.CALLS_PER_MINUTE.getMetricName(), graphData.getCallsPerMinuteData());
        histogramDataMap.put(BTMetricType.ERRORS_PER_MINUTE.getMetricName(), graphData.getErrorsPerMinuteData());
        histogram.setHistogramDataMap(histogramDataMap);
        return histogram;
    }

    /**
     * Adds one to the bucket of the minute holding time, creating the key's map on first use. For
     * example, time 125,000 ms gives 125,000 % 60,000 = 5,000 and so bucket 120,000; Java's
     * remainder keeps the sign, so -30,000 lands in bucket 0.
     */
    private static <K> void count(Map<K, TreeMap<Long, Long>> counts, K key, long time) {
        TreeMap<Long, Long> perMinute = counts.get(key);
        if (perMinute == null) {
            perMinute = new TreeMap<Long, Long>();
            counts.put(key, perMinute);
        }
        perMinute.merge(time - time % MINUTE_IN_MILLIS, 1L, Long::sum);
    }

    /**
     * Makes one ONE_MIN series per key, with id 0 and the key's string form as its name, holding a
     * slice only for minutes that had items; empty minutes are absent, not zero.
     */
    private static <K> HashMap<K, MetricData> toMetricData(Map<K, TreeMap<Long, Long>> counts) {
        HashMap<K, MetricData> data = new HashMap<K, MetricData>();
        for (Map.Entry<K, TreeMap<Long, Long>> entry : counts.entrySet()) {
            MetricData metricData = new MetricData(0, String.valueOf(entry.getKey()), MetricDataFrequency.ONE_MIN);
            List<Map.Entry<Long, Long>> minutes = new ArrayList<Map.Entry<Long, Long>>(entry.getValue().entrySet());
            MetricDataTimeslice[] timeslices = new MetricDataTimeslice[minutes.size()];
            for (int i = 0; i < timeslices.length; i++) {
                long value = minutes.get(i).getValue();
                // Each slice starts at its minute and carries the count as both MetricValue
                // arguments. For example, items 10 s, 50 s and 65 s after a minute boundary m give
                // slices (m, 2) and (m + 60 s, 1).
                timeslices[i] = new MetricDataTimeslice(new Date(minutes.get(i).getKey()), new MetricValue(value, value));
            }
            metricData.setDataTimeslices(timeslices);
            data.put(entry.getKey(), metricData);
        }
        return data;
    }
}
