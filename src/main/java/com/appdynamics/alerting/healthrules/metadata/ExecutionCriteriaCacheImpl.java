package com.appdynamics.alerting.healthrules.metadata;

import com.appdynamics.alerting.healthrules.metadata.calculator.Expression;
import com.appdynamics.alerting.healthrules.metriccache.HealthRuleMetricDataCache;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;

import java.util.Collections;
import java.util.Map;

/**
 * The calculated expressions of the leaf conditions of one health rule condition, for one
 * evaluation entity.
 */
public class ExecutionCriteriaCacheImpl implements ExecutionCriteriaCache {

    private final Map<PolicyLeafCondition, Expression> conditionVsCalcExpression;
    private final HealthRuleMetricDataCache metricDataCache;

    public ExecutionCriteriaCacheImpl(Map<PolicyLeafCondition, Expression> conditionVsCalcExpression,
                                      HealthRuleMetricDataCache metricDataCache) {
        this.conditionVsCalcExpression = Collections.unmodifiableMap(conditionVsCalcExpression);
        this.metricDataCache = metricDataCache;
    }

    @Override
    public Map<PolicyLeafCondition, Expression> getConditionVsCalcExpression() {
        return conditionVsCalcExpression;
    }

    /**
     * @return whether the metric data cache holds values of every metric of the conditions for
     * the application, tier or node
     */
    @Override
    public boolean isMetricsCached(EntityDefinition ed) {
        if (ed == null || metricDataCache == null) {
            return false;
        }
        for (Expression expression : conditionVsCalcExpression.values()) {
            for (Long metricId : expression.getMetricIds()) {
                if (!metricDataCache.isMetricCached(ed.getEntityType(), ed.getEntityId(), metricId)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * @return whether every metric of the conditions is resolved to a metric id
     */
    @Override
    public boolean isMetricsSet() {
        for (Expression expression : conditionVsCalcExpression.values()) {
            for (Long metricId : expression.getMetricIds()) {
                if (metricId == null || metricId <= 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
