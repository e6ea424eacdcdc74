/*
 * Identifies a tier by id and optionally lists node ids. The shorter constructor delegates with an
 * empty list, so an event built through it never has a null node list.
 */
package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

import java.util.Collections;
import java.util.List;

/**
 * A tier (application component) was added, renamed or deleted; a deletion lists the tier's
 * nodes.
 */
public class ApplicationComponentMetricTreeEvent extends AEvent {

    private final long componentId;
    private final List<Long> nodeIds;

    public ApplicationComponentMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, long componentId, List<Long> nodeIds) {
        super(type, accountId, applicationId);
        this.componentId = componentId;
        // Kept as passed; a null given to the longer constructor stays null.
        this.nodeIds = nodeIds;
    }

    public long getComponentId() {
        return componentId;
    }

    public List<Long> getNodeIds() {
        return nodeIds;
    }

    public ApplicationComponentMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId,
                                               long componentId) {
        // Collections.emptyList is immutable, so a handler cannot add node ids to an event built
        // this way.
        this(type, accountId, applicationId, componentId, Collections.<Long>emptyList());
    }
}
