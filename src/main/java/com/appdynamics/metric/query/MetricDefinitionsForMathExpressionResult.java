/*
 * Immutable holder of the grid built by getMetricDefinitionsForMathExpression. The lists are
 * stored and returned as passed, without copying.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.dto.MetricDefinition;

import java.util.List;

/**
 * The metrics a metric math expression reads: its logical metrics, their absolute metrics per
 * entity, and the entities the results are labelled with.
 */
public class MetricDefinitionsForMathExpressionResult {

    /**
     * Number of distinct leaves, which is also the width of each row in absoluteMetrics.
     */
    private final int numLogicalMetricsInTree;
    /**
     * Number of entity rows; absoluteMetrics holds numLogicalMetricsInTree times this many
     * entries.
     */
    private final int numEntitiesToProcess;
    /**
     * One entry per distinct leaf in tree order; MetricDefinitionQueryServiceImpl gives each one
     * the id METRIC_NOT_FOUND and no entity.
     */
    private final List<MetricDefinition> logicalMetrics;
    /**
     * Ordered by row, then leaf: the metric for row r and leaf l sits at r *
     * numLogicalMetricsInTree + l, and unfound names carry METRIC_NOT_FOUND.
     */
    private final List<MetricDefinition> absoluteMetrics;
    /**
     * One label entity per row, in row order; an entry is null for a row with no entities.
     */
    private final List<MetricQueryEntityDefinition> entitiesForLabels;

    public MetricDefinitionsForMathExpressionResult(int numLogicalMetricsInTree, int numEntitiesToProcess,
                                                    List<MetricDefinition> logicalMetrics,
                                                    List<MetricDefinition> absoluteMetrics,
                                                    List<MetricQueryEntityDefinition> entitiesForLabels) {
        this.numLogicalMetricsInTree = numLogicalMetricsInTree;
        this.numEntitiesToProcess = numEntitiesToProcess;
        this.logicalMetrics = logicalMetrics;
        this.absoluteMetrics = absoluteMetrics;
        this.entitiesForLabels = entitiesForLabels;
    }

    public int getNumLogicalMetricsInTree() {
        return numLogicalMetricsInTree;
    }

    public int getNumEntitiesToProcess() {
        return numEntitiesToProcess;
    }

    public List<MetricDefinition> getLogicalMetrics() {
        return logicalMetrics;
    }

    public List<MetricDefinition> getAbsoluteMetrics() {
        return absoluteMetrics;
    }

    public List<MetricQueryEntityDefinition> getEntitiesForLabels() {
        return entitiesForLabels;
    }
}
