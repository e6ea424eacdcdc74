/*
 * Reduces the three query shapes to one private read that differs only in granularity and in
 * whether slices are rolled up. Rollup takes its granularity from the frequency CalcFrequencyBean
 * picks for the range, max-data-points chooses from a fixed table, and by-granularity passes the
 * caller's value through. read copies the input ids into sets and gets a new zero-filling reader
 * from the bridge on each call. It applies the thread count and timeout from system properties,
 * turns a ServerException into an IllegalStateException, and copies the reader's result into
 * lists.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metric.query.spi.MetricDataReader;
import com.appdynamics.metric.query.spi.TemporaryControllerBeansBridge;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Reads metric data from the metric data tables, zero filling the time slices without data.
 * The read is spread over {@value #DEFAULT_PARALLEL_THREADS} query tasks (system property
 * {@value #PROP_PARALLEL_THREADS}) and limited to {@value #DEFAULT_TIMEOUT_SECONDS} seconds
 * (system property {@value #PROP_TIMEOUT_SECONDS}).
 */
@Singleton
public class MetricQueryServiceImpl implements MetricQueryService {

    /**
     * The read method looks up both properties on each call, so a changed value takes effect on
     * the next query without a restart.
     */
    static final String PROP_PARALLEL_THREADS = "metric.query.parallel.threads";
    static final int DEFAULT_PARALLEL_THREADS = 4;
    static final String PROP_TIMEOUT_SECONDS = "metric.query.timeout.seconds";
    static final long DEFAULT_TIMEOUT_SECONDS = 120;

    /** Granularities of the metric data tables, finest first. */
    private static final int[] GRANULARITIES_MINUTES = {1, 10, 60};

    /**
     * A Provider rather than the bridge itself, so the bridge is fetched on each read instead of
     * once at construction.
     */
    private final Provider<TemporaryControllerBeansBridge> bridgeProvider;
    private final CalcFrequencyBean calcFrequencyBean;

    @Inject
    public MetricQueryServiceImpl(Provider<TemporaryControllerBeansBridge> bridgeProvider, CalcFrequencyBean calcFrequencyBean) {
        this.bridgeProvider = bridgeProvider;
        this.calcFrequencyBean = calcFrequencyBean;
    }

    @Override
    public Map<Long, List<MetricDataV2>> getMetricDataRollup(Map<Long, ? extends Collection<Long>> metricIdsByEntityId,
                                                            EntityType entityType, TimeRangeSpecifier timeRange) {
        // rollupDataPoints is true only on this path, which asks the reader for one slice per
        // metric at the frequency chosen for the range.
        MetricDataFrequency frequency = calcFrequencyBean.calcFrequency(timeRange.getTimeRange());
        return read(metricIdsByEntityId, entityType, timeRange, MetricDataFrequencyHelper.getFrequencyMinutes(frequency), true);
    }

    /**
     * Uses the finest granularity that gives at most maxDataPoints slices over the range, or the
     * coarsest granularity when none does.
     */
    @Override
    public Map<Long, List<MetricDataV2>> getMetricDataByMaxDataPoints(Map<Long, ? extends Collection<Long>> metricIdsByEntityId,
                                                                     EntityType entityType, TimeRangeSpecifier timeRange,
                                                                     int maxDataPoints) {
        TimeRange range = timeRange.getTimeRange();
        // Range length in whole minutes, truncated: a range of 3 hours and 30 seconds gives 180.
        long rangeMinutes = TimeUnit.MILLISECONDS.toMinutes(range.getEndTime().getTime() - range.getStartTime().getTime());
        // Fallback when no granularity fits. A 10-day range is 14400 minutes, and 14400/60 = 240
        // exceeds a maxDataPoints of 100, so this stays at 60.
        int granularity = GRANULARITIES_MINUTES[GRANULARITIES_MINUTES.length - 1];
        for (int candidate : GRANULARITIES_MINUTES) {
            // Integer division ignores a partial last slice. For a 180-minute range with
            // maxDataPoints 100, 180/1 = 180 fails and 180/10 = 18 passes, so 10 is chosen. A
            // 25-minute range with maxDataPoints 2 gives 25/10 = 2 and also picks 10.
            if (rangeMinutes / candidate <= maxDataPoints) {
                granularity = candidate;
                break;
            }
        }
        return read(metricIdsByEntityId, entityType, timeRange, granularity, false);
    }

    @Override
    public Map<Long, List<MetricDataV2>> getMetricDataByGranularity(Map<Long, ? extends Collection<Long>> metricIdsByEntityId,
                                                                   EntityType entityType, TimeRangeSpecifier timeRange,
                                                                   int granularityMinutes) {
        // The given granularity is not checked against GRANULARITIES_MINUTES.
        return read(metricIdsByEntityId, entityType, timeRange, granularityMinutes, false);
    }

    private Map<Long, List<MetricDataV2>> read(Map<Long, ? extends Collection<Long>> metricIdsByEntityId, EntityType entityType,
                                               TimeRangeSpecifier timeRange, int granularityMinutes, boolean rollupDataPoints) {
        // Copying into HashSets drops duplicate metric ids per entity and gives the reader
        // collections separate from the caller's.
        Map<Long, Set<Long>> metricIds = new HashMap<>(metricIdsByEntityId.size());
        for (Map.Entry<Long, ? extends Collection<Long>> entry : metricIdsByEntityId.entrySet()) {
            metricIds.put(entry.getKey(), new HashSet<>(entry.getValue()));
        }
        // Integer.getInteger falls back to the default of 4 when the property is unset or not a
        // valid integer.
        MetricDataReader reader = bridgeProvider.get()
                .createMySqlZeroFillMetricDataReader(Integer.getInteger(PROP_PARALLEL_THREADS, DEFAULT_PARALLEL_THREADS), false);
        // Long.getLong likewise falls back to 120 seconds when the property is unset or
        // unparsable.
        Duration timeout = Duration.ofSeconds(Long.getLong(PROP_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_SECONDS));
        Map<Long, Collection<MetricDataV2>> data;
        try {
            data = reader.read(entityType, metricIds, timeRange, granularityMinutes, rollupDataPoints, timeout);
        } catch (ServerException e) {
            // Rethrown unchecked, so callers of the public methods need not declare
            // ServerException; the message names the entity ids but not the metric ids.
            throw new IllegalStateException("Unable to read metric data of " + entityType + " entities " + metricIds.keySet(), e);
        }
        // Each collection is copied into an ArrayList to match the List type the interface
        // returns.
        Map<Long, List<MetricDataV2>> result = new HashMap<>(data.size());
        for (Map.Entry<Long, Collection<MetricDataV2>> entry : data.entrySet()) {
            result.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return result;
    }
}
