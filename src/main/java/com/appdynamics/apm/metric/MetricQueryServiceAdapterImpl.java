/*
 * Sends every rolled-up query, from both rollup overloads and from the rollup branch of
 * getMetricDataInternal, straight to the metric data service with rollup set to true. Only the
 * non-rollup branch does work here. It maps each entity id to one shared list of the metric ids
 * and asks the metric query service for at most maxDataPoints values. It then converts each
 * entity's MetricDataV2 list back into a MetricData array.
 */
package com.appdynamics.apm.metric;

import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.platform.apm.IMetricDataService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the metric queries of the APM code: rolled-up queries through the metric data service, and
 * series queries limited to a number of data points through the metric query service.
 */
public class MetricQueryServiceAdapterImpl implements MetricQueryServiceAdapter {

    private final IMetricDataService metricDataService;
    private final MetricQueryService metricQueryService;

    @Inject
    public MetricQueryServiceAdapterImpl(IMetricDataService metricDataService, MetricQueryService metricQueryService) {
        this.metricDataService = metricDataService;
        this.metricQueryService = metricQueryService;
    }

    /**
     * Each entity gets the metric ids of its row.
     */
    @Override
    public Map<Long, MetricData[]> getMetricDataInternalRollup(EntityType entityType, long[] appIds, long[][] metricIdsPerApp,
            TimeRangeSpecifier range, boolean timeout, boolean backendQuery) throws ServerException {
        // Unlike the overloads below, this passes backendQuery on as an extra final argument.
        return metricDataService.getMetricDataInternal(entityType, appIds, metricIdsPerApp, range, true, timeout, false, backendQuery);
    }

    /**
     * Every entity is queried for the same metric ids.
     */
    @Override
    public Map<Long, MetricData[]> getMetricDataInternalRollup(EntityType entityType, long[] entityIds, long[] metricIds,
            TimeRangeSpecifier range, boolean timeout) throws ServerException {
        return metricDataService.getMetricDataInternal(entityType, entityIds, metricIds, range, true, timeout, false);
    }

    /**
     * Rolled-up data is one value per metric; otherwise each metric gets at most maxDataPoints
     * values over the range.
     */
    @Override
    public Map<Long, MetricData[]> getMetricDataInternal(EntityType entityType, long[] entityIds, long[] metricIds,
            TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean timeout, int maxDataPoints)
            throws ServerException {
        // maxDataPoints is ignored on this path, and empty or null entityIds are passed on as they
        // are rather than short-circuited.
        if (rollupDataPoints) {
            return metricDataService.getMetricDataInternal(entityType, entityIds, metricIds, timeRangeSpecifier, true, timeout, false);
        }
        // Returns an empty map without calling the query service.
        if (entityIds == null || entityIds.length == 0) {
            return Collections.emptyMap();
        }
        // Boxed once and shared by all entities, so metricIds must be non-null on this path.
        List<Long> metricIdList = new ArrayList<>(metricIds.length);
        for (long metricId : metricIds) {
            metricIdList.add(metricId);
        }
        // Worked example: entityIds {5, 9} with metricIds {100, 200} gives {5=[100, 200], 9=[100,
        // 200]}, and a repeated entity id collapses into one key.
        Map<Long, List<Long>> metricIdsByEntityId = new HashMap<>(entityIds.length);
        for (long entityId : entityIds) {
            // Every entity gets the same list instance, so any change the query service made to
            // one entity's list would show for all.
            metricIdsByEntityId.put(entityId, metricIdList);
        }
        Map<Long, List<MetricDataV2>> data =
                metricQueryService.getMetricDataByMaxDataPoints(metricIdsByEntityId, entityType, timeRangeSpecifier, maxDataPoints);
        // Only entities present in the service's answer appear in the result, so a caller must not
        // assume a key for every requested id.
        Map<Long, MetricData[]> result = new HashMap<>(data.size());
        for (Map.Entry<Long, List<MetricDataV2>> entry : data.entrySet()) {
            result.put(entry.getKey(), MetricDataConversionUtil.toMetricDataArray(entry.getValue()));
        }
        return result;
    }
}
