/*
 * Forwards a delete-metrics sync event to the metric query manager's before-delete hook for
 * DBServer entities. The event's details are passed on as a raw Set, with no check of element
 * types.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer.subscribers;

import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.google.common.eventbus.Subscribe;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.dbmon.synchronizer.SyncEvent;

import java.util.Set;

public final class MetricsSubscriber {
    private final IMetricQueryManagerInternal metricMgr;

    public MetricsSubscriber(IMetricQueryManagerInternal metricMgr) {
        this.metricMgr = metricMgr;
    }

    @Subscribe
    public void deleteMetrics(SyncEvent.DeleteMetrics event) throws ServerException {
        // A ServerException from the manager propagates out of this subscriber.
        metricMgr.onBeforeDelete(DBServer.class, (Set) event.getDetails());
    }
}
