package com.appdynamics.controller.arc.rest;

import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;

public class AgentRegistrationAndConfigurationResponse {
    private Assignable<MachinesIPPortConfig> machinesConfig;
    private Assignable<Boolean> initializeAppAgent;
    private Assignable<Boolean> success;
    private Assignable<String> statusMessage;

    public Assignable<MachinesIPPortConfig> getMachinesConfig() {
        return machinesConfig;
    }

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
}
