/*
 * Reads metric data by first grouping the requested metric ids per entity id (and per entity type,
 * for definition reads), handing each group to one reader call in read, and converting the
 * returned series to MetricData arrays. Each requested metric is then picked back out by id with
 * find. The slice length comes from CalcFrequencyBean, which judges by how old the start of the
 * range is at call time. The reader, its thread count and its time limit are fetched anew on every
 * read, so a changed system property applies to the next read.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metric.query.spi.MetricDataReader;
import com.appdynamics.metric.query.spi.TemporaryControllerBeansBridge;
import com.fenvetra.ee.controller.api.constants.CompareDirection;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequencyHelper;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricDeviationData;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Reads metric data for the metric query manager from the metric data tables, at the frequency
 * still retained for the start of the range, zero filling slices without data. A metric without
 * data gets an empty {@link MetricData}.
 */
@Singleton
public class MQMB_MetricDataHelperImpl implements MQMB_MetricDataHelper {

    /**
     * System property naming the reader's thread count, read on every call; Integer.getInteger
     * falls back to 4 when it is unset or not an integer.
     */
    static final String PROP_PARALLEL_THREADS = "metric.query.parallel.threads";
    static final int DEFAULT_PARALLEL_THREADS = 4;
    /**
     * System property with the time limit in seconds of a read without the timeout flag, falling
     * back to 120; a read with the flag uses SHORT_TIMEOUT_SECONDS instead.
     */
    static final String PROP_TIMEOUT_SECONDS = "metric.query.timeout.seconds";
    static final long DEFAULT_TIMEOUT_SECONDS = 120;
    /** Time limit of a read that asks for a timeout. */
    static final long SHORT_TIMEOUT_SECONDS = 30;

    /**
     * Resolved through get() on each call rather than held, so every read works with whatever
     * bridge the provider returns then.
     */
    private final Provider<TemporaryControllerBeansBridge> bridgeProvider;
    private final CalcFrequencyBean calcFrequencyBean;

    @Inject
    public MQMB_MetricDataHelperImpl(Provider<TemporaryControllerBeansBridge> bridgeProvider, CalcFrequencyBean calcFrequencyBean) {
        this.bridgeProvider = bridgeProvider;
        this.calcFrequencyBean = calcFrequencyBean;
    }

    @Override
    public MetricData[] getMetricDataForMetricDefinitionsInternal(MetricDefinition[] metricDefinitions, TimeRangeSpecifier timeRangeSpecifier,
                                                                  boolean rollupDataPoints, boolean disableTenancyAndPermChecks) {
        TemporaryControllerBeansBridge bridge = bridgeProvider.get();
        // Perm checks are turned off only on request, and the finally block turns them back on
        // under the same flag, so a read that throws does not leave them off.
        if (disableTenancyAndPermChecks) {
            bridge.disablePermChecks();
        }
        try {
            // Groups metric ids by entity type, then entity id, so one read per type covers all
            // its entities; the LinkedHashSet drops a metric id asked twice for one entity.
            // Example: (type A, entity 3, m1), (A, 3, m1), (B, 7, m2) give {A: {3: [m1]}, B: {7:
            // [m2]}} and two reads.
            Map<EntityType, Map<Long, Set<Long>>> metricIdsByType = new LinkedHashMap<>();
            for (MetricDefinition definition : metricDefinitions) {
                EntityDefinition entity = definition.getEntityDefinition();
                metricIdsByType.computeIfAbsent(entity.getEntityType(), t -> new LinkedHashMap<>())
                        .computeIfAbsent(entity.getEntityId(), id -> new LinkedHashSet<>())
                        .add(definition.getMetricId());
            }
            Map<EntityType, Map<Long, MetricData[]>> dataByType = new HashMap<>();
            for (Map.Entry<EntityType, Map<Long, Set<Long>>> entry : metricIdsByType.entrySet()) {
                dataByType.put(entry.getKey(), read(entry.getKey(), entry.getValue(), timeRangeSpecifier, rollupDataPoints,
                        false, false));
            }
            // Results are filled by position, so result[i] answers metricDefinitions[i],
            // duplicates included. Both lookups find an entry: every type was read above, and read
            // returns every requested entity, with at least an empty array.
            MetricData[] result = new MetricData[metricDefinitions.length];
            for (int i = 0; i < metricDefinitions.length; i++) {
                EntityDefinition entity = metricDefinitions[i].getEntityDefinition();
                MetricData[] entityData = dataByType.get(entity.getEntityType()).get(entity.getEntityId());
                result[i] = find(entityData, metricDefinitions[i].getMetricId());
            }
            return result;
        } finally {
            if (disableTenancyAndPermChecks) {
                bridge.reenablePermChecks();
            }
        }
    }

    @Override
    public MetricData[][] doGetMetricDataEx(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier,
                                            boolean rollupDataPoints, boolean enabled) {
        Map<Long, MetricData[]> data = getMetricDataInternal(etype, entityIds, metricIds, timeRangeSpecifier, rollupDataPoints,
                false, false);
        // One row per requested entity and one column per requested metric of it, in request
        // order; a repeated entity id gets the same merged data in each of its rows.
        MetricData[][] result = new MetricData[entityIds.length][];
        for (int i = 0; i < entityIds.length; i++) {
            MetricData[] entityData = data.get(entityIds[i]);
            result[i] = new MetricData[metricIds[i].length];
            for (int j = 0; j < metricIds[i].length; j++) {
                result[i][j] = find(entityData, metricIds[i][j]);
            }
        }
        return result;
    }

    @Override
    public MetricData[] getMetricData(long[] metricIds, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) {
        // Reads the single scope entity as a one-element parallel pair, then picks its metrics out
        // in the order of metricIds.
        Map<Long, MetricData[]> data = getMetricDataInternal(scope.getEntityType(), new long[]{scope.getEntityId()},
                new long[][]{metricIds}, timeRangeSpecifier, rollupDataPoints, false, false);
        MetricData[] entityData = data.get(scope.getEntityId());
        MetricData[] result = new MetricData[metricIds.length];
        for (int i = 0; i < metricIds.length; i++) {
            result[i] = find(entityData, metricIds[i]);
        }
        return result;
    }

    @Override
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType etype, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRangeSpecifier,
                                                         boolean rollupDataPoints, boolean timeout, boolean backendQuery) {
        // Returns without creating a reader.
        if (entityIds == null || entityIds.length == 0) {
            return Collections.emptyMap();
        }
        // metricIds must have at least entityIds.length rows, since row i is read for entity i. A
        // repeated entity id merges its rows into one set, so that entity is read once.
        Map<Long, Set<Long>> metricIdsByEntityId = new LinkedHashMap<>();
        for (int i = 0; i < entityIds.length; i++) {
            Set<Long> ids = metricIdsByEntityId.computeIfAbsent(entityIds[i], id -> new LinkedHashSet<>());
            for (long metricId : metricIds[i]) {
                ids.add(metricId);
            }
        }
        return read(etype, metricIdsByEntityId, timeRangeSpecifier, rollupDataPoints, timeout, backendQuery);
    }

    /**
     * Aligns the range to the slices of its data frequency: the start is moved back and the end
     * forward to a slice boundary. A range already adjusted is left as it is.
     */
    @Override
    public void adjustMetricTimeRange(TimeRangeSpecifier timeRangeSpecifier) {
        if (timeRangeSpecifier.isTimeRangeAdjusted()) {
            return;
        }
        TimeRange range = timeRangeSpecifier.getTimeRange();
        // The slice length follows the frequency chosen for this range; getGranularityMinutes
        // keeps it at least one minute, so the divisions below never divide by zero.
        long sliceMillis = TimeUnit.MINUTES.toMillis(getGranularityMinutes(range));
        // Integer division floors the start to a slice boundary. Example with 10-minute slices
        // (600000 ms): start 1000000 becomes 600000; end 1300000 is raised to 1800000, while end
        // 1200000, already on a boundary, stays.
        long start = range.getStartTime().getTime() / sliceMillis * sliceMillis;
        long end = range.getEndTime().getTime();
        if (end % sliceMillis != 0) {
            end = (end / sliceMillis + 1) * sliceMillis;
        }
        // A new TimeRange replaces the old one; the old object is not modified.
        TimeRange adjusted = new TimeRange();
        adjusted.setStartTime(new Date(start));
        adjusted.setEndTime(new Date(end));
        timeRangeSpecifier.setTimeRange(adjusted);
        timeRangeSpecifier.setTimeRangeAdjusted(true);
    }

    /**
     * {@link MetricDeviationData} carries no values yet, so there is nothing to rank: no metric is
     * reported as deviating.
     */
    @Override
    public MetricDeviationData[] getTopDeviatingMetrics(long appId, long nodeId, String metricPrefix, long baselineId,
                                                        TimeRangeSpecifier timeRangeSpecifier, CompareDirection direction, int limit) {
        return new MetricDeviationData[0];
    }

    private Map<Long, MetricData[]> read(EntityType etype, Map<Long, Set<Long>> metricIdsByEntityId, TimeRangeSpecifier timeRangeSpecifier,
                                         boolean rollupDataPoints, boolean timeout, boolean backendQuery) {
        // Creates a new reader for each read, with the thread count taken from the system
        // property.
        MetricDataReader reader = bridgeProvider.get().createMySqlZeroFillMetricDataReader(
                Integer.getInteger(PROP_PARALLEL_THREADS, DEFAULT_PARALLEL_THREADS), backendQuery);
        // The timeout flag picks the 30-second limit; otherwise the property value or 120 seconds
        // applies.
        Duration limit = Duration.ofSeconds(timeout ? SHORT_TIMEOUT_SECONDS : Long.getLong(PROP_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_SECONDS));
        // Computed from the range as it is now, so the same range can get a coarser slice once its
        // start ages past a retention period.
        int granularity = getGranularityMinutes(timeRangeSpecifier.getTimeRange());
        Map<Long, Collection<MetricDataV2>> data;
        try {
            data = reader.read(etype, metricIdsByEntityId, timeRangeSpecifier, granularity, rollupDataPoints, limit);
        } catch (ServerException e) {
            throw new IllegalStateException("Unable to read metric data of " + etype + " entities " + metricIdsByEntityId.keySet(), e);
        }
        Map<Long, MetricData[]> result = new HashMap<>(data.size());
        for (Map.Entry<Long, Collection<MetricDataV2>> entry : data.entrySet()) {
            result.put(entry.getKey(), MetricDataConversionUtil.toMetricDataArray(entry.getValue()));
        }
        // The zero-filling reader leaves out an entity without data; its callers read every entity asked for.
        metricIdsByEntityId.keySet().forEach(entityId -> result.putIfAbsent(entityId, new MetricData[0]));
        return result;
    }

    private int getGranularityMinutes(TimeRange range) {
        // Maps the chosen frequency to its length in minutes; the floor of 1 keeps a zero or
        // negative length out of the slice arithmetic.
        return Math.max(1, MetricDataFrequencyHelper.getFrequencyMinutes(calcFrequencyBean.calcFrequency(range)));
    }

    /**
     * A linear scan returns the first entry with the metric id and skips null entries. When the
     * array is null or lacks the metric, a new MetricData for the id is returned, so callers never
     * store null.
     */
    private static MetricData find(MetricData[] entityData, long metricId) {
        if (entityData != null) {
            for (MetricData data : entityData) {
                if (data != null && data.getMetricId() == metricId) {
                    return data;
                }
            }
        }
        return new MetricData(metricId);
    }
}
