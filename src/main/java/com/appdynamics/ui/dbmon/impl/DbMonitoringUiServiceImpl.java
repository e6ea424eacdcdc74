/*
 * Answers the database monitoring UI service by combining controller services reached through the
 * locator with small DAOs built on the shared DBI. The four database list methods all go through
 * getRows, which turns the dashboard manager's list entries into rows; health and collector status
 * are then added to those rows. The query, client, plan, observed-value, blocking and snapshot
 * methods each resolve the current account id and a time range first, then query a DAO built for
 * that call. Time range strings must be non-empty and are parsed into fixed ranges. A query DAO
 * that rejects request data with IllegalArgumentException is answered with ServerException.
 */
package com.appdynamics.ui.dbmon.impl;

import com.appdynamics.dbmon.api.SQLQueryStore;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.ui.api.dbmon.dto.BlockingTreeItem;
import com.appdynamics.ui.api.dbmon.dto.CachedExecutionPlanListEntry;
import com.appdynamics.ui.api.dbmon.dto.CachedExecutionPlanListRequestParams;
import com.appdynamics.ui.api.dbmon.dto.ClientListEntry;
import com.appdynamics.ui.api.dbmon.dto.ClusterTreeItemType;
import com.appdynamics.ui.api.dbmon.dto.DBClusterTreeItem;
import com.appdynamics.ui.api.dbmon.dto.DBCorrelationListEntity;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBServerListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBSnapshotListViewData;
import com.appdynamics.ui.api.dbmon.dto.DatabaseBasicInfo;
import com.appdynamics.ui.api.dbmon.dto.QueryNameRequestParams;
import com.appdynamics.ui.api.dbmon.dto.metrics.DBMonMetrics;
import com.appdynamics.ui.api.dbmon.dto.query.QueryListViewData;
import com.appdynamics.ui.api.dbmon.services.DbMonitoringUiService;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.common.api.snapshot.RequestSegmentDataListItem;
import com.appdynamics.ui.dbmon.impl.services.alldatabaseslist.DatabaseListUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.util.DatabaseHealthFetcher;
import com.appdynamics.ui.dbmon.impl.util.DbCollectorStatusResolver;
import com.appdynamics.ui.dbmon.impl.util.DbMonBlockingDao;
import com.appdynamics.ui.dbmon.impl.util.DbMonObservedValuesDao;
import com.appdynamics.ui.dbmon.impl.util.DbMonQueryStatsDao;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBListEntry;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.dbmon.QueryStatType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.google.inject.Inject;
import org.skife.jdbi.v2.DBI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database monitoring pages: the monitored database servers and collectors from the database
 * monitoring stores, their list metrics from the database dashboard manager, their health from
 * health rule evaluation, and the schemas, command types and blocking sessions the collectors
 * observed. The query and client lists come from the wait samples and query statistics the
 * collectors wrote (with the nodes, tiers and applications of the correlated transaction
 * snapshots), the cached execution plans from the plan handles of the query statistics, the cluster
 * topology from the servers of a collector, and the snapshot list from the snapshot queries of the
 * backends mapped to a database.
 */
public class DbMonitoringUiServiceImpl implements DbMonitoringUiService {

    /**
     * Used for service lookups on every call. The three helpers below are built from it once and
     * kept for the life of this object.
     */
    private final DbMonUiServiceLocator serviceLocator;
    private final DatabaseListUiServiceImpl databaseListUiService;
    private final DbCollectorStatusResolver collectorStatusResolver;
    private final DatabaseHealthFetcher healthFetcher;

    /**
     * The no-argument form uses the process-wide locator. That is the same object
     * DbMonUiServiceModule binds, so either constructor ends with equal collaborators.
     */
    public DbMonitoringUiServiceImpl() {
        this(DbMonUiServiceLocator.instance());
    }

    @Inject
    public DbMonitoringUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
        // Built here rather than injected, so this health fetcher is separate from the singleton
        // the module provides. The list service and getClusterTopologyData share this instance.
        this.healthFetcher = new DatabaseHealthFetcher(serviceLocator);
        this.databaseListUiService = new DatabaseListUiServiceImpl(healthFetcher, serviceLocator);
        this.collectorStatusResolver = new DbCollectorStatusResolver(serviceLocator);
    }

    /**
     * Names every stored query with the hash code of the request.
     */
    @Override
    public void setQueryDisplayName(QueryNameRequestParams queryNameRequestParams) throws ServerException {
        SQLQueryStore store = serviceLocator.getDBMonService().sqlQueryStore();
        // A null result means no stored query has the hash code, and the names stay unchanged.
        // Every id returned gets the same display name, so one hash code stored under several ids
        // shows one name.
        List<Long> queryIds = store.findByHashCode(queryNameRequestParams.getQueryHashCode());
        if (queryIds == null) {
            return;
        }
        for (Long queryId : queryIds) {
            store.setDisplayName(queryId, queryNameRequestParams.getDisplayName());
        }
    }

    @Override
    public long getDBMonApplicationId() {
        Application application = serviceLocator.getApplicationManager().getDBMonitoringApplication();
        // Without a database monitoring application there is no id to give, so this fails
        // unchecked instead of returning a sentinel.
        if (application == null) {
            throw new IllegalStateException("There is no database monitoring application");
        }
        return application.getId();
    }

    @Override
    public boolean hasDBAgentLicense() {
        try {
            // The interface method declares no checked exception, so a failed account lookup is
            // rethrown unchecked, keeping the message and the cause.
            return ControllerLicenseChecker.getInstance().hasDBAgentLicense(currentAccountId());
        } catch (UiServiceException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Queries of database snapshots are correlated with the transaction snapshots while the
     * controller captures database snapshots.
     */
    @Override
    public boolean isSnapshotCorrelationEnabled() {
        // The flag is read from the configuration manager on every call; this object does not hold
        // it.
        return ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManagerInternal.class).isDBmonSnapshotsCaptureEnabled();
    }

    @Override
    public DatabaseBasicInfo getDatabaseInfo(long id, boolean isCluster) throws ServerException {
        DatabaseBasicInfo info = new DatabaseBasicInfo();
        info.setId(id);
        info.setCluster(isCluster);
        // With isCluster the id is a collector (monitor config) id, otherwise a database server
        // id. The same number can therefore name different things depending on the flag.
        if (isCluster) {
            DBMonitorConfig config = serviceLocator.getDBMonService().dbMonitorConfigStore().getById(id);
            if (config == null) {
                throw new ServerException("No database collector with id " + id);
            }
            info.setName(config.getName());
            // The collector's type is in the database monitoring model and is converted to the
            // controller server type. The server from getDBServerById already carries the
            // controller type.
            info.setType(DBMonServiceUtil.dbMonToController(config.getType()));
        } else {
            DBServer server = getDBServerById(id);
            // A null from getDBServerById is reported as an unknown server.
            if (server == null) {
                throw new ServerException("No database server with id " + id);
            }
            info.setName(server.getName());
            info.setType(server.getType());
        }
        return info;
    }

    @Override
    public DBServer[] getAllDatabases() throws ServerException {
        return DBMonServiceUtil.dbMonToController(serviceLocator.getDBMonService().dbServerStore().getAll());
    }

    /**
     * All database servers except those of the given types.
     */
    @Override
    public DBServer[] getAllConsolidatedDatabases(DBServerType[] skipDatabaseTypeList) throws ServerException {
        // A null skip list skips nothing.
        List<DBServerType> skipped = skipDatabaseTypeList == null ? new ArrayList<DBServerType>() : Arrays.asList(skipDatabaseTypeList);
        List<DBServer> servers = new ArrayList<DBServer>();
        for (DBServer server : getAllDatabases()) {
            // Null entries are dropped along with skipped types. For example, with a skip list of
            // [MSSQL] and servers of types MSSQL, MYSQL and MSSQL, only the MYSQL server is
            // returned.
            if (server != null && !skipped.contains(server.getType())) {
                servers.add(server);
            }
        }
        return servers.toArray(new DBServer[servers.size()]);
    }

    @Override
    public DBServer[] getDBServersByConfig(long configId) throws ServerException {
        Collection<com.appdynamics.dbmon.api.dtos.DBServer> servers = serviceLocator.getDBMonService().dbServerStore().getByConfig(configId);
        // A null collection from the store gives an empty array rather than null.
        return DBMonServiceUtil.dbMonToController(servers == null ? new ArrayList<com.appdynamics.dbmon.api.dtos.DBServer>() : servers);
    }

    @Override
    public DBServer getDBServerById(long dbServerId) throws ServerException {
        return DBMonServiceUtil.dbMonToController(serviceLocator.getDBMonService().dbServerStore().getById(dbServerId));
    }

    /**
     * The list rows with their rolled up list metrics and metric series over the time range.
     */
    @Override
    public DBServerListEntry[] getDatabasesPerformanceStats(String timeRange, int maxDataPointsPerMetric) throws ServerException {
        // Both rolled-up and regular metric series are requested. The data point limit is passed
        // through to the dashboard manager.
        return toArray(getRows(parseTimeRange(timeRange), true, true, maxDataPointsPerMetric));
    }

    /**
     * The list rows (one per collector) without metric data.
     */
    @Override
    public DBServerListEntry[] getDatabaseList() throws ServerException {
        // The caller gives no time range. The default range only fills getRows' parameter: no
        // metric data of either kind is requested, and zero data points are passed.
        return toArray(getRows(TimeRangeUtil.getDefaultTimeRange(), false, false, 0));
    }

    @Override
    public DBServerListEntry[] getAllDatabasesMetricData(String timeRange, boolean includeRegularMetricData,
                                                         int maxDataPointsPerMetric) throws ServerException {
        // Rolled-up data is always requested here; only the regular series depends on the caller.
        return toArray(getRows(parseTimeRange(timeRange), true, includeRegularMetricData, maxDataPointsPerMetric));
    }

    /**
     * The list rows with the health over the time range and the status of their collector.
     */
    @Override
    public DBServerListEntry[] getAllDatabasesHealth(String timeRange, int maxDataPointsPerMetric) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = parseTimeRange(timeRange);
        List<DBServerListEntry> rows = getRows(timeRangeSpecifier, false, false, maxDataPointsPerMetric);
        // setHealth fills the health into the same row objects, which are then given collector
        // status below.
        databaseListUiService.setHealth(rows, timeRangeSpecifier);
        Map<Long, com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig> configs = new HashMap<>();
        // Each collector is read once and kept by id with its password redacted. Many rows of one
        // collector therefore share a single converted config.
        for (DBMonitorConfig config : serviceLocator.getDBMonService().dbMonitorConfigStore().getAll()) {
            configs.put(config.getId(), DBMonServiceUtil.dbMonToControllerWithPasswordRedacted(config));
        }
        for (DBServerListEntry row : rows) {
            com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig config = configs.get(row.getConfigId());
            // A row whose config id matches no stored collector is returned without a collector
            // status.
            if (config != null) {
                collectorStatusResolver.fillStatus(row, config);
            }
        }
        return toArray(rows);
    }

    /**
     * The database or collector with the query statistics its type collects.
     */
    @Override
    public QueryListViewData getQueryListViewData(long id, boolean isCluster) throws ServerException {
        // getDatabaseInfo throws for an unknown id, so an unknown database never produces an empty
        // view.
        DatabaseBasicInfo info = getDatabaseInfo(id, isCluster);
        QueryListViewData viewData = new QueryListViewData();
        viewData.setDbServerId(id);
        viewData.setDbServerName(info.getName());
        viewData.setDbServerType(info.getType());
        viewData.setCluster(isCluster);
        List<String> statTypes = new ArrayList<String>();
        // A database without a type gets an empty list of statistic types.
        if (info.getType() != null) {
            // Azure SQL servers use the MSSQL statistic types. For example, a SQLAZURE server
            // shows the same statistics list as an MSSQL one.
            DBServerType statServerType = info.getType() == DBServerType.SQLAZURE ? DBServerType.MSSQL : info.getType();
            for (QueryStatType statType : QueryStatType.queryStatTypesForServerType(statServerType)) {
                statTypes.add(statType.name());
            }
        }
        viewData.setQueryStatTypes(statTypes.toArray(new String[statTypes.size()]));
        return viewData;
    }

    /**
     * The queries the collectors sampled sessions waiting in, the longest wait first.
     */
    @Override
    public DBQueryListEntry[] getQueryListData(DBQueryListRequestData requestData) throws ServerException {
        // Explicit start and end times in the request take precedence over its time range string;
        // see requestTimeRange.
        TimeRange timeRange = requestTimeRange(requestData);
        try {
            // The constructor reference tells the DAO which row type to build, so the client list
            // reuses the same query. The DAO's IllegalArgumentException for bad request data
            // becomes a ServerException.
            List<DBQueryListEntry> entries = queryStatsDao().getQueries(currentAccountId(), requestData,
                    timeRange.getStartTime().getTime(), timeRange.getEndTime().getTime(), DBQueryListEntry::new);
            return entries.toArray(new DBQueryListEntry[entries.size()]);
        } catch (IllegalArgumentException e) {
            throw new ServerException(e.getMessage(), e);
        }
    }

    /**
     * The queries of the query list, each with the clients whose sessions waited in it and the
     * nodes, tiers and applications of the transaction snapshots that ran it.
     */
    @Override
    public ClientListEntry[] getClientListData(DBQueryListRequestData requestData) throws ServerException {
        TimeRange timeRange = requestTimeRange(requestData);
        long fromTime = timeRange.getStartTime().getTime();
        long toTime = timeRange.getEndTime().getTime();
        long accountId = currentAccountId();
        DbMonQueryStatsDao dao = queryStatsDao();
        List<ClientListEntry> entries;
        try {
            entries = dao.getQueries(accountId, requestData, fromTime, toTime, ClientListEntry::new);
        } catch (IllegalArgumentException e) {
            throw new ServerException(e.getMessage(), e);
        }
        // Keyed by query id in DAO order. The key set limits the client and correlation lookups to
        // the listed queries; a repeated query id keeps its last entry.
        Map<Long, ClientListEntry> byQuery = new LinkedHashMap<Long, ClientListEntry>();
        for (ClientListEntry entry : entries) {
            byQuery.put(entry.getId(), entry);
        }
        Map<Long, List<DBCorrelationListEntity>> clients = dao.getClients(accountId, requestData, fromTime, toTime, byQuery.keySet());
        Map<Long, Map<Long, DBCorrelationListEntity>> applications = new HashMap<Long, Map<Long, DBCorrelationListEntity>>();
        Map<Long, Map<Long, DBCorrelationListEntity>> tiers = new HashMap<Long, Map<Long, DBCorrelationListEntity>>();
        Map<Long, Map<Long, DBCorrelationListEntity>> nodes = new HashMap<Long, Map<Long, DBCorrelationListEntity>>();
        // Each row is one correlated node of a query with its duration and hits. It is added to
        // the query's application, tier and node totals. For example, two rows for query 7 on node
        // 3, one with 100 ms and 2 hits and one with 50 ms and 1 hit, give node 3 of query 7 150
        // ms and 3 hits.
        for (Map<String, Object> row : dao.getCorrelatedNodes(accountId, requestData, fromTime, toTime, byQuery.keySet())) {
            long queryId = ((Number) row.get("query_id")).longValue();
            double duration = ((Number) row.get("duration_ms")).doubleValue();
            long hits = ((Number) row.get("hits")).longValue();
            addCorrelation(applications, queryId, row.get("application_id"), row.get("application_name"), duration, hits);
            addCorrelation(tiers, queryId, row.get("tier_id"), row.get("tier_name"), duration, hits);
            addCorrelation(nodes, queryId, row.get("node_id"), row.get("node_name"), duration, hits);
        }
        for (ClientListEntry entry : entries) {
            List<DBCorrelationListEntity> queryClients = clients.get(entry.getId());
            // A query with no clients gets an empty array, never null.
            entry.setClients(queryClients == null ? new DBCorrelationListEntity[0]
                    : queryClients.toArray(new DBCorrelationListEntity[queryClients.size()]));
            // Each correlation list is ordered by total duration, the longest first; see
            // correlations.
            entry.setApplications(correlations(applications.get(entry.getId())));
            entry.setTiers(correlations(tiers.get(entry.getId())));
            entry.setNodes(correlations(nodes.get(entry.getId())));
        }
        return entries.toArray(new ClientListEntry[entries.size()]);
    }

    /**
     * The plans the statistics of the query on the server named in the time range, the last used
     * first.
     */
    @Override
    public CachedExecutionPlanListEntry[] getCachedExecutionPlanList(CachedExecutionPlanListRequestParams requestParams)
            throws ServerException {
        // Without a hash code no plan can be matched, so the request is rejected before any
        // database read.
        if (requestParams.queryHashCode == null) {
            throw new ServerException("No query hash code given");
        }
        // The server id, hash code and times are passed unchanged. The DAO chooses the plans and
        // their order.
        List<CachedExecutionPlanListEntry> plans = queryStatsDao().getCachedExecutionPlans(currentAccountId(),
                requestParams.dbServerId, requestParams.queryHashCode, requestParams.startTime, requestParams.endTime);
        return plans.toArray(new CachedExecutionPlanListEntry[plans.size()]);
    }

    @Override
    public String[] getAllObservedSchemasForDBServer(long serverId) throws UiServiceException {
        // Scoped to the current account and one server. Each call builds its own DAO on the
        // injector's DBI.
        List<String> schemas = observedValuesDao().getObservedSchemas(currentAccountId(), serverId);
        return schemas.toArray(new String[schemas.size()]);
    }

    @Override
    public String[] getAllObservedCommandTypesForDBServer(long serverId) throws UiServiceException {
        List<String> commandTypes = observedValuesDao().getObservedCommandTypes(currentAccountId(), serverId);
        return commandTypes.toArray(new String[commandTypes.size()]);
    }

    /**
     * The members of a cluster are the database servers its collector found (no store keeps a
     * cluster's shards or members otherwise): one node per server with its role, its health, the
     * status of the collector and its queries per minute and time spent in executions.
     */
    @Override
    public DBClusterTreeItem[] getClusterTopologyData(long dbId, String timeRange, int maxDataPointsPerMetric)
            throws ServerException {
        // The time range is parsed first, so a missing range fails before any store is read.
        TimeRangeSpecifier timeRangeSpecifier = parseTimeRange(timeRange);
        DBMonitorConfig config = serviceLocator.getDBMonService().dbMonitorConfigStore().getById(dbId);
        if (config == null) {
            throw new ServerException("No database collector with id " + dbId);
        }
        // The redacted copy is given to the status resolver for every node, so all nodes show the
        // status of this one collector.
        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig controllerConfig = DBMonServiceUtil.dbMonToControllerWithPasswordRedacted(config);
        Collection<com.appdynamics.dbmon.api.dtos.DBServer> servers = serviceLocator.getDBMonService().dbServerStore().getByConfig(dbId);
        // A collector whose store returns no server collection gets an empty topology.
        if (servers == null) {
            return new DBClusterTreeItem[0];
        }
        // The server ids are collected so that health is evaluated in a single call for all
        // members.
        Set<Long> serverIds = new HashSet<Long>();
        for (com.appdynamics.dbmon.api.dtos.DBServer server : servers) {
            serverIds.add(server.getId());
        }
        Map<Long, PerformanceState> states = new HashMap<Long, PerformanceState>();
        for (Map.Entry<IEntityDefinition, PerformanceState> state
                : healthFetcher.getHealthDataForDBServers(serverIds, timeRangeSpecifier, false).entrySet()) {
            // Health comes keyed by entity definition and is re-keyed by entity id, so it can be
            // matched to server ids.
            states.put(state.getKey().getEntityId(), state.getValue());
        }
        List<DBClusterTreeItem> items = new ArrayList<DBClusterTreeItem>();
        for (com.appdynamics.dbmon.api.dtos.DBServer server : servers) {
            DBClusterTreeItem item = new DBClusterTreeItem();
            // The item id is the server id as text, the same number as dbServerId.
            item.setId(String.valueOf(server.getId()));
            item.setDbServerId(server.getId());
            item.setName(server.getName());
            item.setRole(server.getRole() == null ? null : server.getRole().name());
            item.setType(ClusterTreeItemType.NODE);
            item.setNodeId(server.getNodeId());
            PerformanceState state = states.get(server.getId());
            // A server with no health result shows UNDEFINED instead of null.
            item.setPerformanceState(state == null ? PerformanceState.UNDEFINED : state);
            // One dashboard manager call per server, with both rolled-up and regular series. A
            // null result leaves the item's metric fields unset.
            DBListEntry kpi = serviceLocator.getDBDashboardManager().getKPIMetricDataForDBServer(server.getId(),
                    timeRangeSpecifier, true, true, maxDataPointsPerMetric);
            if (kpi != null) {
                item.setNumQueriesPerMin(kpi.getMetricDatas().get(DBMonMetrics.DB_KPI_CALLS_PER_MINUTE));
                item.setTimeSpentInDb(kpi.getMetricDatas().get(DBMonMetrics.DB_KPI_TIME_SPENT_IN_EXECUTIONS));
                // The rolled-up values are the first timeslice of each rolled-up series.
                item.setRolledUpNumQueriesPerMin(MetricData.getMetricValueForFirstTimeslice(
                        kpi.getRolledUpMetricDatas().get(DBMonMetrics.DB_KPI_CALLS_PER_MINUTE), true));
                item.setRolledUpTimeSpentInDb(MetricData.getMetricValueForFirstTimeslice(
                        kpi.getRolledUpMetricDatas().get(DBMonMetrics.DB_KPI_TIME_SPENT_IN_EXECUTIONS), true));
            }
            collectorStatusResolver.fillStatus(item, controllerConfig);
            items.add(item);
        }
        return items.toArray(new DBClusterTreeItem[items.size()]);
    }

    @Override
    public BlockingTreeItem[] getBlockingTreeData(long dbId, boolean isCluster, String timerange) throws ServerException {
        // Roots are read over the parsed range. Children, in the method below, take the explicit
        // times the caller got with the roots.
        TimeRange timeRange = parseTimeRange(timerange).getTimeRange();
        List<BlockingTreeItem> items = new DbMonBlockingDao(dbi()).getBlockingRoots(currentAccountId(), dbId, isCluster,
                timeRange.getStartTime().getTime(), timeRange.getEndTime().getTime());
        return items.toArray(new BlockingTreeItem[items.size()]);
    }

    @Override
    public BlockingTreeItem[] getBlockingTreeChildrenData(long dbId, boolean isCluster, long fromTime, long toTime,
                                                          String blockingSessionId, Long blockerQueryId) throws ServerException {
        // A child lookup needs the session that blocks, so a null session is rejected before any
        // query.
        if (blockingSessionId == null) {
            throw new ServerException("No blocking session given");
        }
        List<BlockingTreeItem> items = new DbMonBlockingDao(dbi()).getBlockedSessions(currentAccountId(), dbId, isCluster,
                fromTime, toTime, blockingSessionId, blockerQueryId);
        return items.toArray(new BlockingTreeItem[items.size()]);
    }

    /**
     * The transaction snapshots (matching the filter) whose database calls went to a backend mapped
     * to the database, or to a server of the collector, by the snapshot queries the collectors
     * correlated.
     */
    @Override
    public DBSnapshotListViewData getSnapshotListViewData(RequestSegmentDataFilter queryFilter, long id, boolean isCluster)
            throws ServerException {
        if (queryFilter == null || queryFilter.getRangeSpecifier() == null) {
            throw new ServerException("No time range given");
        }
        long accountId = currentAccountId();
        DbMonQueryStatsDao dao = queryStatsDao();
        DBSnapshotListViewData viewData = new DBSnapshotListViewData();
        viewData.setDbServerId(id);
        // getDatabaseInfo throws for an unknown id before any snapshot lookup is done.
        viewData.setDbName(getDatabaseInfo(id, isCluster).getName());
        // Whether the database is mapped is reported even when no snapshot is found.
        viewData.setDbServerMapped(dao.isMapped(accountId, id, isCluster));
        TimeRange timeRange = queryFilter.getRangeSpecifier().getTimeRange();
        // The guids come from the snapshot queries the collectors correlated, limited by the
        // filter's maximum row count.
        List<String> guids = dao.getSnapshotGuids(accountId, id, isCluster, timeRange.getStartTime().getTime(),
                timeRange.getEndTime().getTime(), queryFilter.getMaxRows());
        List<RequestSegmentDataListItem> items = new ArrayList<RequestSegmentDataListItem>();
        // With no correlated guids the request data manager is not called, and the list is empty.
        if (!guids.isEmpty()) {
            // The caller's filter is changed in place: its guids are replaced by the correlated
            // ones before the snapshots are fetched.
            queryFilter.setGuids(guids.toArray(new String[guids.size()]));
            RequestSegmentData[] snapshots = serviceLocator.getRequestDataManager().getRequestSegments(queryFilter);
            if (snapshots != null) {
                for (RequestSegmentData snapshot : snapshots) {
                    items.add(new RequestSegmentDataListItem(snapshot));
                }
            }
        }
        viewData.setRsdListItems(items.toArray(new RequestSegmentDataListItem[items.size()]));
        return viewData;
    }

    /**
     * Shared by the four list methods. Each dashboard list entry becomes one row through
     * DatabaseListUiServiceImpl.toRow, and a null array gives an empty list.
     */
    private List<DBServerListEntry> getRows(TimeRangeSpecifier timeRange, boolean includeRolledUpMetricData,
                                            boolean includeRegularMetricData, int maxDataPointsPerMetric) throws ServerException {
        DBListEntry[] entries = serviceLocator.getDBDashboardManager().getAllDBList(timeRange, includeRolledUpMetricData,
                includeRegularMetricData, maxDataPointsPerMetric);
        List<DBServerListEntry> rows = new ArrayList<DBServerListEntry>();
        if (entries != null) {
            for (DBListEntry entry : entries) {
                rows.add(DatabaseListUiServiceImpl.toRow(entry));
            }
        }
        return rows;
    }

    /**
     * Turns the account manager's ServerException into a UiServiceException carrying it as the
     * cause.
     */
    private long currentAccountId() throws UiServiceException {
        try {
            return serviceLocator.getAccountManager().getCurrentAccount().getId();
        } catch (ServerException e) {
            throw new UiServiceException("Cannot read the current account", e);
        }
    }

    /**
     * Each call builds a new DAO on the DBI from the injector; no DAO is kept on this object.
     */
    private static DbMonObservedValuesDao observedValuesDao() {
        return new DbMonObservedValuesDao(dbi());
    }

    private static DBI dbi() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(DBI.class);
    }

    private static TimeRangeSpecifier parseTimeRange(String timeRange) throws ServerException {
        // A null or empty string is rejected. Any other string is parsed as a fixed range whose
        // delimiter is not known in advance.
        if (timeRange == null || timeRange.isEmpty()) {
            throw new ServerException("No time range given");
        }
        return TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timeRange);
    }

    private static DBServerListEntry[] toArray(List<DBServerListEntry> rows) {
        return rows.toArray(new DBServerListEntry[rows.size()]);
    }

    /**
     * The request's start and end time when it gives them, its time range otherwise.
     */
    private static TimeRange requestTimeRange(DBQueryListRequestData requestData) throws ServerException {
        // Explicit times are used only when the end is strictly after the start. For example,
        // start 1000 and end 1000, or both 0, fall back to the time range string, which must then
        // be non-empty.
        if (requestData.getEndTime() > requestData.getStartTime()) {
            return new TimeRangeSpecifier(requestData.getStartTime(), requestData.getEndTime()).getTimeRange();
        }
        return parseTimeRange(requestData.getTimeRange()).getTimeRange();
    }

    private static DbMonQueryStatsDao queryStatsDao() {
        return new DbMonQueryStatsDao(dbi());
    }

    private static void addCorrelation(Map<Long, Map<Long, DBCorrelationListEntity>> byQuery, long queryId, Object id,
                                       Object name, double duration, long hits) {
        long entityId = ((Number) id).longValue();
        // Query id maps to entity id, which maps to the totals, both in insertion order. The name
        // from the first row of each entity is kept.
        DBCorrelationListEntity entity = byQuery.computeIfAbsent(queryId, query -> new LinkedHashMap<Long, DBCorrelationListEntity>())
                .computeIfAbsent(entityId, key -> new DBCorrelationListEntity(entityId, (String) name, 0, 0));
        // Durations and hits from all rows of an entity are summed.
        entity.setDuration(entity.getDuration() + duration);
        entity.setHits(entity.getHits() + hits);
    }

    private static DBCorrelationListEntity[] correlations(Map<Long, DBCorrelationListEntity> byId) {
        // A query with no correlated rows gets an empty array.
        if (byId == null) {
            return new DBCorrelationListEntity[0];
        }
        List<DBCorrelationListEntity> entities = new ArrayList<DBCorrelationListEntity>(byId.values());
        // Ordered by descending total duration. List.sort is stable, so entities with equal
        // durations keep their first-seen order.
        entities.sort((a, b) -> Double.compare(b.getDuration(), a.getDuration()));
        return entities.toArray(new DBCorrelationListEntity[entities.size()]);
    }
}
