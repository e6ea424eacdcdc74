package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Reads metric data of entities: metric ids by entity id in, metric data by entity id out.
 */
public interface MetricQueryService {

    /** One rolled-up slice per metric over the whole range. */
    Map<Long, List<MetricDataV2>> getMetricDataRollup(Map<Long, ? extends Collection<Long>> metricIdsByEntityId,
                                                     EntityType entityType, TimeRangeSpecifier timeRange);

    /** Slices at the finest granularity that gives at most the given number of points. */
    Map<Long, List<MetricDataV2>> getMetricDataByMaxDataPoints(Map<Long, ? extends Collection<Long>> metricIdsByEntityId,
                                                              EntityType entityType, TimeRangeSpecifier timeRange,
                                                              int maxDataPoints);

    /** Slices of the given granularity in minutes. */
    Map<Long, List<MetricDataV2>> getMetricDataByGranularity(Map<Long, ? extends Collection<Long>> metricIdsByEntityId,
                                                            EntityType entityType, TimeRangeSpecifier timeRange,
                                                            int granularityMinutes);
}
