package com.appdynamics.metricbrowser.api;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import java.util.List;

public interface MetricNodeTraversal {
    List<MetricProto.Metric> getMetricsRecursively(MetricNode metricNode);

    void recursivelyCopyMetricNode(MetricNode componentMetric);
}
