package com.appdynamics.modules.apm.registration.agent.model;

import com.fenvetra.ee.controller.beans.events.AddNodeMetricTreeEvent;
import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;

public interface AgentControllerRegistrationResponse {

    void setAgentDisabled(boolean arg);

    AddNodeMetricTreeEvent getAddNodeMetricTreeEvent();

    String getAgentVersion();

    Object getExitCallInfo();

    MachinesIPPortConfig getMachinesConfig();

    long getMachineId();

    Object getTierId();

    long getNodeId();

    Object getApplicationId();

    String getAccountKey();

    String getAgentType();

    Object isAgentDisabled();

    Object isCrossAppResolutionEnabled();

    Object getControllerGuid();

    Object getAccountGuid();

    Object getServerId();

    Object getVendorId();

    Object getControllerVersion();

    Object getPerformanceProfile();
}
