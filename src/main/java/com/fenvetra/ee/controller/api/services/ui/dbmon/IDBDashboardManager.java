/*
 * Declares the database-monitoring dashboard queries as a local EJB interface: graph data for one
 * server or one cluster (KPI, hardware and long-term report), list entries with KPI metric data,
 * live-view metrics, and availability per server. All methods but the availability lookup take a
 * TimeRangeSpecifier plus a cap on rows or data points, and all declare ServerException.
 */
package com.fenvetra.ee.controller.api.services.ui.dbmon;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBListEntry;
import com.fenvetra.ee.controller.api.dto.dbmon.DBLiveViewMetricData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.ejb.Local;

@Local
@AS3CodeGen(exclude = true)
public interface IDBDashboardManager {
    /**
     * The KPI and hardware methods for servers and clusters share the same parameter list and
     * differ only in the id they take and the graph they return.
     */
    DBDashboardGraphData getDBServerDashboardKPIGraphData(long dbServerId, boolean isAggregate, long activityId
        , TimeRangeSpecifier timeRangeSpecifier, int maxRows) throws ServerException;

    DBDashboardGraphData getDBServerDashboardHardwareGraphData(long dbServerId, boolean isAggregate, long activityId
        , TimeRangeSpecifier timeRangeSpecifier, int maxRows) throws ServerException;

    DBDashboardGraphData getDBClusterDashboardKPIGraphData(long dbClusterId, boolean isAggregate, long activityId
        , TimeRangeSpecifier timeRangeSpecifier, int maxRows) throws ServerException;

    DBDashboardGraphData getDBClusterDashboardHardwareGraphData(long dbClusterId, boolean isAggregate, long activityId
        , TimeRangeSpecifier timeRangeSpecifier, int maxRows) throws ServerException;

    /**
     * getAllDBList takes no config or metric-path list, unlike getDataForConfigAndMetrics below,
     * which narrows the result to the given configs and KPI paths.
     */
    DBListEntry[] getAllDBList(TimeRangeSpecifier timeRangeSpecifier, boolean includeRolledUpMetricData, boolean includeRegularMetricData, int maxDataPointsPerMetric) throws ServerException;

    DBListEntry[] getDataForConfigAndMetrics(List<DBMonitorConfig> dbMonitorConfig, String[] kpiMetricPaths
        , TimeRangeSpecifier timeRangeSpecifier, boolean includeRolledUpMetricData, boolean includeRegularMetricData, int maxDataPointsPerMetric) throws ServerException;

    DBLiveViewMetricData getDBLiveViewMetricData(long dbServerId, TimeRangeSpecifier timeRangeSpecifier, int maxResultCountPerSeries) throws ServerException;

    DBListEntry getKPIMetricDataForDBServer(long dbServerId, TimeRangeSpecifier timeRangeSpecifier, boolean includeRolledUpMetricData, boolean includeRegularMetricData, int maxDataPointsPerMetric) throws ServerException;

    /**
     * The day and hour filters are Integer sets here, while server and cluster ids are long;
     * timeZone is supplied by the caller.
     */
    DBDashboardGraphData getDBServerDashboardLongTermReportGraphData(long dbServerId, TimeRangeSpecifier timeRangeSpecifier, Set<Integer> dayFilter, Set<Integer> hourFilter, TimeZone timeZone, int maxDataPointsPerMetric) throws ServerException;

    /**
     * The cluster long-term report is keyed by configId, not the dbClusterId that the other
     * cluster methods take.
     */
    DBDashboardGraphData getDBClusterDashboardLongTermReportGraphData(long configId, TimeRangeSpecifier timeRangeSpecifier
        , Set<Integer> dayFilter, Set<Integer> hourFilter, TimeZone timeZone, int maxDataPointsPerMetric) throws ServerException;

    /**
     * The map is keyed by the same Long ids that are passed in serverIds.
     */
    Map<Long, Boolean> getAvailabilityMetricByNode(Set<Long> serverIds) throws ServerException;
}
