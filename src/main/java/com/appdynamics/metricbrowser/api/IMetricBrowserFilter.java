package com.appdynamics.metricbrowser.api;

import com.appdynamics.metadata.protobuf.generated.MetricProto;

/**
 * Decides which metrics the metric browser shows.
 */
public interface IMetricBrowserFilter {

    boolean accept(MetricProto.Metric metric);
}
