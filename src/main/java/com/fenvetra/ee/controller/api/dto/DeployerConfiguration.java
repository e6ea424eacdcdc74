/*
 * Persistent deployer configuration for one account and agent type, with a name, a
 * regex-assignment string and an optional timestamp.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;

public class DeployerConfiguration extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Primitive long, so an account that was never set reads as 0.
     */
    private long accountId;
    private AgentType agentType;
    private String name;
    private String regexAssigment;
    /**
     * Boxed Long, unlike accountId, so it can be null when no timestamp was given; unboxing it
     * straight into a long would then throw NullPointerException.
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

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getRegexAssigment()
    {
        return regexAssigment;
    }

    public void setRegexAssigment(String regexAssigment)
    {
        this.regexAssigment = regexAssigment;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }
}
