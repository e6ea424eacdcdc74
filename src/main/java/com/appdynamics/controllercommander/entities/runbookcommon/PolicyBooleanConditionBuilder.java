/*
 * Builds a PolicyBooleanCondition that joins two APolicyCondition operands with an operator, which
 * is AND unless addOperator picks another.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;

public class PolicyBooleanConditionBuilder {

    private PolicyBooleanCondition policyBooleanCondition;
    /**
     * The constructor sets only the operator, not the operands. Calling addCondition1 or
     * addCondition2 a second time replaces the earlier operand.
     */
    public PolicyBooleanConditionBuilder(){
        policyBooleanCondition = new PolicyBooleanCondition();
        policyBooleanCondition.setOperator(BooleanOperator.AND);
    }
    public PolicyBooleanConditionBuilder addCondition1(APolicyCondition condition){
        policyBooleanCondition.setCondition1(condition);
        return this;
    }

    public PolicyBooleanConditionBuilder addCondition2(APolicyCondition condition){
        policyBooleanCondition.setCondition2(condition);
        return this;
    }

    public PolicyBooleanConditionBuilder addOperator(BooleanOperator operator){
        policyBooleanCondition.setOperator(operator);
        return this;
    }
    public PolicyBooleanCondition build(){
        return policyBooleanCondition;
    }
}
