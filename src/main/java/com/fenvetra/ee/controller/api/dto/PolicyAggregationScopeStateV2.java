package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionState;

import java.io.Serializable;

/**
 * The state of a health rule evaluation for one aggregation scope (the entity a condition was
 * evaluated on) at the time of a health rule event.
 */
public class PolicyAggregationScopeStateV2 implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition aggregationScope;
    private PolicyExecutionState state;

    public PolicyAggregationScopeStateV2()
    {
    }

    public PolicyAggregationScopeStateV2(EntityDefinition aggregationScope, PolicyExecutionState state)
    {
        this.aggregationScope = aggregationScope;
        this.state = state;
    }

    public EntityDefinition getAggregationScope()
    {
        return aggregationScope;
    }

    public PolicyExecutionState getState()
    {
        return state;
    }
}
