/*
 * Identifies a custom exit point definition by its numeric exit point type and its definition id,
 * both final and read through getters.
 */
package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * A custom exit point definition was renamed or deleted.
 */
public class CustomExitPointDefMetricTreeEvent extends AEvent {

    /**
     * An int code as given by the sender; nothing here maps it to a named type.
     */
    private final int exitPointType;
    private final long definitionId;

    public CustomExitPointDefMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, int exitPointType, long definitionId) {
        super(type, accountId, applicationId);
        this.exitPointType = exitPointType;
        this.definitionId = definitionId;
    }

    public int getExitPointType() {
        return exitPointType;
    }

    public long getDefinitionId() {
        return definitionId;
    }
}
