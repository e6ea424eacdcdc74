/*
 * Lists metric ids of one application. The constructor is private, so events come only from the
 * two factories, which fix the type to ADD for created metrics and UPDATE for changed ones.
 */
package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

import java.util.Collections;
import java.util.Set;

/**
 * Metrics of an application were created (type ADD) or changed (type UPDATE).
 */
public class MetricTreeEvent extends AEvent {

    private final Set<Long> metricIds;

    private MetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId, Set<Long> metricIds) {
        super(type, accountId, applicationId);
        // Wraps the caller's set in a read-only view: handlers cannot change it, but later changes
        // the caller makes to its own set still show through, and a null set throws
        // NullPointerException here.
        this.metricIds = Collections.unmodifiableSet(metricIds);
    }

    public static MetricTreeEvent metricsCreatedEvent(long accountId, long applicationId, Set<Long> metricIds) {
        return new MetricTreeEvent(ApplicationMetricTreeEventType.ADD, accountId, applicationId, metricIds);
    }

    public static MetricTreeEvent metricsUpdatedEvent(long accountId, long applicationId, Set<Long> metricIds) {
        return new MetricTreeEvent(ApplicationMetricTreeEventType.UPDATE, accountId, applicationId, metricIds);
    }

    public Set<Long> getMetricIds() {
        return metricIds;
    }
}
