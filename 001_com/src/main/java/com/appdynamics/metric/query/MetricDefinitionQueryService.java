package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.api.constants.EvaluationScopeType;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.APolicyAffectedEntityMatchCriteriaType;
import com.google.common.base.Optional;
import java.util.List;

public interface MetricDefinitionQueryService {
    List<MetricDefinitionResult> getMetricDefinitions(long value, EntityResultSet entityResultSet, String name, EvaluationScopeType evaluationScopeType, APolicyAffectedEntityMatchCriteriaType aPolicyAffectedEntityMatchCriteriaType);

    Optional<MetricDefinitionsForMathExpressionResult> getMetricDefinitionsForMathExpression(long appId, EntityResultSet entities, AMetricExpression metricExpression, EvaluationScopeType scopeType, APolicyAffectedEntityMatchCriteriaType entityMatchCriteriaType);
}
