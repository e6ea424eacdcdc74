package com.appdynamics.apm.flowmap.api;

import com.fenvetra.ee.controller.api.dto.IMetricType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

import java.util.List;

/**
 * A metric that a flow map queries, with where its value and its baseline value go. The metric
 * is known either by its type or, when it has none, by its short name.
 */
public class MetricWrapperForFlowMapQueries {

    public final long metricId;
    public final IMetricType type;
    public final String metricShortName;
    public final PerformanceStats perfStats;
    public final PerformanceStats baselineStats;

    public MetricWrapperForFlowMapQueries(long metricId, IMetricType type, PerformanceStats perfStats,
                                          PerformanceStats baselineStats) {
        this(metricId, type, null, perfStats, baselineStats);
    }

    public MetricWrapperForFlowMapQueries(long metricId, String metricShortName, PerformanceStats perfStats,
                                          PerformanceStats baselineStats) {
        this(metricId, null, metricShortName, perfStats, baselineStats);
    }

    private MetricWrapperForFlowMapQueries(long metricId, IMetricType type, String metricShortName,
                                           PerformanceStats perfStats, PerformanceStats baselineStats) {
        this.metricId = metricId;
        this.type = type;
        this.metricShortName = metricShortName;
        this.perfStats = perfStats;
        this.baselineStats = baselineStats;
    }

    /**
     * The ids of the given metrics, in the same order.
     */
    public static long[] getMetricIds(List<MetricWrapperForFlowMapQueries> metrics) {
        long[] ids = new long[metrics.size()];
        int i = 0;
        for (MetricWrapperForFlowMapQueries metric : metrics) {
            ids[i++] = metric.metricId;
        }
        return ids;
    }
}
