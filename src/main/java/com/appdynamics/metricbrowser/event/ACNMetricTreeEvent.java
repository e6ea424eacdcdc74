/*
 * Names the affected node, and the tier it is filed under, by id next to the base event's type,
 * account and application; both fields are final and set only by the constructor.
 */
package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * A node (application component node) of a tier was added, renamed or deleted.
 */
public class ACNMetricTreeEvent extends AEvent {

    private final long componentId;
    private final long nodeId;

    /**
     * Both ids are taken as given; nothing here checks that the node belongs to the tier.
     */
    public ACNMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, long componentId, long nodeId) {
        super(type, accountId, applicationId);
        this.componentId = componentId;
        this.nodeId = nodeId;
    }

    public long getComponentId() {
        return componentId;
    }

    public long getNodeId() {
        return nodeId;
    }
}
