/*
 * Mutable holder for the values a controller returns to an agent, added to those of
 * AgentControllerConfigurationResponse. Each of its twenty-four fields holds an Assignable of the
 * value rather than the bare value. Each field has a plain getter and setter that store and return
 * the wrapper reference without copying or checking it. No field has an initializer, so a getter
 * returns null until its setter is called. A caller must handle that null apart from whatever the
 * wrapper holds.
 */
package com.appdynamics.controller.arc.rest;

import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationResponse;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.controller.request.ExitCallInfo;
import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;

public class AgentRegistrationAndConfigurationResponse extends AgentControllerConfigurationResponse {
    /**
     * By name this pairs with machinesConfigShouldBeBinary, but nothing in this class links the
     * two; each one is set on its own.
     */
    private Assignable<MachinesIPPortConfig> machinesConfig;
    private Assignable<Boolean> initializeAppAgent;
    /**
     * success and statusMessage are separate wrappers, so setting one leaves the other as it was,
     * which is null if it was never set.
     */
    private Assignable<Boolean> success;
    private Assignable<String> statusMessage;
    private Assignable<ResponsePiggyBackObject> piggyBackObject;
    private Assignable<String> agentVersion;
    private Assignable<ExitCallInfo> exitCallInfo;
    private Assignable<Boolean> machinesConfigShouldBeBinary;
    /**
     * machineId, tierId, nodeId and applicationId are Assignable<Long>. The request gives the
     * application id as a String, and the machine id as either a long or a String.
     */
    private Assignable<Long> machineId;
    private Assignable<Long> tierId;
    private Assignable<Long> nodeId;
    private Assignable<Long> applicationId;
    private Assignable<String> accountKey;
    /**
     * This wraps the same AgentType that the request's getAgentType returns.
     */
    private Assignable<AgentType> agentType;
    private Assignable<Boolean> crossAppResolutionEnabled;
    /**
     * controllerGuid, accountGuid, serverId, vendorId, controllerVersion and controllerProfile are
     * independent String wrappers; none is computed from another, so each must be set separately.
     */
    private Assignable<String> controllerGuid;
    private Assignable<String> accountGuid;
    private Assignable<String> serverId;
    private Assignable<String> vendorId;
    private Assignable<String> controllerVersion;
    private Assignable<String> controllerProfile;
    /**
     * initialAgentRegistrationAttempt and reregisterNodeTicket match the request's
     * isInitialAgentRegistrationAttempt and getReregisterNodeTicket by type; reregisterAppAgent
     * has no request accessor of its own.
     */
    private Assignable<Boolean> reregisterAppAgent;
    private Assignable<Boolean> initialAgentRegistrationAttempt;
    private Assignable<ReregisterNodeTicket> reregisterNodeTicket;

    public Assignable<MachinesIPPortConfig> getMachinesConfig() {
        return machinesConfig;
    }

    /**
     * This stores the given reference as it is, with no null check, so passing null puts the field
     * back in its unset state.
     */
    public void setMachinesConfig(Assignable<MachinesIPPortConfig> machinesConfig) {
        this.machinesConfig = machinesConfig;
    }

    public Assignable<Boolean> getInitializeAppAgent() {
        return initializeAppAgent;
    }

    public void setInitializeAppAgent(Assignable<Boolean> initializeAppAgent) {
        this.initializeAppAgent = initializeAppAgent;
    }

    public Assignable<Boolean> getSuccess() {
        return success;
    }

    public void setSuccess(Assignable<Boolean> success) {
        this.success = success;
    }

    public Assignable<String> getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(Assignable<String> statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Assignable<String> getAgentVersion() {
        return agentVersion;
    }

    public void setAgentVersion(Assignable<String> agentVersion) {
        this.agentVersion = agentVersion;
    }

    public Assignable<ExitCallInfo> getExitCallInfo() {
        return exitCallInfo;
    }

    public void setExitCallInfo(Assignable<ExitCallInfo> exitCallInfo) {
        this.exitCallInfo = exitCallInfo;
    }

    public Assignable<Boolean> getMachinesConfigShouldBeBinary() {
        return machinesConfigShouldBeBinary;
    }

    public void setMachinesConfigShouldBeBinary(Assignable<Boolean> machinesConfigShouldBeBinary) {
        this.machinesConfigShouldBeBinary = machinesConfigShouldBeBinary;
    }

    /**
     * This returns the wrapper, not the number, and reading what it holds is the caller's job;
     * null means the field was never set or was set to null.
     */
    public Assignable<Long> getMachineId() {
        return machineId;
    }

    public void setMachineId(Assignable<Long> machineId) {
        this.machineId = machineId;
    }

    public Assignable<Long> getTierId() {
        return tierId;
    }

    public void setTierId(Assignable<Long> tierId) {
        this.tierId = tierId;
    }

    public Assignable<Long> getNodeId() {
        return nodeId;
    }

    public void setNodeId(Assignable<Long> nodeId) {
        this.nodeId = nodeId;
    }

    public Assignable<Long> getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Assignable<Long> applicationId) {
        this.applicationId = applicationId;
    }

    public Assignable<String> getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(Assignable<String> accountKey) {
        this.accountKey = accountKey;
    }

    public Assignable<AgentType> getAgentType() {
        return agentType;
    }

    public void setAgentType(Assignable<AgentType> agentType) {
        this.agentType = agentType;
    }

    public Assignable<Boolean> getCrossAppResolutionEnabled() {
        return crossAppResolutionEnabled;
    }

    public void setCrossAppResolutionEnabled(Assignable<Boolean> crossAppResolutionEnabled) {
        this.crossAppResolutionEnabled = crossAppResolutionEnabled;
    }

    public Assignable<String> getControllerGuid() {
        return controllerGuid;
    }

    public void setControllerGuid(Assignable<String> controllerGuid) {
        this.controllerGuid = controllerGuid;
    }

    public Assignable<String> getAccountGuid() {
        return accountGuid;
    }

    public void setAccountGuid(Assignable<String> accountGuid) {
        this.accountGuid = accountGuid;
    }

    public Assignable<String> getServerId() {
        return serverId;
    }

    public void setServerId(Assignable<String> serverId) {
        this.serverId = serverId;
    }

    public Assignable<String> getVendorId() {
        return vendorId;
    }

    public void setVendorId(Assignable<String> vendorId) {
        this.vendorId = vendorId;
    }

    public Assignable<String> getControllerVersion() {
        return controllerVersion;
    }

    public void setControllerVersion(Assignable<String> controllerVersion) {
        this.controllerVersion = controllerVersion;
    }

    public Assignable<String> getControllerProfile() {
        return controllerProfile;
    }

    public void setControllerProfile(Assignable<String> controllerProfile) {
        this.controllerProfile = controllerProfile;
    }

    public Assignable<Boolean> getReregisterAppAgent() {
        return reregisterAppAgent;
    }

    public void setReregisterAppAgent(Assignable<Boolean> reregisterAppAgent) {
        this.reregisterAppAgent = reregisterAppAgent;
    }

    public Assignable<Boolean> getInitialAgentRegistrationAttempt() {
        return initialAgentRegistrationAttempt;
    }

    public void setInitialAgentRegistrationAttempt(Assignable<Boolean> initialAgentRegistrationAttempt) {
        this.initialAgentRegistrationAttempt = initialAgentRegistrationAttempt;
    }

    public Assignable<ReregisterNodeTicket> getReregisterNodeTicket() {
        return reregisterNodeTicket;
    }

    public void setReregisterNodeTicket(Assignable<ReregisterNodeTicket> reregisterNodeTicket) {
        this.reregisterNodeTicket = reregisterNodeTicket;
    }

    /**
     * Like every other accessor pair here, these only read and write their own field; nothing in
     * this class is derived from the other fields.
     */
    public Assignable<ResponsePiggyBackObject> getPiggyBackObject() {
        return piggyBackObject;
    }

    public void setPiggyBackObject(Assignable<ResponsePiggyBackObject> piggyBackObject) {
        this.piggyBackObject = piggyBackObject;
    }
}
