/*
 * Builds a PolicyLeafCondition that compares a metric expression with a number, starting with the
 * GREATER_THAN operator and an ABSOLUTE value unit.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.fenvetra.ee.controller.api.constants.ConditionOperator;
import com.fenvetra.ee.controller.api.constants.ConditionUnitType;
import com.fenvetra.ee.controller.api.dto.policies.AMetricExpression;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;

public class PolicyLeafConditionBuilder {
    private PolicyLeafCondition policyLeafCondition;

    public PolicyLeafConditionBuilder(){
        policyLeafCondition = new PolicyLeafCondition();
        // With these defaults, a condition given only a metric expression and addValue(10) means
        // greater than 10 in absolute units. The unit has no add method, so it stays ABSOLUTE
        // unless it is set on the built object.
        policyLeafCondition.setOperator(ConditionOperator.GREATER_THAN);
        policyLeafCondition.setValueUnitType(ConditionUnitType.ABSOLUTE);
    }

    public PolicyLeafConditionBuilder addMetricExpression(AMetricExpression metricExpression){
        policyLeafCondition.setMetricExpression(metricExpression);
        return this;
    }

    public PolicyLeafConditionBuilder addConditionDisplayName(String conditionDisplayName){
        policyLeafCondition.setConditionDisplayName(conditionDisplayName);
        return this;
    }

    /**
     * Takes an int, so only whole-number thresholds can be set through the builder.
     */
    public PolicyLeafConditionBuilder addValue(int value){
        policyLeafCondition.setValue(value);
        return this;
    }

    public PolicyLeafConditionBuilder addConditionExpression(String conditionExpression){
        policyLeafCondition.setConditionExpression(conditionExpression);
        return this;
    }

    public PolicyLeafConditionBuilder addOperator(ConditionOperator operator){
        policyLeafCondition.setOperator(operator);
        return this;
    }

    public PolicyLeafCondition build(){
        return policyLeafCondition;
    }
}
