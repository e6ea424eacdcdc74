package com.appdynamics.metric.query;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MetricMetadataService {
    List<MetricProto.Metric> getMetricsProtos(List<Long> metricIds);

    MetricProto.Metric getMetricProto(long metricId);

    Map<Long, java.util.Optional<MetricProto.Metric>> getMetricsMapByIds(Set<Long> metricIds);
}
