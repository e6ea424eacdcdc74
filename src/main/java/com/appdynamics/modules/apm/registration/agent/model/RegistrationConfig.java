/*
 * Holds four feature switches for registration, set once through the four-argument constructor and
 * read through getters; with no setters, values cannot change after construction.
 */
package com.appdynamics.modules.apm.registration.agent.model;

public class RegistrationConfig {
    private boolean newAgentBackendResolutionEnabled;
    private boolean crossAppCorrelationEnabled;
    private boolean unregisteredNodesSupportEnabled;
    private boolean multipleAppsPerMachineEnabled;

    /**
     * Leaves all four switches false.
     */
    public RegistrationConfig() {
    }

    /**
     * Arguments follow the field order: backend resolution, cross-app correlation, unregistered
     * nodes, multiple apps per machine; swapping two booleans at a call site still compiles.
     */
    public RegistrationConfig(boolean newAgentBackendResolutionEnabled, boolean crossAppCorrelationEnabled, boolean unregisteredNodesSupportEnabled, boolean multipleAppsPerMachineEnabled) {
        this.newAgentBackendResolutionEnabled = newAgentBackendResolutionEnabled;
        this.crossAppCorrelationEnabled = crossAppCorrelationEnabled;
        this.unregisteredNodesSupportEnabled = unregisteredNodesSupportEnabled;
        this.multipleAppsPerMachineEnabled = multipleAppsPerMachineEnabled;
    }

    public boolean isNewAgentBackendResolutionEnabled() {
        return newAgentBackendResolutionEnabled;
    }

    public boolean isCrossAppCorrelationEnabled() {
        return crossAppCorrelationEnabled;
    }

    public boolean isUnregisteredNodesSupportEnabled() {
        return unregisteredNodesSupportEnabled;
    }

    public boolean isMultipleAppsPerMachineEnabled() {
        return multipleAppsPerMachineEnabled;
    }
}
