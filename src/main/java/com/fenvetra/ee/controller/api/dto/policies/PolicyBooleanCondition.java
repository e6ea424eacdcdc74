/*
 * Joins two conditions with a boolean operator into a tree node; since either side may itself be a
 * PolicyBooleanCondition, conditions nest to any depth. The constructor stamps the
 * POLICY_BOOLEAN_CONDITION type in the base class.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;

/**
 * Two policy conditions joined by a boolean operator.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PolicyBooleanCondition extends APolicyCondition {
    private APolicyCondition condition1;
    private APolicyCondition condition2;
    private BooleanOperator operator;

    public APolicyCondition getCondition1() {
        return condition1;
    }

    public void setCondition1(APolicyCondition condition1) {
        this.condition1 = condition1;
    }

    public APolicyCondition getCondition2() {
        return condition2;
    }

    public void setCondition2(APolicyCondition condition2) {
        this.condition2 = condition2;
    }

    public BooleanOperator getOperator() {
        return operator;
    }

    public void setOperator(BooleanOperator operator) {
        this.operator = operator;
    }

    public PolicyBooleanCondition() {
        this.setType(APolicyConditionType.POLICY_BOOLEAN_CONDITION);
    }

    @JsonIgnore
    @Override
    public boolean isWildcardCondition() {
        // True if either side is a wildcard, checked recursively down the tree; a null side counts
        // as not wildcard, so a null condition1 with a wildcard condition2 still gives true.
        return (condition1 != null && condition1.isWildcardCondition())
                || (condition2 != null && condition2.isWildcardCondition());
    }
}
