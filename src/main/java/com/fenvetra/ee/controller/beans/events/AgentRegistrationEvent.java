/*
 * An ADD event that carries only the id of the node an agent registered for; its account id is -1,
 * its application id is 0, and it is handled asynchronously.
 */
package com.fenvetra.ee.controller.beans.events;

/**
 * Fired when an agent registers for a node.
 */
public class AgentRegistrationEvent extends AEvent {

    private final long applicationComponentNodeId;

    public AgentRegistrationEvent(long applicationComponentNodeId) {
        super(ApplicationMetricTreeEventType.ADD, -1L, 0L);
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }

    @Override
    public String toString() {
        return super.toString() + ", node id: " + applicationComponentNodeId;
    }
}
