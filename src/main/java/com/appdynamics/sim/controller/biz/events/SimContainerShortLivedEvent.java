package com.appdynamics.sim.controller.biz.events;

import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.ShortLivedMetricEvent;

import java.util.Set;

/**
 * A container of server infrastructure monitoring has gone away: its metrics in the application
 * are short lived and are handed to the short lived metric purger.
 */
public class SimContainerShortLivedEvent extends ShortLivedMetricEvent {

    private final String containerId;

    public SimContainerShortLivedEvent(long accountId, long applicationId, String containerId, Set<Long> metricIds) {
        super(ApplicationMetricTreeEventType.DELETE, accountId, applicationId, metricIds);
        this.containerId = containerId;
    }

    public String getContainerId() {
        return containerId;
    }

    @Override
    public String toString() {
        return super.toString() + ", container id: " + containerId;
    }
}
