/*
 * Lookups of a single metric by id or name return a Guava Optional. The batch lookups take a set
 * of metric ids and return a map from each id to an Optional.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.dis.metrics.Metric;
import com.google.common.base.Optional;

import java.util.Map;
import java.util.Set;

/**
 * Read access to the metrics of a backend: definitions, names, mappings and virtual metrics.
 */
public interface MetricsView {

    /**
     * Both mapping methods take the same account, application and metric id arguments and return a
     * map from metric id to metric id.
     */
    Map<Long, Long> getAccountWideMetricMapping(String backendId, int accountId, int applicationId, Set<Long> metricIds);

    Map<Long, Long> getSimMetricMapping(String backendId, int accountId, int applicationId, Set<Long> metricIds);

    Optional<Metric> findById(String backendId, long metricId);

    Map<Long, Optional<Metric>> findAllByIds(String backendId, Set<Long> metricIdSet);

    Optional<Metric> findByName(String backendId, int applicationId, String metricName);

    /**
     * Returns a boxed Long, not a primitive.
     */
    Long getMetricCountByPrefix(String backendId, MetricCountRequest metricCountRequest);

    Map<Long, Set<Long>> getAllVirtualMetricIds(String backendId);

    Set<Long> getParentVirtualMetricIds(String backendId, long metricId);

    Optional<String> findMetricNameById(String backendId, long metricId);

    Map<Long, Optional<String>> findMetricNamesByIds(String backendId, Set<Long> metricIdSet);
}
