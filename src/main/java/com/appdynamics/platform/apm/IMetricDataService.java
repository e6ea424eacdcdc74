package com.appdynamics.platform.apm;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;

/**
 * Both overloads still take the deprecated omitBT flag, so callers must pass a value for it.
 */
public interface IMetricDataService {

    /**
     * Gets the metric data for these entities.
     *
     * @param entityType           The type of entity
     * @param entityIds            The entities
     * @param metricIds            The metric id list
     * @param timeRange            The time range
     * @param rollupDataPoints     Whether to roll the data up to one value per metric
     * @param timeout              Whether to apply the shorter query time limit
     * @param omitBT               Deprecated
     * @return The metric data
     * @throws ServerException On error
     */
    Map<Long, MetricData[]> getMetricDataInternal(EntityType entityType, long[] entityIds, long[] metricIds, TimeRangeSpecifier timeRange, boolean rollupDataPoints,
                                                  boolean timeout, @Deprecated boolean omitBT) throws ServerException;

    /**
     * Gets the metric data for these entities.
     *
     * @param entityType              The type of entity
     * @param entityIds               The entities
     * @param metricIds               The metric id list for each entity.
     * @param timeRange               The time range
     * @param rollupDataPoints        Whether to roll the data up to one value per metric
     * @param timeout                 Whether to apply the shorter query time limit
     * @param omitBT                  Deprecated
     * @param backendQuery            Whether this is a backend query; passed on to the metric data reader
     * @return The metric data
     * @throws ServerException On error
     */
    Map<Long, MetricData[]> getMetricDataInternal(EntityType entityType, long[] entityIds, long[][] metricIds, TimeRangeSpecifier timeRange, boolean rollupDataPoints,
                                                  boolean timeout, @Deprecated boolean omitBT, boolean backendQuery) throws ServerException;
}
