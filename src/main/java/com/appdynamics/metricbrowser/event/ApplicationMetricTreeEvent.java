/*
 * Fixes two preload flags at construction for a whole application. The sub-type and synchronous
 * handling stay mutable, so a sender can adjust them after building the event and before
 * dispatching it.
 */
package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * An application was added, updated or deleted. An add can ask handlers to preload the
 * application's node and metric entities, and can be limited to the entity cache or to the metric
 * browser.
 */
public class ApplicationMetricTreeEvent extends AEvent {

    /**
     * The consumer an add is meant for; the event's value stays OTHER until setSubType changes it.
     */
    public enum ApplicationMetricTreeEventSubType {
        OTHER,
        ENTITY_CACHE_LOAD_ONLY,
        METRIC_BROWSER_LOAD_ONLY
    }

    /**
     * Both preload flags are false when the three-argument constructor is used.
     */
    private final boolean doPreLoadMetricEntities;
    private final boolean doPreLoadNodeEntities;
    private ApplicationMetricTreeEventSubType subType = ApplicationMetricTreeEventSubType.OTHER;
    /**
     * Starts false; handleSynchronously reports it.
     */
    private boolean handleSynchronously;

    public ApplicationMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId) {
        this(type, accountId, applicationId, false, false);
    }

    public ApplicationMetricTreeEvent(ApplicationMetricTreeEventType type, long accountId, long applicationId,
                                      boolean doPreLoadMetricEntities, boolean doPreLoadNodeEntities) {
        super(type, accountId, applicationId);
        this.doPreLoadMetricEntities = doPreLoadMetricEntities;
        this.doPreLoadNodeEntities = doPreLoadNodeEntities;
    }

    public boolean getDoPreLoadMetricEntities() {
        return doPreLoadMetricEntities;
    }

    public boolean getDoPreLoadNodeEntities() {
        return doPreLoadNodeEntities;
    }

    public ApplicationMetricTreeEventSubType getSubType() {
        return subType;
    }

    public void setSubType(ApplicationMetricTreeEventSubType subType) {
        this.subType = subType;
    }

    public void setHandleSynchronously(boolean handleSynchronously) {
        this.handleSynchronously = handleSynchronously;
    }

    /**
     * Overrides the base event's method so the answer follows setHandleSynchronously instead of
     * the inherited default.
     */
    @Override
    public boolean handleSynchronously() {
        return handleSynchronously;
    }
}
