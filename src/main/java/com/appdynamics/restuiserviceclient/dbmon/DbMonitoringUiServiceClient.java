/*
 * Exposes the controller's database monitoring UI endpoints as typed Java calls. Each public
 * method builds a relative path and query string, by concatenation or String.format, and passes it
 * to the inherited readGetUrl, readPostUrl or readPutUrl. Where the endpoint takes a body, the
 * method also passes that body, followed by a fresh empty instance or zero-length array whose type
 * becomes the method's return type. The class holds no instance fields, only the ControllerInfo
 * handed to the superclass, so calls do not depend on each other and need no particular order.
 */
package com.appdynamics.restuiserviceclient.dbmon;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.appdynamics.ui.api.dbmon.dto.BlockingTreeItem;
import com.appdynamics.ui.api.dbmon.dto.ClientListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBBucketStatReportData;
import com.appdynamics.ui.api.dbmon.dto.DBBucketStatsData;
import com.appdynamics.ui.api.dbmon.dto.DBClusterTreeItem;
import com.appdynamics.ui.api.dbmon.dto.DBConfigListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBCustomQueryDashboardEntry;
import com.appdynamics.ui.api.dbmon.dto.DBCustomQueryMetricRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBCustomQueryMetricsListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBLiveViewData;
import com.appdynamics.ui.api.dbmon.dto.DBOperationResponse;
import com.appdynamics.ui.api.dbmon.dto.DBQueryDetailRequestParams;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBServerListEntry;
import com.appdynamics.ui.api.dbmon.dto.MSSqlQueryStats;
import com.appdynamics.ui.api.dbmon.dto.PostgreSQLQueryStats;
import com.appdynamics.ui.api.dbmon.dto.QueryNameRequestParams;
import com.appdynamics.ui.api.dbmon.dto.QueryWaitList;
import com.appdynamics.ui.api.dbmon.dto.TimeComparisonReportViewData;
import com.appdynamics.ui.api.dbmon.dto.query.QueryBlockData;
import com.appdynamics.ui.api.dbmon.dto.query.QueryDetailsData;
import com.appdynamics.ui.api.dbmon.dto.report.DBActivityReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBMSSqlIOReportMetricData;
import com.appdynamics.ui.api.dbmon.dto.report.DBOracleIOReportMetricData;
import com.appdynamics.ui.api.dbmon.dto.report.DBPostgresIOReportMetricData;
import com.appdynamics.ui.api.dbmon.dto.report.DBTimeComparisonReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBTopSqlReportData;
import com.appdynamics.ui.api.dbmon.dto.report.DBWaitReportData;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardWaitStateData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBLiveViewMetricData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBParameterChangeEvents;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.dbmon.DBStatusInfo;

import java.util.List;

/**
 * The database monitoring RESTful UI service client to access the controller database monitoring service.
 */
public class DbMonitoringUiServiceClient extends AControllerRestServiceClient {
    /**
     * Format pattern for getClusterTopologyData: %d takes the long id and %s the time range text
     * as given, so id 42 with range last_1_hour gives
     * getClusterTopologyData?dbId=42&timeRange=last_1_hour.
     */
    private static final String TOPOLOGY_URL_PATTERN = "getClusterTopologyData?dbId=%d&timeRange=%s";

    /**
     * Hands the controller details to the superclass; this class adds no fields of its own, so
     * this is its only per-instance setup.
     */
    public DbMonitoringUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    /**
     * Returns a fixed segment separate from the one getServiceUrl returns; the endpoint paths
     * below are written relative and, apart from the parameter-change events path, carry neither
     * segment.
     */
    @Override
    public String getBaseUrl() {
        return "databasesui";
    }

    @Override
    public String getServiceUrl() {
        return "databases";
    }

    /**
     * Both values are concatenated straight into the query string: timeRange goes in exactly as
     * passed, and the boolean renders as true or false. The zero-length array only fixes the
     * element type of the returned array.
     */
    public DBServerListEntry[] getDBServers(String timeRange, boolean includeRegularMetricData) {
        DBServerListEntry[] dbServerListEntries = readGetUrl(
                "allApplicationsDashboard?time-range=" + timeRange + "&includeRegularMetricData=" + includeRegularMetricData, new DBServerListEntry[0]);
        return dbServerListEntries;
    }

    public long getDbmonAppId() {
        // The call is typed to Object, so the result is cast to Integer and then unboxed and
        // widened to long. A non-Integer result throws ClassCastException, and a null result
        // throws NullPointerException during unboxing.
        long appId = (Integer) readGetUrl("dbmonAppId", new Object());
        return appId;
    }

    public DBServer[] getAllDbServers() {
        DBServer[] dbServers = readGetUrl("getAllDatabases", new DBServer[0]);
        return dbServers;
    }

    public DBServerListEntry[] getDatabaseList() {
        DBServerListEntry[] databasesList = readGetUrl("databaseList", new DBServerListEntry[0]);
        return databasesList;
    }

    public ClientListEntry[] getClientListData(DBQueryListRequestData queryListRequestData) {
        // Sends the request object as the POST body, the same type getQueryListData sends to
        // queryListData, and reads the reply back as an array of client entries.
        ClientListEntry[] clientListEntries = readPostUrl("clientListData", queryListRequestData, new ClientListEntry[0]);
        return clientListEntries;
    }

    public DBMonitorConfig createDbConfiguration(DBMonitorConfig dbMonitorConfig) {
        DBMonitorConfig createdDbConfiguration = readPostUrl("collectors/createConfiguration", dbMonitorConfig, new DBMonitorConfig());
        return createdDbConfiguration;
    }

    public DBMonitorConfig updateDbConfiguration(DBMonitorConfig modifiedDbMonConfig) {
        DBMonitorConfig updatedDbMonConfig = readPostUrl("collectors/updateConfiguration", modifiedDbMonConfig, new DBMonitorConfig());
        return updatedDbMonConfig;
    }

    /**
     * Uses PUT: the enabled flag travels in the query string and the list of configuration ids is
     * the request body, so one call switches every listed configuration to the same state.
     */
    public DBOperationResponse updateConfigurationStatusByIds(final boolean enabled, final List<Long> ids) {
        return readPutUrl("collectors/updateConfigurationStatusByIds?enabled=" + enabled, ids, new DBOperationResponse());
    }

    public DBOperationResponse batchDeleteDbConfigurationByIds(final long[] configIds) {
        // Sends the whole id array as the POST body, so a single request covers all the ids; the
        // reply is read as one operation response, not one per id.
        return readPostUrl("collectors/configuration/batchDelete", configIds, new DBOperationResponse());
    }

    public DBConfigListEntry[] getAllDbConfigurations() {
        DBConfigListEntry[] dbConfigurations = readGetUrl("collectors/configurations", new DBConfigListEntry[0]);
        return dbConfigurations;
    }

    public DBMonitorConfig getDbConfiguration(long configurationId) {
        // The id becomes a path segment rather than a query parameter, e.g. 17 yields
        // collectors/configurations/17.
        DBMonitorConfig dbMonitorConfig = readGetUrl("collectors/configurations/" + configurationId, new DBMonitorConfig());
        return dbMonitorConfig;
    }

    public DBServerListEntry[] getDatabasesPerformanceStats(String timeRangeString) {
        DBServerListEntry[] dbServerListEntries = readGetUrl("getDatabasesPerformanceStats?timeRange=" + timeRangeString, new DBServerListEntry[0]);
        return dbServerListEntries;
    }

    public DBQueryListEntry[] getQueryListData(DBQueryListRequestData queryListRequestData) {
        DBQueryListEntry[] queryListEntries = readPostUrl("queryListData", queryListRequestData, new DBQueryListEntry[0]);
        return queryListEntries;
    }

    public QueryDetailsData getQueryDetailsById(DBQueryDetailRequestParams queryDetailRequestParams) {
        // The three query-detail calls share DBQueryDetailRequestParams as body and differ only in
        // sub-path and result type; the vendor-specific stats come from the mssqlQueryStats and
        // postgresqlQueryStats sub-paths.
        QueryDetailsData queryDetailsData = readPostUrl("queryDetails", queryDetailRequestParams, new QueryDetailsData());
        return queryDetailsData;
    }

    public MSSqlQueryStats getMSSqlQueryStats(DBQueryDetailRequestParams queryDetailRequestParams) {
        MSSqlQueryStats msSqlQueryStats = readPostUrl("queryDetails/mssqlQueryStats", queryDetailRequestParams, new MSSqlQueryStats());
        return msSqlQueryStats;
    }

    public PostgreSQLQueryStats getPostgresQueryStats(DBQueryDetailRequestParams queryDetailRequestParams) {
        PostgreSQLQueryStats postgresqlQueryStats = readPostUrl("queryDetails/postgresqlQueryStats", queryDetailRequestParams, new PostgreSQLQueryStats());
        return postgresqlQueryStats;
    }

    public DBServerListEntry[] getAllDatabasesHealth(String timeRangeString) {
        DBServerListEntry[] dbServerListEntries = readGetUrl("allDatabasesHealth?timeRange=" + timeRangeString, new DBServerListEntry[0]);
        return dbServerListEntries;
    }

    public DBDashboardWaitStateData getWaitStateData(long dbServerId, String timeRangeString) {
        DBDashboardWaitStateData dbDashboardWaitStateData = readGetUrl(
                "dashboard/waitStateData?dbServerId=" + dbServerId + "&timeRange=" + timeRangeString, new DBDashboardWaitStateData()
        );
        return dbDashboardWaitStateData;
    }

    /**
     * includeBaseline and baselineId are both always sent, so baselineId reaches the endpoint even
     * when includeBaseLine is false. For example, id 5, false, 0 and range r give
     * dbServerId=5&includeBaseline=false&baselineId=0&timeRange=r.
     */
    public DBDashboardGraphData getHardwareData(long dbServerId, boolean includeBaseLine, long baselineId, String timeRangeString) {
        DBDashboardGraphData dbDashboardGraphData = readGetUrl(
                "dashboard/hardwareData?dbServerId=" + dbServerId + "&includeBaseline=" + includeBaseLine +"&baselineId=" +
                        baselineId + "&timeRange="+ timeRangeString, new DBDashboardGraphData()
        );
        return dbDashboardGraphData;
    }

    /**
     * Same parameter layout as getHardwareData, differing only in the kpiData sub-path.
     */
    public DBDashboardGraphData getKpiData(long dbServerId, boolean includeBaseLine, long baselineId, String timeRangeString) {
        DBDashboardGraphData dbDashboardGraphData = readGetUrl(
                "dashboard/kpiData?dbServerId=" + dbServerId + "&includeBaseline=" + includeBaseLine +"&baselineId=" +
                        baselineId + "&timeRange="+ timeRangeString, new DBDashboardGraphData()
        );
        return dbDashboardGraphData;
    }

    public DBStatusInfo[] getCollectorsStatus(long[] dbConfigIds) {
        // Posts the configuration ids as the body and reads back one status array for the whole
        // batch.
        DBStatusInfo[] dbStatusInfos =  readPostUrl("collectors/status", dbConfigIds, new DBStatusInfo[0]);
        return dbStatusInfos;
    }

    public DBConfigListEntry[] getAllCollectors() {
        return readGetUrl("collectors", new DBConfigListEntry[0]);
    }

    public DBWaitReportData getWaitReportData(long dbServerId, boolean isCluster, String timeRangeString, int numberOfRecords) {
        // This report names the server parameter dbId, while the activity report below names it
        // dbServerId; the names must match each endpoint, so they cannot be unified here.
        DBWaitReportData dbWaitReportData = readGetUrl(
                "reports/waitReportData?dbId="+ dbServerId +"&isCluster=" + isCluster + "&timeRange=" + timeRangeString +
                        "&topNum=" + numberOfRecords, new DBWaitReportData()
        );
        return dbWaitReportData;
    }

    public DBActivityReportData getActivityReportData(long dbServerId, boolean isCluster, String timeRangeString, int numberOfRecords) {
        // topNum carries numberOfRecords unchanged; the value is not range-checked in this class.
        DBActivityReportData dbActivityReportData = readGetUrl(
                "reports/activityReportData?dbServerId="+ dbServerId +"&isCluster=" + isCluster + "&timeRange=" + timeRangeString +
                        "&topNum=" + numberOfRecords, new DBActivityReportData()
        );
        return dbActivityReportData;
    }

    public DBServer getDBServerById(long dbServerId) {
        // The %d conversion renders the long in decimal, so id 9 gives
        // getDBServerById?dbServerId=9.
        String url = String.format("getDBServerById?dbServerId=%d", dbServerId);
        DBServer dbServer = readGetUrl(url, new DBServer());
        return dbServer;
    }

    public DBTimeComparisonReportData getTimeComparisonReportData(long dbId1, long dbId2, boolean isCluster, String timeRange1, String timeRange2, int topNum, int statId, String sqlId, boolean includeOther) {
        // All nine values are concatenated into the query string. A null sqlId becomes the literal
        // text null through string concatenation, and the two time ranges go in exactly as passed.
        DBTimeComparisonReportData dbTimeComparisonReportData = readGetUrl(
                "reports/timeComparisonReportData?dbId1=" + dbId1 + "&dbId2=" + dbId2 + "&isCluster=" + isCluster + "&timeRange1=" + timeRange1
                + "&timeRange2=" + timeRange2 + "&topNum=" + topNum + "&statId=" + statId + "&sqlId=" + sqlId + "&includeOther=" + includeOther,
                new DBTimeComparisonReportData()
        );
        return dbTimeComparisonReportData;
    }

    public TimeComparisonReportViewData getTimeComparisonViewData(long dbServerId, boolean isCluster) {
        TimeComparisonReportViewData timeComparisonReportViewData = readGetUrl(
                "reports/comparisonReportViewData?id=" + dbServerId + "&isCluster=" + isCluster, new TimeComparisonReportViewData()
        );
        return timeComparisonReportViewData;
    }

    public QueryWaitList getQueryWaitStateData(long dbServerId, boolean isCluster, String timeRangeString, boolean groupQueries, int size) {
        // This overload adds size to the query. Unlike most calls in this class, the time
        // parameter is spelled timerange in lower case, and it must stay that way to match the
        // request this method sends.
        QueryWaitList queryWaitList = readGetUrl(
                "reports/getQueryWaitStateData?dbId=" + dbServerId + "&isCluster=" + isCluster + "&timerange=" + timeRangeString +
                        "&groupQueries=" + groupQueries + "&size=" + size, new QueryWaitList()
        );
        return queryWaitList;
    }

    public QueryWaitList getQueryWaitStateData(long dbServerId, boolean isCluster, String timeRangeString, boolean groupQueries) {
        // Identical to the overload above except that size is omitted, leaving the endpoint to
        // apply whatever it uses when that parameter is absent.
        QueryWaitList queryWaitList = readGetUrl(
                "reports/getQueryWaitStateData?dbId=" + dbServerId + "&isCluster=" + isCluster + "&timerange=" + timeRangeString +
                        "&groupQueries=" + groupQueries, new QueryWaitList()
        );
        return queryWaitList;
    }

    public DBBucketStatsData getBucketStatsData(long databaseId, boolean isCluster, String timeRangeString) {
        DBBucketStatsData dbBucketStatsData = readGetUrl(
                "buckets/stats?dbId=" + databaseId + "&isCluster=" + isCluster + "&timeRange=" + timeRangeString, new DBBucketStatsData()
        );
        return dbBucketStatsData;
    }

    public DBBucketStatReportData getBucketStatsTimeSeriesData(long databaseId, boolean isCluster, String timeRangeString, long bucketId) {
        // Adds bucketId to the same dbId, isCluster and timeRange parameters used by
        // getBucketStatsData, narrowing the result to one bucket's time series.
        DBBucketStatReportData dbBucketStatReportData = readGetUrl(
                "buckets/statsReportData?dbId=" + databaseId + "&isCluster=" + isCluster + "&timeRange=" + timeRangeString + "&bucketId=" + bucketId,
                new DBBucketStatReportData()
        );
        return dbBucketStatReportData;
    }

    public String[] getAllObservedCommandTypesForDBServer(long dbServerId) {
        // Returns the raw command-type strings; these can be passed back as the commandTypes body
        // of getTopSqlReportData.
        String[] commandTypes = readGetUrl("getAllObservedCommandTypesForDBServer?dbServerId=" + dbServerId, new String[0]);
        return commandTypes;
    }

    public DBTopSqlReportData getTopSqlReportData(long dbServerId, boolean isCluster, String timeRangeString, int topNum, long statId, String[] commandTypes) {
        // A POST despite being a read: the scalar filters travel in the query string, and the
        // commandTypes array is sent as the body.
        DBTopSqlReportData dbTopSqlReportData = readPostUrl(
                "reports/topSqlReportData?dbServerId=" + dbServerId + "&isCluster=" + isCluster + "&timeRange=" + timeRangeString + "&topNum=" + topNum +
                        "&statId=" + statId, commandTypes, new DBTopSqlReportData()
        );
        return dbTopSqlReportData;
    }

    public DBOracleIOReportMetricData getOracleIOReportData(long dbServerId, long startTime, long endTime) {
        // The IO reports, one per database engine, take explicit startTime and endTime longs
        // instead of a time range string; both are rendered in decimal into the query.
        DBOracleIOReportMetricData dbOracleIOReportMetricData = readGetUrl(
                "reports/getOracleIOReportData?dbServerId=" + dbServerId + "&startTime=" + startTime + "&endTime=" + endTime, new DBOracleIOReportMetricData()
        );
        return dbOracleIOReportMetricData;
    }

    public DBMSSqlIOReportMetricData getMSSqlIOReportData(long dbServerId, long startTime, long endTime) {
        DBMSSqlIOReportMetricData dbmsSqlIOReportMetricData = readGetUrl(
                "reports/getMSSqlIOReportData?dbServerId=" + dbServerId + "&startTime=" + startTime + "&endTime=" + endTime, new DBMSSqlIOReportMetricData()
        );
        return dbmsSqlIOReportMetricData;
    }

    public DBPostgresIOReportMetricData getPostgreSqlIOReportData(long dbServerId, long startTime, long endTime) {
        DBPostgresIOReportMetricData postgreSqlIOReportMetricData = readGetUrl(
                "reports/getPostgresIOReportData?dbServerId=" + dbServerId + "&startTime=" + startTime + "&endTime=" + endTime, new DBPostgresIOReportMetricData()
        );
        return postgreSqlIOReportMetricData;
    }

    public DBServerListEntry[] getAllDatabasesMetricData(String timeRangeString, boolean includeRegularMetricData) {
        // Same shape as getDBServers but on a different endpoint, and the time parameter is named
        // timeRange here rather than time-range.
        DBServerListEntry[] dbServerListEntries = readGetUrl(
                "allDatabasesMetricData?timeRange=" + timeRangeString + "&includeRegularMetricData=" + includeRegularMetricData, new DBServerListEntry[0]
        );
        return dbServerListEntries;
    }

    public DBLiveViewData getDBLiveViewData(long dbId, boolean isCluster) {
        // %b renders the boolean as true or false, the same text concatenation would give, so id 3
        // for a cluster gives liveView/data?id=3&isCluster=true.
        String url = String.format("liveView/data?id=%d&isCluster=%b", dbId, isCluster);
        return readGetUrl(url, new DBLiveViewData());
    }

    public DBLiveViewMetricData getLiveViewMetricData(long dbServerId, boolean isCluster, String timeRangeString) {
        String url = String.format("liveView/metrics?dbServerId=%d&isCluster=%b&timeRange=%s", dbServerId, isCluster, timeRangeString);
        return readGetUrl(url, new DBLiveViewMetricData());
    }

    public BlockingTreeItem[] getBlockingTreeData(long dbId, boolean isCluster, String timeRangeString) {
        // Uses the lower-case timerange parameter, like getQueryWaitStateData.
        String url = String.format("getBlockingTreeData?dbId=%d&isCluster=%b&timerange=%s", dbId, isCluster, timeRangeString);
        return readGetUrl(url, new BlockingTreeItem[0]);
    }

    public BlockingTreeItem[] getBlockingTreeChildrenData(long dbId, boolean isCluster, long startTime, long endTime, String blockingSessionId, long blockerQueryId) {
        // Fetches the next level under one blocker. blockingSessionId is inserted as text via %s,
        // so a null value becomes the text null, while the times and blockerQueryId are rendered
        // as decimal longs.
        String url = String.format("getBlockingTreeChildrenData?dbId=%d&isCluster=%b&startTime=%d&endTime=%d&blockingSessionId=%s&blockerQueryId=%d", dbId, isCluster, startTime, endTime, blockingSessionId, blockerQueryId);
        return readGetUrl(url, new BlockingTreeItem[0]);
    }

    public QueryBlockData[] getBlockingDataFromQueryDetails(long dbId, boolean isCluster, String timeRangeString, String queryHashCode) {
        // queryHashCode is inserted through %s exactly as given; the time parameter is again
        // spelled timerange.
        String url = String.format("queryDetails/getBlockerData?dbId=%d&isCluster=%b&timerange=%s&queryHashCode=%s", dbId, isCluster, timeRangeString, queryHashCode);
        return readGetUrl(url, new QueryBlockData[0]);
    }

    public DBClusterTreeItem[] getClusterTopologyData(long dbId, String timeRange) {
        // Fills TOPOLOGY_URL_PATTERN in declared order, so dbId must come before timeRange to
        // match %d and %s; swapping them would throw IllegalFormatConversionException.
        String topologyDataUrl = String.format(TOPOLOGY_URL_PATTERN, dbId, timeRange);
        DBClusterTreeItem[] dbClusterTreeItem = readGetUrl(topologyDataUrl, new DBClusterTreeItem[0]);
        return dbClusterTreeItem;
    }

    public void setQueryDisplayName(QueryNameRequestParams queryNameRequestParams) {
        // Passes null as the result template and ignores the return value, so only the POST itself
        // matters here.
        readPostUrl("setDisplayName", queryNameRequestParams, null);
    }

    public void setDisplayName(QueryNameRequestParams params) {
        // Posts to the same setDisplayName endpoint with the same parameter type as
        // setQueryDisplayName, so the two methods send identical requests.
        readPostUrl("setDisplayName", params, null);
    }

    public DBCustomQueryMetricsListEntry createCustomQueryMetrics(DBCustomQueryMetricRequestData request) {
        // Create and update below share the request type and result type and differ only in the
        // sub-path.
        return readPostUrl("dbCustomQueryMetrics/create", request, new DBCustomQueryMetricsListEntry());
    }

    public DBCustomQueryMetricsListEntry updateCustomQueryMetrics(DBCustomQueryMetricRequestData request) {
        return readPostUrl("dbCustomQueryMetrics/update", request, new DBCustomQueryMetricsListEntry());
    }

    public void deleteCustomDBQueryMetrics(Long[] metricIds) {
        // Boxed Long ids form the body of one batch request; as with the display-name calls, the
        // result is discarded through a null template.
        readPostUrl("dbCustomQueryMetrics/batchDelete", metricIds, null);
    }

    public DBCustomQueryMetricsListEntry[] getCustomDbQueryMetricsByConfigIds(Long[] configIds) {
        DBCustomQueryMetricsListEntry[] customDBQueryMetricsListEntries  = readPostUrl(
                "dbCustomQueryMetrics/getByConfigIds", configIds, new DBCustomQueryMetricsListEntry[0]
        );
        return customDBQueryMetricsListEntries ;
    }

    public DBCustomQueryMetricsListEntry[] getAllCustomDbQueryMetrics() {
        DBCustomQueryMetricsListEntry[] customDBQueryMetricsListEntries  = readGetUrl("dbCustomQueryMetrics/getAll", new DBCustomQueryMetricsListEntry[0]);
        return customDBQueryMetricsListEntries ;
    }

    public MetricData[] getCustomDBQueryMetricsForMetricPath(long dbServerId, String timeRange, boolean isCluster, List<String> metricPaths) {
        // The metric paths list is the POST body, while server id, range and cluster flag go in
        // the query; the range parameter here is named timeRangeString.
        MetricData[] metricDatas  = readPostUrl("dbCustomQueryMetrics/metrics?serverId=" + dbServerId + "&timeRangeString=" + timeRange + "&isCluster=" + isCluster,
                metricPaths, new MetricData[0]);
        return metricDatas ;
    }

    public DBCustomQueryDashboardEntry[] getCustomDBQueryMetricsForDbserverFromCustomDashboard(long dbServerId, boolean isCluster) {
        // The server id appears twice, once as a path segment and once as the serverId query
        // parameter, e.g. 8 gives dbCustomQueryMetrics/getMetrics/8?serverId=8&isCluster=false.
        DBCustomQueryDashboardEntry[] dashboardMetricPaths = readGetUrl(
                "dbCustomQueryMetrics/getMetrics/" + dbServerId + "?serverId=" + dbServerId + "&isCluster=" + isCluster, new DBCustomQueryDashboardEntry[0]
        );
        return dashboardMetricPaths;
    }

    public String[] getAllObservedSchemasForDBServer(long dbServerId) {
        String url = String.format("getAllObservedSchemasForDBServer?dbServerId=%d", dbServerId);
        return readGetUrl(url, new String[0]);
    }

    public Boolean canEditAccountData(){
        // The Boolean passed in only fixes the result type to Boolean; a null result would surface
        // to callers of this boxed return.
        return readGetUrl("permission/canEditAccountData", new Boolean(true));
    }

    public DBServer[] getDBServersByConfig(long configId) {
        return readGetUrl("getDBServersByConfig?configId=" + configId, new DBServer[0]);
    }

    public DBParameterChangeEvents getDbParameterChangeEventsDashboard(long dbServerId, boolean isCluster, String timeRangeString) {
        // This path starts with the databases segment that getServiceUrl returns, unlike the other
        // relative paths in this class.
        final String url = String.format("databases/parameterChanges/events?dbId=%d&isCluster=%b&timeRange=%s", dbServerId, isCluster, timeRangeString);
        return readGetUrl(url, new DBParameterChangeEvents());
    }

    public DBDashboardGraphData getDashboardClusterKpiData(long dbServerId, boolean includeBaseLine, long baselineId, String timeRangeString) {
        // The id parameter is named dbServerId in Java but is sent under the query name
        // dbConfigId; otherwise the layout matches getKpiData, including sending baselineId
        // regardless of includeBaseLine.
        DBDashboardGraphData dbDashboardGraphData = readGetUrl(
                "dashboard/clusterKpiData?dbConfigId=" + dbServerId + "&includeBaseline=" + includeBaseLine +
                        "&baselineId=" + baselineId + "&timeRange=" + timeRangeString, new DBDashboardGraphData()
        );
        return dbDashboardGraphData;
    }

    public DBDashboardWaitStateData getDashboardClusterWaitStateData(long dbServerId, String timeRangeString) {
        // Cluster counterpart of getWaitStateData, again sending the id under dbConfigId.
        DBDashboardWaitStateData dbDashboardWaitStateData = readGetUrl(
                "dashboard/clusterWaitStateData?dbConfigId=" + dbServerId + "&timeRange=" + timeRangeString, new DBDashboardWaitStateData()
        );
        return dbDashboardWaitStateData;
    }

    public DBDashboardGraphData getDashboardClusterHardwareData(long dbServerId, boolean includeBaseLine, long baselineId, String timeRangeString) {
        // Cluster counterpart of getHardwareData, with the same dbConfigId naming and the same
        // always-sent baseline parameters as the cluster KPI call.
        DBDashboardGraphData dbDashboardGraphData = readGetUrl(
                "dashboard/clusterHardwareData?dbConfigId=" + dbServerId + "&includeBaseline=" + includeBaseLine +
                        "&baselineId=" + baselineId + "&timeRange=" + timeRangeString, new DBDashboardGraphData()
        );
        return dbDashboardGraphData;
    }

}
