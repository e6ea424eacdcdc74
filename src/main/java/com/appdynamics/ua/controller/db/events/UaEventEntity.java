/*
 * Plain holder for one stored agent event. It carries the account, the reporting agent's numeric
 * id, a time value, a type, a code, and message and details text, with getters and setters only.
 */
package com.appdynamics.ua.controller.db.events;

/**
 * A stored event reported by a universal agent.
 */
public class UaEventEntity {

    private long id;
    private long accountId;
    /**
     * The agent is referenced only by id; UaEventTuple pairs this entity with the agent's name
     * when that is needed.
     */
    private long agentId;
    /**
     * Kept as a raw number here; UaEventDto carries the time as formatted text instead.
     */
    private long timestamp;
    private String type;
    private String code;
    private String message;
    private String details;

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

    public long getAgentId() {
        return agentId;
    }

    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }
}
