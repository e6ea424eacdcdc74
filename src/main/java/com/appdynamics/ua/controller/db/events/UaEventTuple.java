package com.appdynamics.ua.controller.db.events;

/**
 * An agent event together with the name of the agent that reported it.
 */
public class UaEventTuple {

    private final UaEventEntity uaEventEntity;
    private final String agentName;

    public UaEventTuple(UaEventEntity uaEventEntity, String agentName) {
        this.uaEventEntity = uaEventEntity;
        this.agentName = agentName;
    }

    public UaEventEntity getUaEventEntity() {
        return uaEventEntity;
    }

    public String getAgentName() {
        return agentName;
    }
}
