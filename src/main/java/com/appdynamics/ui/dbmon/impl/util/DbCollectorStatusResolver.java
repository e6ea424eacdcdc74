package com.appdynamics.ui.dbmon.impl.util;

import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.dto.dbmon.DBCollectorStatus;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBStatusInfo;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The status of database collectors (monitoring configurations).
 */
public class DbCollectorStatusResolver {

    private final DbMonUiServiceLocator serviceLocator;

    public DbCollectorStatusResolver(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    /**
     * Sets the config id and the collector status, and the node id of the first server when none
     * is set yet. A disabled collector is disabled; an enabled one collects data when any of its
     * database servers is available, is in error when none is, and is unknown before it found a
     * server.
     */
    public void fillStatus(DBStatusInfo status, DBMonitorConfig config) throws ServerException {
        status.setConfigId(config.getId());
        if (!config.isEnabled()) {
            status.setCollectorStatus(DBCollectorStatus.DISABLED);
            return;
        }
        Collection<DBServer> servers = serviceLocator.getDBMonService().dbServerStore().getByConfig(config.getId());
        if (servers == null || servers.isEmpty()) {
            status.setCollectorStatus(DBCollectorStatus.UNKNOWN);
            return;
        }
        Set<Long> serverIds = new HashSet<Long>();
        for (DBServer server : servers) {
            serverIds.add(server.getId());
            if (status.getNodeId() == 0) {
                status.setNodeId(server.getNodeId());
            }
        }
        Map<Long, Boolean> availability = serviceLocator.getDBDashboardManager().getAvailabilityMetricByNode(serverIds);
        if (availability == null || availability.isEmpty()) {
            status.setCollectorStatus(DBCollectorStatus.UNKNOWN);
        } else if (availability.containsValue(Boolean.TRUE)) {
            status.setCollectorStatus(DBCollectorStatus.COLLECTING_DATA);
        } else {
            status.setCollectorStatus(DBCollectorStatus.ERROR);
        }
    }
}
