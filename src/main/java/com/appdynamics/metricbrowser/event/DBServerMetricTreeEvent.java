package com.appdynamics.metricbrowser.event;

import com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole;
import com.fenvetra.ee.controller.beans.events.AEvent;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;

/**
 * A monitored database server was added, renamed or removed. The account is not known to the
 * sender, so the account id is -1.
 */
public class DBServerMetricTreeEvent extends AEvent {

    private final long configId;
    private final DBServerRole role;
    private final long dbServerId;

    public DBServerMetricTreeEvent(ApplicationMetricTreeEventType type, long applicationId, long configId, DBServerRole role,
                                   long dbServerId) {
        super(type, -1L, applicationId);
        this.configId = configId;
        this.role = role;
        this.dbServerId = dbServerId;
    }

    public long getConfigId() {
        return configId;
    }

    public DBServerRole getRole() {
        return role;
    }

    public long getDbServerId() {
        return dbServerId;
    }
}
