/*
 * Holds the application, tier and node names an agent registers under, with its agent type and a
 * force-config flag, all fixed at construction. isFullAgentRegistrationInfoSpecified tells whether
 * enough names are present for a given agent type, and equals and hashCode use all five fields, so
 * instances work as map keys or set members.
 */
package com.appdynamics.modules.apm.registration.agent.model;

import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.Objects;

/**
 * The application, tier and node names an agent registers under.
 */
public class AgentRegistrationInfo {

    private final String applicationName;
    private final String tierName;
    private final String nodeName;
    private final boolean forceAgentRegistrationConfig;
    private final AgentType agentType;

    public AgentRegistrationInfo(String applicationName, String tierName, String nodeName,
                                 boolean forceAgentRegistrationConfig, AgentType agentType) {
        this.applicationName = applicationName;
        this.tierName = tierName;
        this.nodeName = nodeName;
        this.forceAgentRegistrationConfig = forceAgentRegistrationConfig;
        this.agentType = agentType;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getTierName() {
        return tierName;
    }

    public String getNodeName() {
        return nodeName;
    }

    public boolean isForceAgentRegistrationConfig() {
        return forceAgentRegistrationConfig;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    /**
     * App agents need an application, a tier and a node name; machine agents an application and a
     * tier name. Any other agent type throws.
     */
    public boolean isFullAgentRegistrationInfoSpecified(AgentType type) {
        // A null type returns false here, since switching on a null enum would throw
        // NullPointerException.
        if (type == null) {
            return false;
        }
        // The type checked is the argument, not the stored agentType field; the two may differ.
        switch (type) {
            case APP_AGENT:
            case PHP_APP_AGENT:
            case NODEJS_APP_AGENT:
            case PYTHON_APP_AGENT:
            case RUBY_APP_AGENT:
            case DB_AGENT:
            case DB_COLLECTOR:
                // Only null counts as missing; an empty string passes. Example: APP_AGENT with
                // names "shop", "web" and a null node returns false.
                return applicationName != null && tierName != null && nodeName != null;
            case MACHINE_AGENT:
            case DOT_NET_MACHINE_AGENT:
            case PHP_MACHINE_AGENT:
            case NODEJS_MACHINE_AGENT:
                // Machine agent types need no node name: MACHINE_AGENT with "shop", "hosts" and a
                // null node returns true.
                return applicationName != null && tierName != null;
            default:
                // Types outside the two lists throw instead of returning false, so callers must
                // pass a listed type or null.
                throw new IllegalStateException("Agent type " + type + " not supported");
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AgentRegistrationInfo)) {
            return false;
        }
        AgentRegistrationInfo other = (AgentRegistrationInfo) obj;
        // Enum fields compare with ==; two infos with the same names but different force flags are
        // unequal.
        return forceAgentRegistrationConfig == other.forceAgentRegistrationConfig
                && Objects.equals(applicationName, other.applicationName)
                && Objects.equals(tierName, other.tierName)
                && Objects.equals(nodeName, other.nodeName)
                && agentType == other.agentType;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, so equal instances always hash alike.
        return Objects.hash(applicationName, tierName, nodeName, forceAgentRegistrationConfig, agentType);
    }

    @Override
    public String toString() {
        return "AgentRegistrationInfo{applicationName=" + applicationName + ", tierName=" + tierName
                + ", nodeName=" + nodeName + ", forceAgentRegistrationConfig=" + forceAgentRegistrationConfig
                + ", agentType=" + agentType + "}";
    }
}
