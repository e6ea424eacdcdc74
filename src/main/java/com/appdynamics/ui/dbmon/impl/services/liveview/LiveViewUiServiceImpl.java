/*
 * Answers the live view pages for a single database server or for a collector and its servers. The
 * private servers method resolves the id in either mode and throws for an unknown one.
 * getLiveViewMetricData then asks the dashboard manager for the metrics of the first server it
 * returns, and getDBLiveViewData describes the database and indexes its servers by name.
 */
package com.appdynamics.ui.dbmon.impl.services.liveview;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.ui.api.dbmon.dto.DBLiveViewData;
import com.appdynamics.ui.api.dbmon.services.liveView.LiveViewUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.dto.dbmon.DBLiveViewMetricData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The live view of a database server, or of a collector (a cluster) through its first server: the
 * latest hardware metrics from the database dashboard manager, and the servers with their names.
 */
public class LiveViewUiServiceImpl implements LiveViewUiService {

    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public LiveViewUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    @Override
    public DBLiveViewMetricData getLiveViewMetricData(long dbServerId, boolean isCluster, String timeRange,
                                                      int maxDataPointsPerMetric) throws ServerException {
        // Checked before any lookup, so a missing time range is reported even for an unknown id.
        if (timeRange == null || timeRange.isEmpty()) {
            throw new ServerException("No time range given");
        }
        List<DBServer> servers = servers(dbServerId, isCluster);
        // Only a collector without servers reaches this, since servers already throws for an
        // unknown server or collector.
        if (servers.isEmpty()) {
            throw new ServerException("No database server found for " + (isCluster ? "collector " : "server ") + dbServerId);
        }
        // For a collector only the first server of the store's collection is asked, so the result
        // depends on the order getByConfig gives.
        return serviceLocator.getDBDashboardManager().getDBLiveViewMetricData(servers.get(0).getId(),
                TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timeRange), maxDataPointsPerMetric);
    }

    /**
     * The database (the server, or the collector with its servers) with its type, its (first)
     * node and its servers by name.
     */
    @Override
    public DBLiveViewData getDBLiveViewData(long dbServerId, boolean isCluster) throws ServerException {
        DBLiveViewData data = new DBLiveViewData();
        List<DBServer> servers = servers(dbServerId, isCluster);
        if (isCluster) {
            // servers has already rejected an id with no collector configuration; the name and
            // type here come from the collector, not from its servers.
            DBMonitorConfig config = serviceLocator.getDBMonService().dbMonitorConfigStore().getById(dbServerId);
            data.setDbName(config.getName());
            data.setDbType(DBMonServiceUtil.dbMonToController(config.getType()));
        } else if (!servers.isEmpty()) {
            data.setDbName(servers.get(0).getName());
            data.setDbType(DBMonServiceUtil.dbMonToController(servers.get(0).getType()));
        }
        HashMap<String, DBServer> byName = new HashMap<>();
        List<String> names = new ArrayList<>();
        // The names keep every server, duplicates included, while the map keeps only the last
        // server of a repeated name.
        for (DBServer server : servers) {
            names.add(server.getName());
            byName.put(server.getName(), server);
        }
        // The node is that of the first server; a collector without servers leaves it unset and
        // gets empty names and map.
        if (!servers.isEmpty()) {
            data.setNodeId(servers.get(0).getNodeId());
        }
        data.setDbServerNames(names.toArray(new String[names.size()]));
        data.setServerNameToDBServerMap(byName);
        return data;
    }

    /**
     * The server, or the servers of the collector; an unknown id is an error.
     */
    private List<DBServer> servers(long id, boolean isCluster) throws ServerException {
        // A collector whose server collection is null gives an empty list, not an error; only a
        // missing configuration or server throws.
        List<DBServer> servers = new ArrayList<>();
        if (isCluster) {
            if (serviceLocator.getDBMonService().dbMonitorConfigStore().getById(id) == null) {
                throw new ServerException("No database collector with id " + id);
            }
            Collection<DBServer> configServers = serviceLocator.getDBMonService().dbServerStore().getByConfig(id);
            if (configServers != null) {
                servers.addAll(configServers);
            }
        } else {
            DBServer server = serviceLocator.getDBMonService().dbServerStore().getById(id);
            if (server == null) {
                throw new ServerException("No database server with id " + id);
            }
            servers.add(server);
        }
        return servers;
    }
}
