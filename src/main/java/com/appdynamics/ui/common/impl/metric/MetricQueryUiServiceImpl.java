/*
 * Builds metric series for UI graphs from the metric query service, capped at a requested number
 * of points per series, for two request shapes. getMetricDataListByMaxDataPoints takes a flat list
 * of entity and metric queries and groups them by entity type and entity, so each type costs one
 * query service call. It answers one MetricData per query in query order, optionally followed by
 * baseline series read per entity from the baseline reader. getMetricDataV2ByMaxDataPoints makes a
 * single query service call for one entity type and converts the V2 series to UI objects with
 * toUiMetricData and toUiMetricValue. Invalid requests fail with IllegalArgumentException before
 * any service is called.
 */
package com.appdynamics.ui.common.impl.metric;

import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.metric.query.MetricValueV2;
import com.appdynamics.ui.common.api.metric.MetricDataQueryScope;
import com.appdynamics.ui.common.api.metric.MetricDataRequest;
import com.appdynamics.ui.common.api.metric.MetricQueryUiService;
import com.appdynamics.ui.common.api.metric.MetricQueryV2;
import com.appdynamics.ui.common.api.metric.UiMetricDataTimesliceV2;
import com.appdynamics.ui.common.api.metric.UiMetricDataV2;
import com.appdynamics.ui.common.api.metric.UiMetricValueV2;
import com.appdynamics.ui.common.impl.injector.AdInjector;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Metric series of entities for the UI graphs, read through the metric query service at the finest
 * granularity that keeps each series within the number of points asked for. The services are looked
 * up on each call, so Jersey can create the resource as well as Guice.
 */
public class MetricQueryUiServiceImpl extends AUiService implements MetricQueryUiService {

    private MetricQueryService getMetricQueryService() {
        // Fetched from the Guice injector on every call, not cached.
        return AdInjector.getGuiceClass(MetricQueryService.class);
    }

    private MetricBaselineDataReaderService getMetricBaselineDataReaderService() {
        // The baseline reader comes from the UI service locator instead of the injector.
        return getUIServiceLocator().getMetricBaselineDataReaderService();
    }

    /**
     * One series per query, in the order of the queries; a metric without data in the range gives a
     * series without timeslices. When a baseline id (greater than 0) is given, the baseline series
     * of the same metrics follow, in the same order, so the answer then holds twice as many series
     * as queries.
     */
    @Override
    public MetricData[] getMetricDataListByMaxDataPoints(MetricDataRequest metricDataRequest)
            throws IllegalArgumentException, NullPointerException, ServerException {
        // All checks run before any service call: a null request, query array or time range, or a
        // maxSize of 0 or less, fails fast.
        if (metricDataRequest == null) {
            throw new IllegalArgumentException("No metric data request given");
        }
        MetricDataQueryScope[] queries = metricDataRequest.getMetricDataQueries();
        TimeRangeSpecifier timeRange = metricDataRequest.getTimeRangeSpecifier();
        int maxSize = metricDataRequest.getMaxSize();
        if (queries == null) {
            throw new IllegalArgumentException("No metric data queries given");
        }
        if (timeRange == null) {
            throw new IllegalArgumentException("No time range given");
        }
        if (maxSize <= 0) {
            throw new IllegalArgumentException("The maximum number of data points must be greater than 0, was " + maxSize);
        }

        // metric ids by entity id, by entity type, in the order the queries name them
        Map<EntityType, Map<Long, Set<Long>>> metricIdsByType = new LinkedHashMap<EntityType, Map<Long, Set<Long>>>();
        // For example, the queries (APPLICATION, 5, metric 10), (APPLICATION, 5, metric 11) and
        // (APPLICATION, 5, metric 10) fill the map as {APPLICATION: {5: [10, 11]}}. The set drops
        // the repeat, so metric 10 is asked for once.
        for (MetricDataQueryScope query : queries) {
            // A single null query, or one without an entity type, fails the whole request.
            if (query == null || query.getEntityType() == null) {
                throw new IllegalArgumentException("Metric data query without an entity type");
            }
            Map<Long, Set<Long>> metricIdsByEntity = metricIdsByType.get(query.getEntityType());
            if (metricIdsByEntity == null) {
                metricIdsByEntity = new LinkedHashMap<Long, Set<Long>>();
                metricIdsByType.put(query.getEntityType(), metricIdsByEntity);
            }
            Set<Long> metricIds = metricIdsByEntity.get(query.getEntityId());
            if (metricIds == null) {
                metricIds = new LinkedHashSet<Long>();
                metricIdsByEntity.put(query.getEntityId(), metricIds);
            }
            metricIds.add(query.getMetricId());
        }

        Map<EntityType, Map<Long, List<MetricDataV2>>> dataByType = new LinkedHashMap<EntityType, Map<Long, List<MetricDataV2>>>();
        for (Map.Entry<EntityType, Map<Long, Set<Long>>> entry : metricIdsByType.entrySet()) {
            // One query service call per entity type, passing that type's entity-to-metric-ids map
            // with the same range and point limit for every type.
            dataByType.put(entry.getKey(), getMetricQueryService().getMetricDataByMaxDataPoints(
                    entry.getValue(), entry.getKey(), timeRange, maxSize));
        }

        // Room for one series per query plus one baseline series per query.
        List<MetricData> result = new ArrayList<MetricData>(queries.length * 2);
        // Walks the queries again so the answer follows their order. In the example above, the
        // third query gets the same series as the first, giving three series in all.
        for (MetricDataQueryScope query : queries) {
            Map<Long, List<MetricDataV2>> dataByEntity = dataByType.get(query.getEntityType());
            // When the service gave nothing for the type, entity or metric, the query gets an
            // empty series for its metric id, so no query is left without an entry.
            MetricDataV2 series = findSeries(dataByEntity == null ? null : dataByEntity.get(query.getEntityId()),
                    query.getMetricId());
            result.add(MetricDataConversionUtil.toMetricData(series != null ? series
                    : MetricDataV2.createEmptyMetricData(query.getMetricId(), null)));
        }

        // Baselines are read only for an id above 0; with 0 or a negative id the answer stays at
        // one series per query.
        long baselineId = metricDataRequest.getMetricBaseline();
        if (baselineId > 0) {
            Map<EntityType, Map<Long, Map<Long, MetricData>>> baselineByType = new LinkedHashMap<EntityType, Map<Long, Map<Long, MetricData>>>();
            for (Map.Entry<EntityType, Map<Long, Set<Long>>> typeEntry : metricIdsByType.entrySet()) {
                Map<Long, Map<Long, MetricData>> baselineByEntity = new LinkedHashMap<Long, Map<Long, MetricData>>();
                for (Map.Entry<Long, Set<Long>> entityEntry : typeEntry.getValue().entrySet()) {
                    // The entity's metric ids as a primitive array, in the set's insertion order.
                    // The reader's answer is matched against this index order below.
                    long[] metricIds = Longs.toArray(entityEntry.getValue());
                    MetricData[] baselineData = getMetricBaselineDataReaderService().getMetricBaselineData(
                            metricIds, baselineId, typeEntry.getKey(), entityEntry.getKey(), timeRange);
                    // the reader answers one series per metric id, at the index of the id
                    Map<Long, MetricData> baselineByMetric = new LinkedHashMap<Long, MetricData>();
                    // Stops at the end of the shorter array; a null answer or a null entry leaves
                    // that metric without a baseline.
                    for (int i = 0; i < metricIds.length && baselineData != null && i < baselineData.length; i++) {
                        if (baselineData[i] != null) {
                            baselineByMetric.put(metricIds[i], baselineData[i]);
                        }
                    }
                    baselineByEntity.put(entityEntry.getKey(), baselineByMetric);
                }
                baselineByType.put(typeEntry.getKey(), baselineByEntity);
            }
            for (MetricDataQueryScope query : queries) {
                // The type and entity lookups cannot give null, because both maps were filled from
                // these same queries; only the metric may be missing.
                MetricData baseline = baselineByType.get(query.getEntityType()).get(query.getEntityId()).get(query.getMetricId());
                // A found baseline is passed through rollup with maxSize. A missing one becomes an
                // empty series for the metric id, so there is still one baseline entry per query.
                result.add(baseline != null ? rollup(baseline, maxSize, true)
                        : MetricDataConversionUtil.toMetricData(MetricDataV2.createEmptyMetricData(query.getMetricId(), null)));
            }
        }
        return result.toArray(new MetricData[result.size()]);
    }

    /**
     * The series of every metric asked for, by entity id. An entity without data maps to an empty
     * collection.
     */
    @Override
    public Map<Long, Collection<UiMetricDataV2>> getMetricDataV2ByMaxDataPoints(MetricQueryV2 metricQuery)
            throws IllegalArgumentException, NullPointerException, ServerException {
        // As in the list variant, all checks come before the service call, and a maximum of 0 or
        // less is rejected.
        if (metricQuery == null) {
            throw new IllegalArgumentException("No metric query given");
        }
        if (metricQuery.entityMetricMapping == null) {
            throw new IllegalArgumentException("No metrics given");
        }
        if (metricQuery.entityType == null) {
            throw new IllegalArgumentException("No entity type given");
        }
        if (metricQuery.timeRangeSpecifier == null) {
            throw new IllegalArgumentException("No time range given");
        }
        if (metricQuery.maxDataPointsPerMetric <= 0) {
            throw new IllegalArgumentException("The maximum number of data points must be greater than 0, was "
                    + metricQuery.maxDataPointsPerMetric);
        }
        // A single call for the query's one entity type, with the caller's own
        // entity-to-metric-ids mapping.
        Map<Long, List<MetricDataV2>> dataByEntity = getMetricQueryService().getMetricDataByMaxDataPoints(
                metricQuery.entityMetricMapping, metricQuery.entityType, metricQuery.timeRangeSpecifier,
                metricQuery.maxDataPointsPerMetric);

        Map<Long, Collection<UiMetricDataV2>> result = new LinkedHashMap<Long, Collection<UiMetricDataV2>>();
        // Keys follow the caller's mapping, not the service's answer. Every entity asked for
        // appears, with an empty list when the service gave nothing for it, and entities found
        // only in the answer are dropped.
        for (Long entityId : metricQuery.entityMetricMapping.keySet()) {
            List<MetricDataV2> series = dataByEntity == null ? null : dataByEntity.get(entityId);
            List<UiMetricDataV2> uiSeries = new ArrayList<UiMetricDataV2>();
            for (MetricDataV2 data : series == null ? Collections.<MetricDataV2>emptyList() : series) {
                uiSeries.add(toUiMetricData(data));
            }
            result.put(entityId, uiSeries);
        }
        return result;
    }

    /**
     * Returns the first non-null series with the metric id, or null for a null list or no match.
     */
    private static MetricDataV2 findSeries(List<MetricDataV2> series, long metricId) {
        if (series != null) {
            for (MetricDataV2 data : series) {
                if (data != null && data.getMetricId() == metricId) {
                    return data;
                }
            }
        }
        return null;
    }

    private static UiMetricDataV2 toUiMetricData(MetricDataV2 data) {
        UiMetricDataV2 uiData = new UiMetricDataV2();
        uiData.metricId = data.getMetricId();
        uiData.metricName = data.getMetricName();
        // minutes, like the granularity of MetricData
        uiData.granularity = data.getGranularity() == null ? 0 : data.getGranularity().toMinutes();
        // The timeslice list is read without a null check, so every series must carry one.
        uiData.dataTimeslices = new ArrayList<UiMetricDataTimesliceV2>(data.getDataTimeslices().size());
        for (MetricDataTimesliceV2 slice : data.getDataTimeslices()) {
            UiMetricDataTimesliceV2 uiSlice = new UiMetricDataTimesliceV2();
            // Start times become epoch milliseconds; a missing start time becomes 0.
            uiSlice.startTime = slice.getStartTime() == null ? 0 : slice.getStartTime().toEpochMilli();
            uiSlice.metricValue = toUiMetricValue(slice.getMetricValue());
            uiData.dataTimeslices.add(uiSlice);
        }
        return uiData;
    }

    /**
     * The query service's values carry no standard deviation and no range flag, so those stay at
     * their defaults.
     */
    private static UiMetricValueV2 toUiMetricValue(MetricValueV2 value) {
        // A slice without a value keeps a null value in the UI slice.
        if (value == null) {
            return null;
        }
        UiMetricValueV2 uiValue = new UiMetricValueV2();
        uiValue.value = value.getValue();
        uiValue.min = value.getMin();
        uiValue.max = value.getMax();
        uiValue.current = value.getCurrent();
        uiValue.sum = value.getSum();
        uiValue.count = value.getCount();
        // The group count is narrowed to the int the UI value holds.
        uiValue.groupCount = (int) value.getGroupCount();
        uiValue.occurrences = value.getOccurrences();
        return uiValue;
    }
}
