/*
 * Turns one database-monitoring metric-tree sync event into one metric-tree event per DB server
 * and queues each event on the event-processor bus. The Guava event bus calls process, and every
 * queued event carries the sync event's type and application id.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer.subscribers;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.metricbrowser.event.DBServerMetricTreeEvent;
import com.google.common.eventbus.Subscribe;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.SyncEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;

import java.util.Collection;

public final class MetricTreeSubscriber {
    private final IEventProcessorBus eventProcessor;

    public MetricTreeSubscriber(IEventProcessorBus eventProcessor) {
        this.eventProcessor = eventProcessor;
    }

    @Subscribe
    public void process(SyncEvent.DBMonMetricTree event) {
        ApplicationMetricTreeEventType type = event.getType();
        long appId = event.getAppId();

        // The details collection goes through an unchecked cast, so an element that is not a
        // DBServer fails with ClassCastException partway through the loop, after the earlier
        // servers were already queued.
        for (DBServer dbServer : (Collection<DBServer>) (Collection) event.getDetails()) {
            // The role is mapped by enum name, so a role name that DBServerRole lacks throws
            // IllegalArgumentException.
            eventProcessor.enqueueEvent(new DBServerMetricTreeEvent(type, appId, dbServer.getConfigId(),
                    DBServerRole.valueOf(dbServer.getRole().toString()), dbServer.getId()));
        }
    }
}
