/*
 * Carries what a machine agent reported at registration into the auto-registration util: the
 * application names, the tier and node names, the agent type and two flags. Instances are
 * read-only once constructed, since there are no setters.
 */
package com.appdynamics.modules.apm.registration.agent.model;

import com.fenvetra.ee.controller.api.constants.AgentType;
import java.util.Set;

public class AgentAutoRegistrationInfo {
    private String uniqueHostInformation;
    private String applicationComponentName;
    private String applicationComponentNodeName;
    /**
     * Either this flag or forceAgentRegistrationConfig lets the util add a node in the named tier
     * when the machine already has nodes elsewhere in that application.
     */
    private boolean moveNodeRequested;
    private boolean forceAgentRegistrationConfig;
    /**
     * Stored as the caller's reference, not copied, so later changes the caller makes to the set
     * show through the getter.
     */
    private Set<String> applicationNames;
    /**
     * May be null, in which case the registration util uses MACHINE_AGENT.
     */
    private AgentType agentType;

    /**
     * Leaves every reference null and both flags false, so the util treats such an info as naming
     * no application.
     */
    public AgentAutoRegistrationInfo() {
    }

    public AgentAutoRegistrationInfo(String uniqueHostInformation, String applicationComponentName, String applicationComponentNodeName, boolean moveNodeRequested, boolean forceAgentRegistrationConfig, Set<String> applicationNames, AgentType agentType) {
        this.uniqueHostInformation = uniqueHostInformation;
        this.applicationComponentName = applicationComponentName;
        this.applicationComponentNodeName = applicationComponentNodeName;
        this.moveNodeRequested = moveNodeRequested;
        this.forceAgentRegistrationConfig = forceAgentRegistrationConfig;
        this.applicationNames = applicationNames;
        this.agentType = agentType;
    }

    public String getUniqueHostInformation() {
        return uniqueHostInformation;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public String getApplicationComponentNodeName() {
        return applicationComponentNodeName;
    }

    public boolean isMoveNodeRequested() {
        return moveNodeRequested;
    }

    public boolean isForceAgentRegistrationConfig() {
        return forceAgentRegistrationConfig;
    }

    public Set<String> getApplicationNames() {
        return applicationNames;
    }

    public AgentType getAgentType() {
        return agentType;
    }
}
