/*
 * Pairs one aggregation scope entity with the policy execution state recorded for it, as an entry
 * of AffectedEntityState's array; it holds only these two stored fields.
 */
package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.io.Serializable;

/**
 * The last evaluation state of a policy for one aggregation scope.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class AggregationScopeState implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The entity that the state below applies to.
     */
    private EntityDefinition aggregationScope;
    /**
     * Null until set; no default state is assigned.
     */
    private PolicyExecutionState state;

    public EntityDefinition getAggregationScope() {
        return aggregationScope;
    }

    public void setAggregationScope(EntityDefinition aggregationScope) {
        this.aggregationScope = aggregationScope;
    }

    public PolicyExecutionState getState() {
        return state;
    }

    public void setState(PolicyExecutionState state) {
        this.state = state;
    }

}
