/*
 * Holds, with no logic of its own, the pieces of one execution criterion: an aggregation scope, a
 * condition, a condition aggregation type and a condition expression string.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * The condition of one severity of a policy with the scope its entities are aggregated over.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PolicyExecutionCriteria extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private EntityAggregationScope entityAggregationScope;
    /**
     * May be a PolicyBooleanCondition, so a whole tree of conditions is reached through this one
     * field.
     */
    private APolicyCondition condition;
    private HealthRuleConditionAggregationType conditionAggregationType;
    /**
     * Stored apart from the condition; nothing here derives one from the other or checks that they
     * agree.
     */
    private String conditionExpression;

    public EntityAggregationScope getEntityAggregationScope() {
        return entityAggregationScope;
    }

    public void setEntityAggregationScope(EntityAggregationScope entityAggregationScope) {
        this.entityAggregationScope = entityAggregationScope;
    }

    public APolicyCondition getCondition() {
        return condition;
    }

    public void setCondition(APolicyCondition condition) {
        this.condition = condition;
    }

    public HealthRuleConditionAggregationType getConditionAggregationType() {
        return conditionAggregationType;
    }

    public void setConditionAggregationType(HealthRuleConditionAggregationType conditionAggregationType) {
        this.conditionAggregationType = conditionAggregationType;
    }

    public String getConditionExpression() {
        return conditionExpression;
    }

    public void setConditionExpression(String conditionExpression) {
        this.conditionExpression = conditionExpression;
    }

}
