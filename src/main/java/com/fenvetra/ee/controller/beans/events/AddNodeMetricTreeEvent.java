package com.fenvetra.ee.controller.beans.events;

import java.io.Serializable;

/**
 * The ids of a node that a registration added, so the caller can publish the metric tree event for
 * it once the registration is done.
 */
public class AddNodeMetricTreeEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long accountId;
    private final long applicationId;
    private final long componentId;
    private final long nodeId;

    public AddNodeMetricTreeEvent(long accountId, long applicationId, long componentId, long nodeId) {
        this.accountId = accountId;
        this.applicationId = applicationId;
        this.componentId = componentId;
        this.nodeId = nodeId;
    }

    public long getAccountId() {
        return accountId;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public long getComponentId() {
        return componentId;
    }

    public long getNodeId() {
        return nodeId;
    }

    @Override
    public String toString() {
        return "AddNodeMetricTreeEvent[account " + accountId + ", application " + applicationId + ", component "
                + componentId + ", node " + nodeId + "]";
    }
}
