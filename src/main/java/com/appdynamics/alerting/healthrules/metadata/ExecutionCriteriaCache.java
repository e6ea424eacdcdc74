/*
 * Maps each leaf condition to its calculated expression and tells whether all their metrics
 * resolve to ids and are cached for an entity.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.appdynamics.alerting.healthrules.metadata.calculator.Expression;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import java.util.Map;

public interface ExecutionCriteriaCache {

    Map<PolicyLeafCondition, Expression> getConditionVsCalcExpression();

    boolean isMetricsCached(EntityDefinition ed);

    boolean isMetricsSet();
}
