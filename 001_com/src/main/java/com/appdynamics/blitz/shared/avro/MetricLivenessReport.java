package com.appdynamics.blitz.shared.avro;

import java.util.List;

public interface MetricLivenessReport {

    long getTimeRange();

    List<MetricLiveness> getMetricLiveness();
}
