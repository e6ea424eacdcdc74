package com.appdynamics.alerting.incidents.impl;

import com.appdynamics.alerting.incidents.api.IncidentHelper;
import com.fenvetra.ee.controller.api.dto.PolicyAggregationScopeState;
import com.fenvetra.ee.controller.api.dto.PolicyAggregationScopeStateV2;
import com.fenvetra.ee.controller.api.events.EventIdWrapper;
import com.fenvetra.ee.controller.beans.alerting.healthrules.PolicyAggregationScopeStateCache;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Set;

/**
 * Reads the aggregation scope states that the health rule processor recorded for a health rule
 * event, while they are held in the {@link PolicyAggregationScopeStateCache}.
 */
@Singleton
public class IncidentHelperImpl implements IncidentHelper {

    private final PolicyAggregationScopeStateCache policyAggregationScopeStateCache;

    @Inject
    public IncidentHelperImpl(PolicyAggregationScopeStateCache policyAggregationScopeStateCache) {
        this.policyAggregationScopeStateCache = policyAggregationScopeStateCache;
    }

    /**
     * @return the states recorded for the event, none when they were not recorded or have expired
     */
    @Override
    public PolicyAggregationScopeState[] getAllPolicyAggregationScopeStateEntitiesForEvent(EventIdWrapper eventIdWrapper) {
        Set<PolicyAggregationScopeStateV2> states = eventIdWrapper.getGuid() == null ? null
                : policyAggregationScopeStateCache.getPolicyAggregationScopeStatesForEvent(eventIdWrapper.getGuid());
        if (states == null) {
            return new PolicyAggregationScopeState[0];
        }
        PolicyAggregationScopeState[] result = new PolicyAggregationScopeState[states.size()];
        int i = 0;
        for (PolicyAggregationScopeStateV2 state : states) {
            result[i++] = new PolicyAggregationScopeState(state.getAggregationScope(), state.getState());
        }
        return result;
    }
}
