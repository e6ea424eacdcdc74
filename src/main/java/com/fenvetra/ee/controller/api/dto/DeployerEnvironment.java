/*
 * Persistent record of a deployer environment within an account. It holds the agent type, the id
 * of the configuration assigned to it and whether that assignment was manual, the Java processes
 * it reports, its last heartbeat time, a name and an optional timestamp. The fields are plain
 * storage, changed only through their setters.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;

public class DeployerEnvironment extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private long accountId;
    private AgentType agentType;
    /**
     * Primitive long, so an environment with no assigned configuration id reads as 0.
     */
    private long assignedConfigurationId;
    /**
     * Each element describes one Java process by name and arguments; the array is kept and
     * returned by reference.
     */
    private DeployerJavaEnvironment[] javaEnvironments;
    private long lastHeartbeatTimestamp;
    private boolean manualAssignment;
    private String name;
    /**
     * Nullable Long, whereas lastHeartbeatTimestamp is a primitive long that reads 0 when unset.
     */
    private Long timestamp;

    public long getAccountId()
    {
        return accountId;
    }

    public void setAccountId(long accountId)
    {
        this.accountId = accountId;
    }

    public AgentType getAgentType()
    {
        return agentType;
    }

    public void setAgentType(AgentType agentType)
    {
        this.agentType = agentType;
    }

    public long getAssignedConfigurationId()
    {
        return assignedConfigurationId;
    }

    public void setAssignedConfigurationId(long assignedConfigurationId)
    {
        this.assignedConfigurationId = assignedConfigurationId;
    }

    public DeployerJavaEnvironment[] getJavaEnvironments()
    {
        return javaEnvironments;
    }

    public void setJavaEnvironments(DeployerJavaEnvironment[] javaEnvironments)
    {
        this.javaEnvironments = javaEnvironments;
    }

    public long getLastHeartbeatTimestamp()
    {
        return lastHeartbeatTimestamp;
    }

    public void setLastHeartbeatTimestamp(long lastHeartbeatTimestamp)
    {
        this.lastHeartbeatTimestamp = lastHeartbeatTimestamp;
    }

    public boolean isManualAssignment()
    {
        return manualAssignment;
    }

    public void setManualAssignment(boolean manualAssignment)
    {
        this.manualAssignment = manualAssignment;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
