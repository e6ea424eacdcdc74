/*
 * Identifies an information point by id and, where the sender has it, by name; both are fixed at
 * construction.
 */
package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * An information point was added or deleted; its name is null when not known.
 */
public class InfoPointMetricTreeEvent extends AEvent {

    private final long infoPointId;
    /**
     * May be null, so a reader wanting a name must handle its absence and go by the id.
     */
    private final String infoPointName;

    public InfoPointMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, long infoPointId, String infoPointName) {
        super(type, accountId, applicationId);
        this.infoPointId = infoPointId;
        this.infoPointName = infoPointName;
    }

    public long getInfoPointId() {
        return infoPointId;
    }

    public String getInfoPointName() {
        return infoPointName;
    }
}
