package com.appdynamics.sim.controller.rest.impl.metrics;

import com.appdynamics.sim.controller.rest.metrics.SimTaggedMetricDataDto;
import com.appdynamics.sim.controller.rest.metrics.TaggedMetricQueryRequestDto;
import com.appdynamics.sim.controller.rest.metrics.TaggedMetricsDataService;
import com.google.inject.Singleton;

/**
 * Metric values aggregated per set of machine tags. The controller keeps no machine tags, so no
 * tags set matches and the answer holds no series.
 */
@Singleton
public class TaggedMetricsDataResource implements TaggedMetricsDataService {

    @Override
    public SimTaggedMetricDataDto queryTagsAggregatedMetric(TaggedMetricQueryRequestDto queryRequest) {
        return new SimTaggedMetricDataDto();
    }
}
