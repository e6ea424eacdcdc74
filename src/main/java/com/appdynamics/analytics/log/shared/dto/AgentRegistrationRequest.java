/*
 * Serializable holder for an agent's identity, host, tags, health, version numbers, runtime and
 * install directory. The class exposes getters only and declares no setter or constructor that
 * assigns the fields.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.agent.sync.AgentHealth;
import java.io.Serializable;
import java.util.Map;

public class AgentRegistrationRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private String hostName;
    private Map<String, String> agentTags;
    private AgentHealth agentHealth;
    /**
     * The version parts are primitive ints, so any left unset read as 0 rather than null.
     */
    private int majorVersion;
    private int minorVersion;
    private int pointRelease;
    private int agentPointRelease;
    private String agentRuntime;
    private String installDir;

    public String getName() {
        return name;
    }

    public String getHostName() {
        return hostName;
    }

    public Map<String, String> getAgentTags() {
        return agentTags;
    }

    public AgentHealth getAgentHealth() {
        return agentHealth;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public int getPointRelease() {
        return pointRelease;
    }

    public int getAgentPointRelease() {
        return agentPointRelease;
    }

    public String getAgentRuntime() {
        return agentRuntime;
    }

    public String getInstallDir() {
        return installDir;
    }
}
