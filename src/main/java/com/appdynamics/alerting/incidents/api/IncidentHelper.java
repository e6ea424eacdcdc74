/*
 * Declares one lookup that turns an event id wrapper into an array of policy aggregation scope
 * states.
 */
package com.appdynamics.alerting.incidents.api;

import com.fenvetra.ee.controller.api.dto.PolicyAggregationScopeState;
import com.fenvetra.ee.controller.api.events.EventIdWrapper;

public interface IncidentHelper {

    PolicyAggregationScopeState[] getAllPolicyAggregationScopeStateEntitiesForEvent(EventIdWrapper eventIdWrapper);
}
