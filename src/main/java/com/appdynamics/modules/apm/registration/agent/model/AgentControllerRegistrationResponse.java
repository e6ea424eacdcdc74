/*
 * Declares what a registration returns to an agent: ids of its application, tier, node and
 * machine, account and agent type, controller identity and version, exit-call and machine IP/port
 * settings, and a metric tree event. setAgentDisabled is its only mutator; every other member is a
 * getter.
 */
package com.appdynamics.modules.apm.registration.agent.model;

import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.beans.events.AddNodeMetricTreeEvent;
import com.fenvetra.ee.rest.controller.request.ExitCallInfo;
import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;

public interface AgentControllerRegistrationResponse {

    void setAgentDisabled(boolean agentDisabled);

    AddNodeMetricTreeEvent getAddNodeMetricTreeEvent();

    String getAgentVersion();

    ExitCallInfo getExitCallInfo();

    MachinesIPPortConfig getMachinesConfig();

    long getMachineId();

    long getTierId();

    long getNodeId();

    long getApplicationId();

    String getAccountKey();

    AgentType getAgentType();

    boolean isAgentDisabled();

    boolean isCrossAppResolutionEnabled();

    String getControllerGuid();

    String getAccountGuid();

    String getServerId();

    String getVendorId();

    String getControllerVersion();

    String getPerformanceProfile();
}
