package com.appdynamics.ui.dbmon.impl;

import com.appdynamics.dbmon.api.SQLQueryStore;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.ui.api.dbmon.dto.BlockingTreeItem;
import com.appdynamics.ui.api.dbmon.dto.CachedExecutionPlanListEntry;
import com.appdynamics.ui.api.dbmon.dto.CachedExecutionPlanListRequestParams;
import com.appdynamics.ui.api.dbmon.dto.ClientListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBClusterTreeItem;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBQueryListRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBServerListEntry;
import com.appdynamics.ui.api.dbmon.dto.DBSnapshotListViewData;
import com.appdynamics.ui.api.dbmon.dto.DatabaseBasicInfo;
import com.appdynamics.ui.api.dbmon.dto.QueryNameRequestParams;
import com.appdynamics.ui.api.dbmon.dto.query.QueryListViewData;
import com.appdynamics.ui.api.dbmon.services.DbMonitoringUiService;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.dbmon.impl.services.alldatabaseslist.DatabaseListUiServiceImpl;
import com.appdynamics.ui.dbmon.impl.util.DatabaseHealthFetcher;
import com.appdynamics.ui.dbmon.impl.util.DbCollectorStatusResolver;
import com.appdynamics.ui.dbmon.impl.util.DbMonBlockingDao;
import com.appdynamics.ui.dbmon.impl.util.DbMonObservedValuesDao;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBListEntry;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerLicenseChecker;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import org.skife.jdbi.v2.DBI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The database monitoring pages: the monitored database servers and collectors from the database
 * monitoring stores, their list metrics from the database dashboard manager, their health from
 * health rule evaluation, and the schemas, command types and blocking sessions the collectors
 * observed. The query, client, execution plan, cluster topology and snapshot views need per-query
 * statistics that no store or manager of the controller reads, and are not supported.
 */
public class DbMonitoringUiServiceImpl implements DbMonitoringUiService {

    private final DbMonUiServiceLocator serviceLocator;
    private final DatabaseListUiServiceImpl databaseListUiService;
    private final DbCollectorStatusResolver collectorStatusResolver;

    public DbMonitoringUiServiceImpl() {
        this(DbMonUiServiceLocator.instance());
    }

    public DbMonitoringUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
        this.databaseListUiService = new DatabaseListUiServiceImpl(new DatabaseHealthFetcher(serviceLocator), serviceLocator);
        this.collectorStatusResolver = new DbCollectorStatusResolver(serviceLocator);
    }

    /**
     * Names every stored query with the hash code of the request.
     */
    @Override
    public void setQueryDisplayName(QueryNameRequestParams queryNameRequestParams) throws ServerException {
        SQLQueryStore store = serviceLocator.getDBMonService().sqlQueryStore();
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
        if (application == null) {
            throw new IllegalStateException("There is no database monitoring application");
        }
        return application.getId();
    }

    @Override
    public boolean hasDBAgentLicense() {
        try {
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
        return ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManagerInternal.class).isDBmonSnapshotsCaptureEnabled();
    }

    @Override
    public DatabaseBasicInfo getDatabaseInfo(long id, boolean isCluster) throws ServerException {
        DatabaseBasicInfo info = new DatabaseBasicInfo();
        info.setId(id);
        info.setCluster(isCluster);
        if (isCluster) {
            DBMonitorConfig config = serviceLocator.getDBMonService().dbMonitorConfigStore().getById(id);
            if (config == null) {
                throw new ServerException("No database collector with id " + id);
            }
            info.setName(config.getName());
            info.setType(DBMonServiceUtil.dbMonToController(config.getType()));
        } else {
            DBServer server = getDBServerById(id);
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
        List<DBServerType> skipped = skipDatabaseTypeList == null ? new ArrayList<DBServerType>() : Arrays.asList(skipDatabaseTypeList);
        List<DBServer> servers = new ArrayList<DBServer>();
        for (DBServer server : getAllDatabases()) {
            if (server != null && !skipped.contains(server.getType())) {
                servers.add(server);
            }
        }
        return servers.toArray(new DBServer[servers.size()]);
    }

    @Override
    public DBServer[] getDBServersByConfig(long configId) throws ServerException {
        Collection<com.appdynamics.dbmon.api.dtos.DBServer> servers = serviceLocator.getDBMonService().dbServerStore().getByConfig(configId);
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
        return toArray(getRows(parseTimeRange(timeRange), true, true, maxDataPointsPerMetric));
    }

    /**
     * The list rows (one per collector) without metric data.
     */
    @Override
    public DBServerListEntry[] getDatabaseList() throws ServerException {
        return toArray(getRows(TimeRangeUtil.getDefaultTimeRange(), false, false, 0));
    }

    @Override
    public DBServerListEntry[] getAllDatabasesMetricData(String timeRange, boolean includeRegularMetricData,
                                                         int maxDataPointsPerMetric) throws ServerException {
        return toArray(getRows(parseTimeRange(timeRange), true, includeRegularMetricData, maxDataPointsPerMetric));
    }

    /**
     * The list rows with the health over the time range and the status of their collector.
     */
    @Override
    public DBServerListEntry[] getAllDatabasesHealth(String timeRange, int maxDataPointsPerMetric) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = parseTimeRange(timeRange);
        List<DBServerListEntry> rows = getRows(timeRangeSpecifier, false, false, maxDataPointsPerMetric);
        databaseListUiService.setHealth(rows, timeRangeSpecifier);
        Map<Long, com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig> configs = new HashMap<>();
        for (DBMonitorConfig config : serviceLocator.getDBMonService().dbMonitorConfigStore().getAll()) {
            configs.put(config.getId(), DBMonServiceUtil.dbMonToControllerWithPasswordRedacted(config));
        }
        for (DBServerListEntry row : rows) {
            com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig config = configs.get(row.getConfigId());
            if (config != null) {
                collectorStatusResolver.fillStatus(row, config);
            }
        }
        return toArray(rows);
    }

    @Override
    public QueryListViewData getQueryListViewData(long id, boolean isCluster) throws ServerException {
        throw unsupported("query list view");
    }

    @Override
    public DBQueryListEntry[] getQueryListData(DBQueryListRequestData requestData) throws ServerException {
        throw unsupported("query list");
    }

    @Override
    public ClientListEntry[] getClientListData(DBQueryListRequestData requestData) throws ServerException {
        throw unsupported("client list");
    }

    @Override
    public CachedExecutionPlanListEntry[] getCachedExecutionPlanList(CachedExecutionPlanListRequestParams requestParams)
            throws ServerException {
        throw unsupported("cached execution plan list");
    }

    @Override
    public String[] getAllObservedSchemasForDBServer(long serverId) throws UiServiceException {
        List<String> schemas = observedValuesDao().getObservedSchemas(currentAccountId(), serverId);
        return schemas.toArray(new String[schemas.size()]);
    }

    @Override
    public String[] getAllObservedCommandTypesForDBServer(long serverId) throws UiServiceException {
        List<String> commandTypes = observedValuesDao().getObservedCommandTypes(currentAccountId(), serverId);
        return commandTypes.toArray(new String[commandTypes.size()]);
    }

    @Override
    public DBClusterTreeItem[] getClusterTopologyData(long dbId, String timeRange, int maxDataPointsPerMetric)
            throws ServerException {
        throw unsupported("cluster topology");
    }

    @Override
    public BlockingTreeItem[] getBlockingTreeData(long dbId, boolean isCluster, String timerange) throws ServerException {
        TimeRange timeRange = parseTimeRange(timerange).getTimeRange();
        List<BlockingTreeItem> items = new DbMonBlockingDao(dbi()).getBlockingRoots(currentAccountId(), dbId, isCluster,
                timeRange.getStartTime().getTime(), timeRange.getEndTime().getTime());
        return items.toArray(new BlockingTreeItem[items.size()]);
    }

    @Override
    public BlockingTreeItem[] getBlockingTreeChildrenData(long dbId, boolean isCluster, long fromTime, long toTime,
                                                          String blockingSessionId, Long blockerQueryId) throws ServerException {
        if (blockingSessionId == null) {
            throw new ServerException("No blocking session given");
        }
        List<BlockingTreeItem> items = new DbMonBlockingDao(dbi()).getBlockedSessions(currentAccountId(), dbId, isCluster,
                fromTime, toTime, blockingSessionId, blockerQueryId);
        return items.toArray(new BlockingTreeItem[items.size()]);
    }

    @Override
    public DBSnapshotListViewData getSnapshotListViewData(RequestSegmentDataFilter queryFilter, long id, boolean isCluster)
            throws ServerException {
        throw unsupported("snapshot list view");
    }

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

    private long currentAccountId() throws UiServiceException {
        try {
            return serviceLocator.getAccountManager().getCurrentAccount().getId();
        } catch (ServerException e) {
            throw new UiServiceException("Cannot read the current account", e);
        }
    }

    private static DbMonObservedValuesDao observedValuesDao() {
        return new DbMonObservedValuesDao(dbi());
    }

    private static DBI dbi() {
        return GuiceEJBInjectorHolder.getInjector().getInstance(DBI.class);
    }

    private static TimeRangeSpecifier parseTimeRange(String timeRange) throws ServerException {
        if (timeRange == null || timeRange.isEmpty()) {
            throw new ServerException("No time range given");
        }
        return TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timeRange);
    }

    private static DBServerListEntry[] toArray(List<DBServerListEntry> rows) {
        return rows.toArray(new DBServerListEntry[rows.size()]);
    }

    private static UnsupportedOperationException unsupported(String view) {
        return new UnsupportedOperationException("The database monitoring " + view + " is not supported");
    }
}
