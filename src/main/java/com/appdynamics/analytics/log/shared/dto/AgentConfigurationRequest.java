/*
 * Serializable holder for an agent's string tags and an AgentHealth value; no constructor or
 * setter in the class assigns them.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.agent.sync.AgentHealth;
import java.io.Serializable;
import java.util.Map;

public class AgentConfigurationRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, String> agentTags;
    private AgentHealth agentHealth;

    public Map<String, String> getAgentTags() {
        return agentTags;
    }

    public AgentHealth getAgentHealth() {
        return agentHealth;
    }
}
