package com.appdynamics.modules.apm.registration.agent.model;

import com.fenvetra.ee.controller.api.constants.AgentType;
import java.util.Set;

public class AgentAutoRegistrationInfo {
    private String uniqueHostInformation;
    private String string;
    private String string2;
    private boolean arg;
    private boolean arg4;
    private Set<String> set;
    private AgentType agentType;

    public AgentAutoRegistrationInfo() {
    }

    public AgentAutoRegistrationInfo(String uniqueHostInformation, String string, String string2, boolean arg, boolean arg4, Set<String> set, AgentType agentType) {
        this.uniqueHostInformation = uniqueHostInformation;
        this.string = string;
        this.string2 = string2;
        this.arg = arg;
        this.arg4 = arg4;
        this.set = set;
        this.agentType = agentType;
    }

    public String getUniqueHostInformation() {
        return uniqueHostInformation;
    }

    public String getString() {
        return string;
    }

    public String getString2() {
        return string2;
    }

    public boolean isArg() {
        return arg;
    }

    public boolean isArg4() {
        return arg4;
    }

    public Set<String> getSet() {
        return set;
    }

    public AgentType getAgentType() {
        return agentType;
    }
}
