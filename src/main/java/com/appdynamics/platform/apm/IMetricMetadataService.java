package com.appdynamics.platform.apm;

import com.appdynamics.metadata.protobuf.generated.MetricProto;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface IMetricMetadataService {

    /**
     * Gets metric entities for the given sets of metric ids.
     *
     * @return A map of metric id to metric.
     */
    Map<Long, MetricProto.Metric> getMetricEntities(Collection<Set<Long>> metricIdPatterns);

    /**
     * Takes loaded metrics rather than ids and returns a map of metric id to metric id.
     */
    Map<Long, Long> getAvailabilityMetricIdsForMetrics(Collection<MetricProto.Metric> metrics);
}
