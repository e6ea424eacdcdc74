package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface MetricQueryService {
    List<MetricDataV2> getMetricDataRollup(Map<Long,Collection<Long>> entityMetricMapping, EntityType entityType, TimeRangeSpecifier timeRange);

    List<MetricDataV2> getMetricDataByMaxDataPoints(Map<Long,Collection<Long>> entityMetricMapping, EntityType entityType, TimeRangeSpecifier timeRange, int maxDataPointsPerMetric);

    Map<Long, List<MetricDataV2>> getMetricDataByGranularity(Map<Long,Collection<Long>> entityMetricMapping, EntityType entityType, TimeRangeSpecifier timeRangeSpecifier, int targetGranularityInMins);
}
