/*
 * Groups a health rule's leaf conditions with an aggregation type and an expression string. It is
 * a plain serializable bean: nothing here parses the expression or checks it against the
 * conditions.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Leaf conditions of a health rule with the way they are combined.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class HealthRuleConditionExpression implements Serializable {
    private static final long serialVersionUID = 1L;

    private HealthRuleConditionAggregationType conditionAggregationType;
    /**
     * Kept as raw text; its format is not checked here.
     */
    private String conditionExpression;
    /**
     * Stored and returned by reference, so changes to the array show through the holder.
     */
    private PolicyLeafCondition[] policyLeafConditions;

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

    public PolicyLeafCondition[] getPolicyLeafConditions() {
        return policyLeafConditions;
    }

    public void setPolicyLeafConditions(PolicyLeafCondition[] policyLeafConditions) {
        this.policyLeafConditions = policyLeafConditions;
    }

}
