/*
 * Names a backend by a final id and adds a mutable flag. A sender may set the flag after
 * construction to mark that the event came from fixing metrics of resolved backend calls.
 */
package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * A backend (unresolved backend call) was added, renamed or resolved.
 */
public class BackendCallMetricTreeEvent extends AEvent {

    private final long backendId;
    /**
     * Starts false; only setFromFixMetricsForResolvedBackendCalls changes it.
     */
    private boolean fromFixMetricsForResolvedBackendCalls;

    public BackendCallMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, long backendId) {
        super(type, accountId, applicationId);
        this.backendId = backendId;
    }

    public long getBackendId() {
        return backendId;
    }

    public boolean isFromFixMetricsForResolvedBackendCalls() {
        return fromFixMetricsForResolvedBackendCalls;
    }

    public void setFromFixMetricsForResolvedBackendCalls(boolean fromFixMetricsForResolvedBackendCalls) {
        this.fromFixMetricsForResolvedBackendCalls = fromFixMetricsForResolvedBackendCalls;
    }
}
