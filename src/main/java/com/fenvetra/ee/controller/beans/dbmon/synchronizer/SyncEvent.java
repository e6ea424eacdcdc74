/*
 * Typed messages that describe the changes a DB monitoring synchronizer must apply. Each nested
 * subclass fixes the payload type: server collections for metric-tree add, update and delete, id
 * sets for metric deletion, a single node id for node and tier removal, and a config paired with
 * its server for node and tier update. The snapshot classes create these events and return them in
 * ordered lists.
 */
package com.fenvetra.ee.controller.beans.dbmon.synchronizer;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class SyncEvent<T> {

    public static final class DBMonMetricTree extends SyncEvent<Collection<DBServer>> {
        private final long appId;
        private final ApplicationMetricTreeEventType type;

        public DBMonMetricTree(long appId, ApplicationMetricTreeEventType type,
                Collection<DBServer> details) {
            super(details);
            this.appId = appId;
            this.type = type;
        }

        public long getAppId() {
            return appId;
        }

        public ApplicationMetricTreeEventType getType() {
            return type;
        }
    }

    public static final class DeleteMetrics extends SyncEvent<Set<Long>> {
        public DeleteMetrics(Set<Long> details) {
            super(details);
        }
    }

    /**
     * The payload is a node id, not a DB server id; the snapshot classes pass node ids here.
     */
    public static final class DeleteNodeThenTierIfNecessary extends SyncEvent<Long> {
        public DeleteNodeThenTierIfNecessary(long details) {
            super(details);
        }
    }

    public static final class UpdateNodeThenTier extends SyncEvent<Map.Entry<DBMonitorConfig, DBServer>> {
        public UpdateNodeThenTier(Map.Entry<DBMonitorConfig, DBServer> details) {
            super(details);
        }
    }

    /**
     * Set once in the constructor and exposed unchanged; a subclass only constrains its type.
     */
    private final T details;

    protected SyncEvent(T details) {
        this.details = details;
    }

    public T getDetails() {
        return details;
    }
}
