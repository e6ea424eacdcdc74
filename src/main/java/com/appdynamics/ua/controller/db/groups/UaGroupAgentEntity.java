/*
 * Plain holder for one membership row linking an agent id to a group id within an account, as read
 * by UaGroupAgentDao; getters and setters only.
 */
package com.appdynamics.ua.controller.db.groups;

/**
 * Membership of a universal agent in a group.
 */
public class UaGroupAgentEntity {

    private long id;
    private long accountId;
    private long groupId;
    /**
     * The agent's numeric id, not its name.
     */
    private long agentId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }
}
