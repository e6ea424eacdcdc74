/*
 * Mutable holder for what the controller returns to an agent after registration. It carries the
 * machine, tier, node and application ids, the account key and guid, controller identity values,
 * the agent type and version, and an optional exit call, machine configuration and node metric
 * tree event. The class and all its setters except setAgentDisabled are package-private, so only
 * code in this package, such as AgentRegistrationServiceImpl, fills it; callers elsewhere see it
 * through the AgentControllerRegistrationResponse interface. Nothing is validated: unset ids read
 * as 0 and unset references as null.
 */
package com.appdynamics.modules.apm.registration.agent.impl.service;

import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationResponse;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.beans.events.AddNodeMetricTreeEvent;
import com.fenvetra.ee.rest.controller.request.ExitCallInfo;
import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;

/**
 * The registration result of one agent, as AgentRegistrationServiceImpl fills it.
 */
class AgentControllerRegistrationResponseImpl implements AgentControllerRegistrationResponse {

    /**
     * setAgentDisabled is public through the interface. AgentRegistrationServiceImpl never sets
     * it, so responses built there carry false unless another caller changes it.
     */
    private boolean agentDisabled;
    /**
     * AgentRegistrationServiceImpl sets this only on an initial registration attempt; otherwise it
     * stays null.
     */
    private AddNodeMetricTreeEvent addNodeMetricTreeEvent;
    private String agentVersion;
    private ExitCallInfo exitCallInfo;
    /**
     * Null when the registration config enables the new agent backend resolution, because
     * buildResponse fills it only in the other case.
     */
    private MachinesIPPortConfig machinesConfig;
    private long machineId;
    /**
     * The node's component id after registration; it is 0 when the node ended up in no tier.
     */
    private long tierId;
    private long nodeId;
    /**
     * Found from the node id rather than from the request names, so it reflects where the stored
     * node sits.
     */
    private long applicationId;
    private String accountKey;
    private AgentType agentType;
    private boolean crossAppResolutionEnabled;
    private String controllerGuid;
    /**
     * buildResponse stores the account key here too, so accountGuid and accountKey hold the same
     * string.
     */
    private String accountGuid;
    private String serverId;
    private String vendorId;
    /**
     * Filled from the configuration manager's schema version.
     */
    private String controllerVersion;
    private String performanceProfile;

    @Override
    public void setAgentDisabled(boolean agentDisabled) {
        this.agentDisabled = agentDisabled;
    }

    @Override
    public boolean isAgentDisabled() {
        return agentDisabled;
    }

    @Override
    public AddNodeMetricTreeEvent getAddNodeMetricTreeEvent() {
        return addNodeMetricTreeEvent;
    }

    void setAddNodeMetricTreeEvent(AddNodeMetricTreeEvent addNodeMetricTreeEvent) {
        this.addNodeMetricTreeEvent = addNodeMetricTreeEvent;
    }

    @Override
    public String getAgentVersion() {
        return agentVersion;
    }

    void setAgentVersion(String agentVersion) {
        this.agentVersion = agentVersion;
    }

    @Override
    public ExitCallInfo getExitCallInfo() {
        return exitCallInfo;
    }

    void setExitCallInfo(ExitCallInfo exitCallInfo) {
        this.exitCallInfo = exitCallInfo;
    }

    @Override
    public MachinesIPPortConfig getMachinesConfig() {
        return machinesConfig;
    }

    void setMachinesConfig(MachinesIPPortConfig machinesConfig) {
        this.machinesConfig = machinesConfig;
    }

    @Override
    public long getMachineId() {
        return machineId;
    }

    void setMachineId(long machineId) {
        this.machineId = machineId;
    }

    @Override
    public long getTierId() {
        return tierId;
    }

    void setTierId(long tierId) {
        this.tierId = tierId;
    }

    @Override
    public long getNodeId() {
        return nodeId;
    }

    void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    @Override
    public long getApplicationId() {
        return applicationId;
    }

    void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public String getAccountKey() {
        return accountKey;
    }

    void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    @Override
    public AgentType getAgentType() {
        return agentType;
    }

    void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    @Override
    public boolean isCrossAppResolutionEnabled() {
        return crossAppResolutionEnabled;
    }

    void setCrossAppResolutionEnabled(boolean crossAppResolutionEnabled) {
        this.crossAppResolutionEnabled = crossAppResolutionEnabled;
    }

    @Override
    public String getControllerGuid() {
        return controllerGuid;
    }

    void setControllerGuid(String controllerGuid) {
        this.controllerGuid = controllerGuid;
    }

    @Override
    public String getAccountGuid() {
        return accountGuid;
    }

    void setAccountGuid(String accountGuid) {
        this.accountGuid = accountGuid;
    }

    @Override
    public String getServerId() {
        return serverId;
    }

    void setServerId(String serverId) {
        this.serverId = serverId;
    }

    @Override
    public String getVendorId() {
        return vendorId;
    }

    void setVendorId(String vendorId) {
        this.vendorId = vendorId;
    }

    @Override
    public String getControllerVersion() {
        return controllerVersion;
    }

    void setControllerVersion(String controllerVersion) {
        this.controllerVersion = controllerVersion;
    }

    @Override
    public String getPerformanceProfile() {
        return performanceProfile;
    }

    void setPerformanceProfile(String performanceProfile) {
        this.performanceProfile = performanceProfile;
    }
}
