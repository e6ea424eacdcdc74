/*
 * Composite key that pairs an agent with a time stamp. Equality and the hash code compare the
 * agent by its id rather than by object identity, so two keys built from separately loaded agent
 * objects with the same id and time stamp match.
 */
package com.fenvetra.ee.controller.entity;

import java.io.Serializable;
import java.util.Objects;

/**
 * A key class for cross referencing {@link AAgentListHistoryComponent} and {@link AAgentMapHistoryComponent} elements
 * with their associated Agent and time stamp.
 */
public class AgentHistoryId implements Serializable {

    private AgentEntity agent;
    private long timestamp;
    
    public AgentHistoryId() {
    }
    
    public AgentHistoryId(AgentEntity agent, long timestamp) {
        this.agent = agent;
        this.timestamp = timestamp;
    }
    
    public AgentEntity getAgent() {
        return agent;
    }
    
    public void setAgent(AgentEntity agent) {
        this.agent = agent;
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof AgentHistoryId)) {
            return false;
        }
        
        AgentHistoryId that = (AgentHistoryId) other;
        // Agents match when they are the same reference (including both null) or both non-null
        // with equal ids; one null and one non-null never match. Example: two distinct agent
        // objects with id 7, both at timestamp 1000, give equal keys.
        return (this.agent == that.agent || this.agent != null && that.agent != null && Objects.equals(this.agent.getId(), that.agent.getId())) &&
                this.timestamp == that.timestamp;
    }
    
    @Override
    public int hashCode() {
        // Hashes the agent id, not the agent object, so equal keys get equal hashes; a null agent
        // hashes as a null id.
        return Objects.hash(agent == null ? null : agent.getId(), timestamp);
    }
}
