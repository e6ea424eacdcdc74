/*
 * Serves the dashboard of a database server or of a collector's servers. The KPI and hardware
 * graph calls go straight to the dashboard manager from the service locator, with the time range
 * name converted by the inherited getTimeRangeFromUrlParam. The wait state calls build their
 * result here: setServerType fills in the server type from the collector configuration, and
 * addWaitStates asks the dashboard manager for live view data per server and adds each wait
 * state's time into one shared map. An unknown server, or a collector with no servers, gives data
 * with an empty wait state map rather than an error.
 */
package com.appdynamics.ui.dbmon.impl.services.dashboard;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.ui.api.dbmon.services.dashboard.DBServerDashboardUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.appdynamics.ui.dbmon.impl.util.DatabaseHealthFetcher;
import com.appdynamics.ui.dbmon.impl.util.DbMonPermissionChecker;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardWaitStateData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBLiveViewMetricData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.ui.dbmon.IDBDashboardManager;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.google.inject.Inject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The dashboard of one database server, or of all servers of one collector configuration (a
 * cluster): KPI and hardware graphs through the database dashboard manager, and the time spent
 * in each wait state from the live view data of the servers.
 */
public class DBServerDashboardUiServiceImpl extends AUiService implements DBServerDashboardUiService {

    private final DatabaseHealthFetcher databaseHealthFetcher;
    /**
     * Source of the server store, the collector configuration store and the dashboard manager;
     * each call looks them up through it again rather than keeping them.
     */
    private final DbMonUiServiceLocator serviceLocator;
    private final DbMonPermissionChecker permissionChecker;

    @Inject
    public DBServerDashboardUiServiceImpl(DatabaseHealthFetcher databaseHealthFetcher, DbMonUiServiceLocator serviceLocator,
                                          DbMonPermissionChecker permissionChecker) {
        this.databaseHealthFetcher = databaseHealthFetcher;
        this.serviceLocator = serviceLocator;
        this.permissionChecker = permissionChecker;
    }

    /**
     * Like the other three graph methods, passes the request on unchanged except for turning the
     * time range name into a TimeRangeSpecifier; includeBaseline, baselineId and the point count
     * are handed to the manager as they are.
     */
    @Override
    public DBDashboardGraphData getKpiData(long dbServerId, boolean includeBaseline, long baselineId, String timeRangeName,
                                           int maxDataPointsPerMetric) throws ServerException {
        return getDashboardManager().getDBServerDashboardKPIGraphData(dbServerId, includeBaseline, baselineId,
                getTimeRangeFromUrlParam(timeRangeName), maxDataPointsPerMetric);
    }

    @Override
    public DBDashboardGraphData getHardwareData(long dbServerId, boolean includeBaseline, long baselineId, String timeRangeName,
                                                int maxDataPointsPerMetric) throws ServerException {
        return getDashboardManager().getDBServerDashboardHardwareGraphData(dbServerId, includeBaseline, baselineId,
                getTimeRangeFromUrlParam(timeRangeName), maxDataPointsPerMetric);
    }

    /**
     * The cluster variants take a collector configuration id instead of a server id and call the
     * manager's cluster methods.
     */
    @Override
    public DBDashboardGraphData getClusterKpiData(long dbConfigId, boolean includeBaseline, long baselineId, String timeRangeName,
                                                  int maxDataPointsPerMetric) throws ServerException {
        return getDashboardManager().getDBClusterDashboardKPIGraphData(dbConfigId, includeBaseline, baselineId,
                getTimeRangeFromUrlParam(timeRangeName), maxDataPointsPerMetric);
    }

    @Override
    public DBDashboardGraphData getClusterHardwareData(long dbConfigId, boolean includeBaseline, long baselineId,
                                                       String timeRangeName, int maxDataPointsPerMetric) throws ServerException {
        return getDashboardManager().getDBClusterDashboardHardwareGraphData(dbConfigId, includeBaseline, baselineId,
                getTimeRangeFromUrlParam(timeRangeName), maxDataPointsPerMetric);
    }

    /**
     * The wait states of the server with the time spent in each; the type is that of the server's
     * collector configuration. An unknown server gives empty data.
     */
    @Override
    public DBDashboardWaitStateData getWaitStateData(long dbServerId, String timeRangeName) throws ServerException {
        DBDashboardWaitStateData data = new DBDashboardWaitStateData();
        // Starts empty so that an unknown server still gets a non-null map.
        HashMap<String, Long> waitStateMap = new HashMap<String, Long>();
        DBServer dbServer = serviceLocator.getDBMonService().dbServerStore().getById(dbServerId);
        if (dbServer != null) {
            setServerType(data, dbServer.getConfigId());
            // The time range name is only converted once the server is known, so an unknown server
            // never reaches the conversion.
            addWaitStates(waitStateMap, dbServerId, getTimeRangeFromUrlParam(timeRangeName));
        }
        data.setWaitStateMap(waitStateMap);
        return data;
    }

    /**
     * The wait states of all servers of the collector configuration, the time spent in each summed
     * over the servers.
     */
    @Override
    public DBDashboardWaitStateData getClusterWaitStateData(long dbConfigId, String timeRangeName) throws ServerException {
        DBDashboardWaitStateData data = new DBDashboardWaitStateData();
        HashMap<String, Long> waitStateMap = new HashMap<String, Long>();
        // The type is set before the servers are looked up, so a collector without servers still
        // reports its type when it has one.
        setServerType(data, dbConfigId);
        Collection<DBServer> dbServers = serviceLocator.getDBMonService().dbServerStore().getByConfig(dbConfigId);
        // A null collection counts as no servers and leaves the map empty.
        if (dbServers != null) {
            // Converted once and shared by the calls for every server of the collector.
            TimeRangeSpecifier timeRange = getTimeRangeFromUrlParam(timeRangeName);
            for (DBServer dbServer : dbServers) {
                addWaitStates(waitStateMap, dbServer.getId(), timeRange);
            }
        }
        data.setWaitStateMap(waitStateMap);
        return data;
    }

    /**
     * Leaves the type unset when the configuration is missing or has no type; otherwise maps the
     * monitoring service's type to the controller's through DBMonServiceUtil.
     */
    private void setServerType(DBDashboardWaitStateData data, long dbConfigId) throws ServerException {
        DBMonitorConfig dbConfig = serviceLocator.getDBMonService().dbMonitorConfigStore().getById(dbConfigId);
        if (dbConfig != null && dbConfig.getType() != null) {
            data.setDbServerType(DBMonServiceUtil.dbMonToController(dbConfig.getType()));
        }
    }

    /**
     * Adds one server's wait state times into waitStateMap, which the cluster method shares across
     * all of its servers. For example, one server with CPU 40 and a second with CPU 25 and IO 10
     * give CPU 65 and IO 10.
     */
    private void addWaitStates(Map<String, Long> waitStateMap, long dbServerId, TimeRangeSpecifier timeRange)
            throws ServerException {
        // Asks for at most one data point per metric, so each wait state carries a single value
        // for the whole time range.
        DBLiveViewMetricData liveViewData = getDashboardManager().getDBLiveViewMetricData(dbServerId, timeRange, 1);
        // With no live view data, or data without a wait state map, this server adds nothing.
        if (liveViewData == null || liveViewData.getWaitStateMap() == null) {
            return;
        }
        for (Map.Entry<String, Long> entry : liveViewData.getWaitStateMap().entrySet()) {
            // A null time counts as zero, so the wait state still appears in the result.
            long time = entry.getValue() == null ? 0L : entry.getValue();
            Long total = waitStateMap.get(entry.getKey());
            // The first time a state is seen, its time is stored; after that, times are added to
            // the running total.
            waitStateMap.put(entry.getKey(), total == null ? time : total + time);
        }
    }

    /**
     * Fetched from the locator on each use.
     */
    private IDBDashboardManager getDashboardManager() {
        return serviceLocator.getDBDashboardManager();
    }
}
