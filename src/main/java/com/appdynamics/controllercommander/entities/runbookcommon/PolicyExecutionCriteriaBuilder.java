/*
 * Builds a PolicyExecutionCriteria that holds one condition and one entity aggregation scope,
 * where the scope starts as the AGGREGATE type.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.EntityAggregationScope;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionCriteria;

public class PolicyExecutionCriteriaBuilder {
    private PolicyExecutionCriteria policyExecutionCriteria;

    public PolicyExecutionCriteriaBuilder(){
        policyExecutionCriteria = new PolicyExecutionCriteria();
        // The default scope sets only its type and is given no value.
        EntityAggregationScope scope = new EntityAggregationScope();
        scope.setType(EntityAggregationScope.AGGREGATE);
        policyExecutionCriteria.setEntityAggregationScope(scope);
    }

    public PolicyExecutionCriteriaBuilder addCondition(APolicyCondition condition){
        policyExecutionCriteria.setCondition(condition);
        return this;
    }

    /**
     * Creates a fresh scope instead of editing the default one. A call such as addScope(type, 5)
     * discards the AGGREGATE default, and a later call discards this one in turn. The type string
     * is passed through unchecked.
     */
    public PolicyExecutionCriteriaBuilder addScope(String entityScope, int value){
        EntityAggregationScope entityAggregationScope = new EntityAggregationScope();
        entityAggregationScope.setType(entityScope);
        entityAggregationScope.setValue(value);
        policyExecutionCriteria.setEntityAggregationScope(entityAggregationScope);
        return this;
    }

    public PolicyExecutionCriteria build(){
        return policyExecutionCriteria;
    }
}
