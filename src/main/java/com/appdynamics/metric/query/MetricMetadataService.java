package com.appdynamics.metric.query;

import com.appdynamics.metadata.protobuf.generated.MetricProto;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Metric entities as protos, read through the metric metadata cache.
 */
public interface MetricMetadataService {

    /** The metric, or null when unknown. */
    MetricProto.Metric getMetricProto(long metricId);

    /** The known metrics among the ids, in the order of the ids. */
    List<MetricProto.Metric> getMetricsProtos(List<Long> metricIds);

    /** Every id with its metric, empty when unknown. */
    Map<Long, Optional<MetricProto.Metric>> getMetricsMapByIds(Set<Long> metricIds);
}
