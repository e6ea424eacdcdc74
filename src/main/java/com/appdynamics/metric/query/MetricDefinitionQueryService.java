/*
 * Declares two lookups. The first turns one logical metric name into the registered metrics of the
 * application for each row of entities. The second does the same for every metric leaf of a metric
 * expression.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteriaType;

import java.util.List;
import java.util.Optional;

/**
 * Finds the metrics of the given entities that a health rule or dashboard refers to.
 */
public interface MetricDefinitionQueryService {

    /**
     * MetricDefinitionQueryServiceImpl returns one result per row whose metric is registered and
     * leaves out the other rows.
     */
    List<MetricDefinitionResult> getMetricDefinitions(long appId, EntityResultSet entities, String logicalMetricName,
                                                      EvaluationScopeType scopeType,
                                                      APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType);

    /**
     * MetricDefinitionQueryServiceImpl returns empty when the expression reads no metric or when
     * there are no entity rows.
     */
    Optional<MetricDefinitionsForMathExpressionResult> getMetricDefinitionsForMathExpression(
            long appId, EntityResultSet entities, AMetricExpression metricExpression, EvaluationScopeType scopeType,
            APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType);
}
