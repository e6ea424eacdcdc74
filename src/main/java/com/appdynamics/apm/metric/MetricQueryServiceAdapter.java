/*
 * Three metric queries, each returning a map from entity id to that entity's metric data, and each
 * throwing ServerException on failure.
 */
package com.appdynamics.apm.metric;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import java.util.Map;

public interface MetricQueryServiceAdapter {

    /**
     * Takes one row of metric ids per app, unlike the overload below, where every entity shares
     * one metric id array.
     */
    Map<Long,MetricData[]> getMetricDataInternalRollup(EntityType entityType, long[] appIds, long[][] metricIdsPerApp, TimeRangeSpecifier range, boolean timeout, boolean backendQuery) throws ServerException;

    Map<Long,MetricData[]> getMetricDataInternalRollup(EntityType entityType, long[] entityIds, long[] metricIds, TimeRangeSpecifier range, boolean timeout) throws ServerException;

    Map<Long,MetricData[]> getMetricDataInternal(EntityType entityType, long[] entityIds, long[] metricIds, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints, boolean timeout, int maxDataPoints) throws ServerException;
}
