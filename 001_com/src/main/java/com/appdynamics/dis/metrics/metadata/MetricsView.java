package com.appdynamics.dis.metrics.metadata;

import java.util.Map;
import java.util.Set;

public interface MetricsView {

    Map<Long, Long> getAccountWideMetricMapping(String backendId, int accountId, int applicationId, Set<Long> metricIds);

    Map<Long, Long> getSimMetricMapping(String backendId, int accountId, int applicationId, Set<Long> metricIds);

    Long getMetricCountByPrefix(String backendId, MetricCountRequest metricCountRequest);
}
