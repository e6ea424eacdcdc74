/*
 * Builds the database-monitoring views of metric data: list entries for monitored databases, KPI
 * and hardware graph data for a whole monitor config or a single server, live-view snapshots,
 * long-term reports filtered by weekday and hour, and per-node availability flags. Most public
 * methods load a monitor config and its servers from the dbmon service stores. They then pick a
 * metric scope (a component for a config with several servers, a node for one server) and a list
 * of metric names based on server type, host OS and whether OS monitoring is on. Next they ask the
 * metric query manager for regular, rolled-up or baseline data. Private helpers copy the returned
 * metrics into the DTO maps and skip any entry whose metric name is the "METRIC DATA NOT FOUND"
 * marker. The bean keeps no per-call state, and every metric query runs against the id of the DB
 * monitoring application.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import com.appdynamics.dbmon.api.dtos.DBHostOS;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBListEntry;
import com.fenvetra.ee.controller.api.dto.dbmon.DBLiveViewMetricData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.ui.dbmon.IDBDashboardManager;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.dbmon.IDBServerMetricQueryManagerInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

@Stateless
@Local({ IDBDashboardManager.class})
@PermitAll
@Interceptors(GuiceInterceptor.class)
public class DBDashboardManagerBean extends AControllerSessionBean implements IDBDashboardManager {

    // Source of all metric data. getMetricData covers one scope. getBatchMetricData covers many
    // scopes and returns results keyed by entity id. getBaselineMetricData supplies baseline
    // series.
    @EJB
    private IDBServerMetricQueryManagerInternal dbMetricManager;

    // Supplies the DB monitoring application, whose id every metric query here is made against.
    @EJB
    private IApplicationManager appMgr;

    // Gives access to the monitor config store and the DB server store, looked up by config id, by
    // server id or by a set of config ids.
    @EJB
    private IDBMonService dbMonService;

    // Turns a server's node id into its component id for the config-wide (cluster) views.
    @EJB
    private IApplicationComponentManager applicationComponentManager;

    // Looked up in one batch by the list method to find each representative node's tier, instead
    // of making one call per node.
    @Inject
    private IMetadataCache metadataCache;

    // KPI set for the cluster and server graphs; the server graph appends DB_CPU_CORE_METRIC. The
    // first name decides the baseline granularity in fetchAndPopulateMetricDataForDashboard,
    // because that method reads metricNames[0].
    private static final String[] DB_KPI_METRICS = new String[]{"DB|KPI|Calls per Minute",
            "DB|KPI|Time Spent in Executions (s)", "DB|KPI|Number of Connections"};

    // Full OS set with System and User CPU plus used-memory percentage. The cluster hardware graph
    // always uses it. The server hardware graph uses it unless the basic SQL Server or RDS case
    // applies.
    private static final String[] HARDWARE_METRICS = new String[]{
            "Hardware Resources|CPU|System",
            "Hardware Resources|CPU|User",
            "Hardware Resources|Memory|Used %",
            "Hardware Resources|Disks|KB read/sec",
            "Hardware Resources|Disks|KB written/sec",
            "Hardware Resources|Network|Incoming KB/sec",
            "Hardware Resources|Network|Outgoing KB/sec"
    };
    // Used for MSSQL servers with OS monitoring off. A single %Busy figure takes the place of the
    // System and User CPU split, and there are no network metrics.
    private static final String[] SQLSERVER_BASIC_HARDWARE_METRICS = {
            "Hardware Resources|CPU|%Busy",
            "Hardware Resources|Memory|Used %",
            "Hardware Resources|Disks|KB read/sec",
            "Hardware Resources|Disks|KB written/sec"};
    // RDS hosts report CPU as %Busy and memory as free megabytes rather than a used percentage.
    private static final String[] RDS_HARDWARE_METRICS = {
            "Hardware Resources|CPU|%Busy",
            "Hardware Resources|Memory|Free (MB)",
            "Hardware Resources|Disks|KB read/sec",
            "Hardware Resources|Disks|KB written/sec",
            "Hardware Resources|Network|Incoming KB/sec",
            "Hardware Resources|Network|Outgoing KB/sec"};

    // Metrics for list entries, used by getAllDBList and getKPIMetricDataForDBServer whatever the
    // server type.
    private static final String[] METRICS_FOR_DB_LIST = new String[]{"DB|KPI|Calls per Minute",
            "DB|KPI|Time Spent in Executions (s)", "Hardware Resources|CPU|%Busy"};

    // Each name here has a matching case in populateHardwareMetricsData, so all seven reach a
    // setter on the live-view DTO.
    private static final String[] METRICS_FOR_DB_LIVE_VIEW = new String[]{"Hardware Resources|CPU|System",
            "Hardware Resources|CPU|User", "Hardware Resources|CPU|%Idle", "Hardware Resources|CPU|IOWait",
            "Hardware Resources|Memory|Used (MB)", "Hardware Resources|Memory|Total (MB)",
            "Hardware Resources|Memory|Used %"};
    // RDS live view: the two names map to the %Busy and Free (MB) setters.
    private static final String[] RDS_METRICS_FOR_DB_LIVE_VIEW = new String[]{"Hardware Resources|CPU|%Busy",
            "Hardware Resources|Memory|Free (MB)"};

    // Long-term report set when no hardware metrics apply: KPI only.
    private static final String[] LONG_TERM_REPORT_DB_KPI_METRICS = new String[]{"DB|KPI|Calls per Minute",
            "DB|KPI|Time Spent in Executions (s)"};

    // Long-term report set for non-RDS hosts with OS monitoring on, which adds the CPU System and
    // User split.
    private static final String[] LONG_TERM_REPORT_DB_KPI_HARDWARE_METRICS = new String[]{"DB|KPI|Calls per Minute",
            "DB|KPI|Time Spent in Executions (s)", "Hardware Resources|CPU|System", "Hardware Resources|CPU|User"};

    // Long-term report set for MSSQL with OS monitoring off. It holds the same names as the RDS
    // set but is chosen under a different condition.
    private static final String[] SQL_SERVER_BASIC_LONG_TERM_REPORT_DB_KPI_HARDWARE_METRICS = new String[]{"DB|KPI|Calls per Minute",
            "DB|KPI|Time Spent in Executions (s)", "Hardware Resources|CPU|%Busy"};

    // Long-term report set for RDS hosts with OS monitoring on.
    private static final String[] LONG_TERM_REPORT_DB_KPI_RDS_HARDWARE_METRICS = new String[]{"DB|KPI|Calls per Minute",
            "DB|KPI|Time Spent in Executions (s)", "Hardware Resources|CPU|%Busy"};

    // Availability check: DB Availability is read first, and Calls per Minute is the fallback sign
    // that a node is up.
    private static final String[] DB_AVAILABILITY_METRIC =
            new String[]{
                    "DB|KPI|DB Availability",
                    "DB|KPI|Calls per Minute"
            };

    // Public; appended after DB_KPI_METRICS for the single-server KPI graph, giving four names.
    public static final String[] DB_CPU_CORE_METRIC = new String[]{"DB|Server Statistic|CPU Cores"};


    // Returns the config name only for a cluster with a non-null config, and otherwise the server
    // name. For example, isCluster true with a null config falls through to the server name. With
    // nothing usable it returns the initial empty string. Both callers here pass false. Nothing in
    // the body throws ServerException.
    public static String getDBName(DBServer dbServer, com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig dbConfig, boolean isCluster) throws ServerException {
        String dbName = "";
        if (isCluster && dbConfig != null) {
            dbName = dbConfig.getName();
        } else if (dbServer != null) {
            dbName = dbServer.getName();
        }
        return dbName;
    }

    // Chooses which map of DBDashboardGraphData updateDashboardGraphData writes to: baseline,
    // rolled-up or regular metric data.
    public enum MetricDataType {

        BASELINE,
        ROLLUP,
        REGULAR
    }

    // Builds one DBListEntry per config, in three phases. First it gathers servers per config.
    // Then it turns each config with servers into either a component scope (several servers) or a
    // node scope (one server), indexed by that scope id. Finally it runs batch metric queries per
    // scope kind and routes results back through those indexes. Configs with no servers still get
    // an entry, but it carries only config fields and no metrics.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBListEntry[] getDataForConfigAndMetrics(final List<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> dbMonConfigs, final String[] metrics,
                                                    TimeRangeSpecifier timeRangeSpecifier, boolean includeRolledUpMetricData, boolean includeRegularMetricData,
                                                    int maxDataPointsPerMetric) throws ServerException {

        // A missing application or an empty converted config list gives an empty array before any
        // store or metric call.
        final Application dbmonApplication = appMgr.getDBMonitoringApplication();
        final com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig[] configs = DBMonServiceUtil.dbMonToController(dbMonConfigs);

        if (dbmonApplication == null || configs.length == 0) {
            return new DBListEntry[0];
        }

        final long applicationId = dbmonApplication.getId();
        // Each entry sits in configIdToListEntry, which becomes the result. Only entries with
        // servers also sit in the node or component index, which route batch results back by the
        // scope id the metric manager returns.
        Map<Long, DBListEntry> nodeIdToListEntry = new HashMap<Long, DBListEntry>();
        Map<Long, DBListEntry> componentIdToListEntry = new HashMap<Long, DBListEntry>();
        Map<Long, DBListEntry> configIdToListEntry = new HashMap<Long, DBListEntry>();
        // Node-level and component-level scopes are kept apart because each kind is queried and
        // routed through its own index.
        List<EntityDefinition> dbServerScopes = new ArrayList<EntityDefinition>();
        List<EntityDefinition> clusterScopes = new ArrayList<EntityDefinition>();

        // A set, so a config id repeated in the input is fetched once.
        Set<Long> configIds = new HashSet<Long>();
        //to get id of each config
        for (com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig config : configs) {
            configIds.add(config.getId());
        }
        //get （every configId, dbServers）
        Map<Long, Collection<DBServer>> configIdToDBServers = dbMonService.dbServerStore().getByConfigs(configIds);

        //get all nodeId
        Set<Long> nodeIds =
                Arrays.stream(configs)
                        .map(DBMonitorConfig::getId)
                        .map(configIdToDBServers::get)
                        .filter(CollectionUtils::isNotEmpty)
                        .map(this::getRepresentativeDBServerFromNonEmptyCollection)
                        .map(DBServer::getNodeId)
                        .collect(Collectors.toSet());
        // Each set member is the node of a config's representative server. Its tier is later used
        // as the component id for multi-server configs.
        Map<Long, NodeProto.Node> nodeMap = metadataCache.getNodesByIds(nodeIds);
        // Maps node id to tier id; only nodes found by the cache appear here.
        Map<Long, Long> nodeIdToComponentIdMap = nodeMap.values().stream()
                .collect(Collectors.toMap(NodeProto.Node::getId, NodeProto.Node::getTier));


        // Entries are keyed by config id, so a duplicate config id in the input leaves only the
        // last entry.
        for (com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig config : configs) {
            DBListEntry entry = new DBListEntry();
            DBServerType dbServerType = config.getType();
            entry.setDbType(dbServerType);
            entry.setHardwareMonitoringEnabled(config.isEnableOSMonitor());
            entry.setName(config.getName());
            entry.setConfigId(config.getId());
            configIdToListEntry.put(config.getId(), entry);

            //先取出所有server，判断有多少个
            Collection<DBServer> dbServers = configIdToDBServers.get(config.getId());
            //if server number>1, it is cluster scope
            if (dbServers != null && !dbServers.isEmpty()) {
                // The same ranking as in the nodeIds stream, so the node looked up in the cache is
                // the one used here.
                DBServer dbServer = getRepresentativeDBServerFromNonEmptyCollection(dbServers);
                // With two or more servers, metrics are read for the whole component. The entry's
                // id, node and role still come from the representative server.
                if (dbServers.size() > 1) {
                    long nodeId = dbServer.getNodeId();
                    long componentId = nodeIdToComponentIdMap.get(nodeId);
                    entry.setId(dbServer.getId());
                    entry.setComponentId(componentId);
                    entry.setNodeId(nodeId);
                    entry.setRole(DBMonServiceUtil.dbMonToController(dbServer.getRole()));
                    //use componentId to prepare clusterScopes and componentIdToListEntry
                    clusterScopes.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId));
                    // Two multi-server configs on the same component would leave only the later
                    // entry here, and only that entry would get the component's metrics.
                    componentIdToListEntry.put(componentId, entry);
                } else {
                    // A single server is queried at node level using its own node id.
                    entry.setId(dbServer.getId());
                    entry.setNodeId(dbServer.getNodeId());
                    entry.setRole(DBMonServiceUtil.dbMonToController(dbServer.getRole()));
                    //use nodeId to prepare dbserverScopes and nodeIdToListEntry
                    dbServerScopes.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, dbServer.getNodeId()));
                    // Keyed by node id, matching the keys the batch query returns for node scopes.
                    nodeIdToListEntry.put(dbServer.getNodeId(), entry);
                }

            }
        }

        // Regular data honours maxDataPointsPerMetric. The rolled-up query passes -1 instead and
        // fills the separate rolled-up map.
        if (dbServerScopes.size() > 0) {
            if (includeRegularMetricData) {
                fetchAndPopulateMetricData(applicationId, timeRangeSpecifier, dbServerScopes, nodeIdToListEntry, false, metrics,
                        maxDataPointsPerMetric);
            }
            if (includeRolledUpMetricData) {
                fetchAndPopulateMetricData(applicationId, timeRangeSpecifier, dbServerScopes, nodeIdToListEntry, true, metrics, -1);
            }
        }

        // Component scopes go through the same two queries but route results through the component
        // index.
        if (clusterScopes.size() > 0) {
            if (includeRegularMetricData) {
                fetchAndPopulateMetricData(applicationId, timeRangeSpecifier, clusterScopes, componentIdToListEntry, false, metrics,
                        maxDataPointsPerMetric);
            }
            if (includeRolledUpMetricData) {
                fetchAndPopulateMetricData(applicationId, timeRangeSpecifier, clusterScopes, componentIdToListEntry, true, metrics, -1);
            }
        }


        // The order comes from a HashMap, so it does not follow the input config order.
        Collection<DBListEntry> allServerListEntries = configIdToListEntry.values();
        return allServerListEntries.toArray(new DBListEntry[allServerListEntries.size()]);
    }

    // Picks the first server after sorting by role in reversed natural order, then by newest
    // modifiedOn, then by highest id. For example, two servers with equal role and modifiedOn and
    // ids 7 and 9 give the one with id 9. The input is copied into a list so it can be sorted. The
    // caller must pass a non-empty collection, or get(0) fails.
    private DBServer getRepresentativeDBServerFromNonEmptyCollection(Collection<DBServer> dbServers) {
        List<DBServer> dbServerList = new ArrayList<>(dbServers);
        dbServerList.sort(
                Comparator.comparing(DBServer::getRole).reversed()
                        .thenComparing(Comparator.comparing(DBServer::getModifiedOn).reversed())
                        .thenComparing(Comparator.comparing(DBServer::getId).reversed()));
        return dbServerList.get(0);
    }

    // One batch call covers all scopes. Each result key is a scope id and is looked up in
    // idToListEntry, so that map must be keyed the same way as the scopes. An id missing from the
    // map gives null, which populateMetricData ignores.
    private void fetchAndPopulateMetricData(long applicationId, TimeRangeSpecifier timeRangeSpecifier, List<EntityDefinition> scopes,
                                            Map<Long, DBListEntry> idToListEntry, boolean isRollup, String[] metrics, int maxDataPointsPerMetric)
            throws ServerException {

        Map<Long, Map<String, MetricData>> idToMetricData = dbMetricManager.getBatchMetricData(applicationId,
                metrics, scopes.toArray(new EntityDefinition[scopes.size()]), isRollup, timeRangeSpecifier, maxDataPointsPerMetric);

        for (Map.Entry<Long, Map<String, MetricData>> entry : idToMetricData.entrySet()) {
            Long id = entry.getKey();
            Map<String, MetricData> metricDatas = entry.getValue();
            populateMetricData(idToListEntry.get(id), metricDatas, isRollup);
        }
    }

    // Loads every monitor config and delegates with the list metric set.
    @Override
    @Deprecated
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBListEntry[] getAllDBList(TimeRangeSpecifier timeRangeSpecifier, boolean includeRolledUpMetricData,
                                      boolean includeRegularMetricData, int maxDataPointsPerMetric) throws ServerException {
        List<com.appdynamics.dbmon.api.dtos.DBMonitorConfig> dbMonConfigs = dbMonService.dbMonitorConfigStore().getAll();
        return getDataForConfigAndMetrics(dbMonConfigs, METRICS_FOR_DB_LIST, timeRangeSpecifier, includeRolledUpMetricData, includeRegularMetricData,
                maxDataPointsPerMetric);
    }

    // Graph data for a whole config at component level. The component is found from the first
    // server the collection's iterator returns, not from the representative ranking used by the
    // list. Config fields are always set, but metrics are fetched only when the config has at
    // least one server.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBDashboardGraphData getDBClusterDashboardKPIGraphData(long configId, boolean includeBaseline,
                                                                  long baselineId, TimeRangeSpecifier range, int maxDataPointsPerMetric) throws ServerException {

        DBDashboardGraphData dashboardGraphData = new DBDashboardGraphData();
        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig dbConfig = DBMonServiceUtil.dbMonToController(dbMonService.dbMonitorConfigStore().getById(configId));
        Collection<DBServer> dbServers = dbMonService.dbServerStore().getByConfig(configId);
        DBServerType dbServerType = dbConfig.getType();

        dashboardGraphData.setConfigId(dbConfig.getId());
        dashboardGraphData.setDbType(dbServerType);
        dashboardGraphData.setHardwareMonitoringEnabled(dbConfig.isEnableOSMonitor());
        dashboardGraphData.setDbName(dbConfig.getName());

        if (dbServers != null && !dbServers.isEmpty()) {

            ApplicationComponentNode applicationComponentNode = applicationComponentManager
                    .getApplicationComponentNodeById(dbServers.iterator().next().getNodeId());
            long componentId = applicationComponentNode.getComponentId();
            dashboardGraphData.setComponentId(componentId);
            EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
            fetchAndPopulateMetricDataForDashboard(dashboardGraphData, DB_KPI_METRICS, scope, range, includeBaseline, baselineId,
                    maxDataPointsPerMetric);
        }

        return dashboardGraphData;
    }

    // Cluster hardware view. When OS monitoring is off it returns only that flag. Otherwise it
    // always uses HARDWARE_METRICS, with no MSSQL-basic or RDS variant, and does not set db type
    // or name.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBDashboardGraphData getDBClusterDashboardHardwareGraphData(long configId, boolean includeBaseline,
                                                                       long baselineId, TimeRangeSpecifier range, int maxDataPointsPerMetric) throws ServerException {

        DBDashboardGraphData dashboardGraphData = new DBDashboardGraphData();
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig dbMonConfig = dbMonService.dbMonitorConfigStore().getById(configId);
        boolean isHardwareMonitoringEnabled = dbMonConfig.isEnableOSMonitor();

        dashboardGraphData.setHardwareMonitoringEnabled(isHardwareMonitoringEnabled);

        if (isHardwareMonitoringEnabled) {
            Collection<DBServer> dbServers = dbMonService.dbServerStore().getByConfig(configId);
            if (dbServers != null && !dbServers.isEmpty()) {

                ApplicationComponentNode applicationComponentNode = applicationComponentManager
                        .getApplicationComponentNodeById(dbServers.iterator().next().getNodeId());
                long componentId = applicationComponentNode.getComponentId();
                EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);

                fetchAndPopulateMetricDataForDashboard(dashboardGraphData, HARDWARE_METRICS, scope, range, includeBaseline, baselineId,
                        maxDataPointsPerMetric);
            }
        }

        return dashboardGraphData;
    }

    // Single-server KPI graph at node level. Hardware monitoring is read by
    // isHardwareMonitoringEnabled, which loads the server and config again.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBDashboardGraphData getDBServerDashboardKPIGraphData(long dbServerId, boolean includeBaseline,
                                                                 long baselineId, TimeRangeSpecifier range, int maxDataPointsPerMetric) throws ServerException {

        DBDashboardGraphData dashboardGraphData = new DBDashboardGraphData();

        DBServer dbServer = dbMonService.dbServerStore().getById(dbServerId);
        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig dbConfig = DBMonServiceUtil.dbMonToController(dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId()));
        DBServerType dbServerType = dbConfig.getType();
        String dbName = getDBName(dbServer, dbConfig, false);

        dashboardGraphData.setConfigId(dbConfig.getId());
        dashboardGraphData.setDbName(dbName);
        dashboardGraphData.setDbType(dbServerType);
        dashboardGraphData.setHardwareMonitoringEnabled(isHardwareMonitoringEnabled(dbServerId));
        dashboardGraphData.setNodeId(dbServer.getNodeId());
        EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, dbServer.getNodeId());

        // ArrayUtils.addAll builds the joined array with the first array's component type, so the
        // cast to String[] holds; the result has four names with CPU Cores last.
        String[] metricNames = (String[]) ArrayUtils.addAll(DB_KPI_METRICS, DB_CPU_CORE_METRIC);
        fetchAndPopulateMetricDataForDashboard(dashboardGraphData, metricNames, scope, range, includeBaseline, baselineId,
                maxDataPointsPerMetric);

        return dashboardGraphData;
    }

    // Server hardware graph. The metric set is chosen first and the fetch decision is made
    // separately. For example, MSSQL with OS monitoring off uses the basic set and still fetches
    // through the MSSQL clause. A non-MSSQL RDS host with OS monitoring off gets the RDS flag but
    // no fetch.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBDashboardGraphData getDBServerDashboardHardwareGraphData(long dbServerId, boolean includeBaseline,
                                                                      long baselineId, TimeRangeSpecifier range, int maxDataPointsPerMetric) throws ServerException {
        final DBDashboardGraphData dashboardGraphData = new DBDashboardGraphData();
        final boolean isHardwareMonitoringEnabled = isHardwareMonitoringEnabled(dbServerId);
        dashboardGraphData.setHardwareMonitoringEnabled(isHardwareMonitoringEnabled);
        final DBServer dbServer = dbMonService.dbServerStore().getById(dbServerId);
        // A missing server or config returns early with only the hardware flag set; db type stays
        // unset because it is assigned last.
        if (dbServer == null) {
            return dashboardGraphData;
        }
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig dbMonConfig = dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId());
        if (dbMonConfig == null) {
            return dashboardGraphData;
        }
        String[] hardwareMetrics = HARDWARE_METRICS;
        // The MSSQL-basic check comes first, so an MSSQL RDS host with OS monitoring off gets the
        // basic set, not the RDS set.
        if (DBMonServiceUtil.dbMonToController(dbMonConfig.getType()) == DBServerType.MSSQL && !isHardwareMonitoringEnabled) {
            hardwareMetrics = SQLSERVER_BASIC_HARDWARE_METRICS;
        } else if (dbMonConfig.getHostOS() == DBHostOS.RDS) {
            hardwareMetrics = RDS_HARDWARE_METRICS;
            dashboardGraphData.setRdsHostOSType(true);
        }

        // MSSQL servers always fetch, since basic hardware metrics exist without OS monitoring;
        // other types fetch only with OS monitoring on.
        if (isHardwareMonitoringEnabled || DBMonServiceUtil.dbMonToController(dbMonConfig.getType()) == DBServerType.MSSQL) {
            EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, dbServer.getNodeId());
            fetchAndPopulateMetricDataForDashboard(dashboardGraphData, hardwareMetrics, scope, range, includeBaseline, baselineId,
                    maxDataPointsPerMetric);
        }
        dashboardGraphData.setDbType(DBMonServiceUtil.dbMonToController(dbMonConfig.getType()));

        return dashboardGraphData;
    }

    // Node-level KPI entry for one server. It always uses METRICS_FOR_DB_LIST. A missing server or
    // config returns an empty entry, but only after the DB monitoring application has been looked
    // up.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBListEntry getKPIMetricDataForDBServer(long dbServerId, TimeRangeSpecifier timeRange, boolean includeRolledUpMetricData,
                                                   boolean includeRegularMetricData, int maxDataPointsPerMetric) throws ServerException {

        DBListEntry entry = new DBListEntry();
        long applicationId = appMgr.getDBMonitoringApplication().getId();
        DBServer dbServer = dbMonService.dbServerStore().getById(dbServerId);
        if (dbServer == null) {
            return entry;
        }

        long nodeId = dbServer.getNodeId();
        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig dbConfig = DBMonServiceUtil.dbMonToController(dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId()));
        if (dbConfig == null) {
            return entry;
        }
        DBServerType dbServerType = dbConfig.getType();

        entry.setDbType(dbServerType);
        entry.setId(dbServerId);
        entry.setNodeId(nodeId);

        EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId);

        // Uses the DBListEntry overload, which fills regular and rolled-up maps according to the
        // two flags instead of the graph's regular, rolled-up and baseline maps.
        fetchAndPopulateMetricDataForDashboard(entry, scope, applicationId, timeRange, includeRolledUpMetricData, includeRegularMetricData,
                maxDataPointsPerMetric);

        return entry;
    }

    // Live view fills DTO fields with the latest value of each hardware metric. The RDS flag is
    // set only in the OS-monitoring branch. Non-MSSQL servers with OS monitoring off get only the
    // hardware flag.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBLiveViewMetricData getDBLiveViewMetricData(long dbServerId, TimeRangeSpecifier timeRange, int maxDataPointsPerMetric)
            throws ServerException {

        DBLiveViewMetricData liveViewMetricData = new DBLiveViewMetricData();
        DBServer dbServer = dbMonService.dbServerStore().getById(dbServerId);
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig dbMonConfig = dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId());

        liveViewMetricData.setHardwareMonitoringEnabled(dbMonConfig.isEnableOSMonitor());

        // Get hardware metrics data for basic SQL Server monitoring or if hardware monitoring is enabled
        if (DBMonServiceUtil.dbMonToController(dbMonConfig.getType()) == DBServerType.MSSQL && !dbMonConfig.isEnableOSMonitor()) {
            // Of the basic SQL Server names, only %Busy and Memory Used % have a case in
            // populateHardwareMetricsData; the disk metrics are fetched and then dropped.
            populateHardwareMetricsData(liveViewMetricData, SQLSERVER_BASIC_HARDWARE_METRICS, dbServer, timeRange, maxDataPointsPerMetric);
        } else if (dbMonConfig.isEnableOSMonitor()) {
            liveViewMetricData.setRdsHostOSType(dbMonConfig.getHostOS() == DBHostOS.RDS);
            if (liveViewMetricData.isRdsHostOSType()) {
                populateHardwareMetricsData(liveViewMetricData, RDS_METRICS_FOR_DB_LIVE_VIEW, dbServer, timeRange,
                        maxDataPointsPerMetric);
            } else {
                populateHardwareMetricsData(liveViewMetricData, METRICS_FOR_DB_LIVE_VIEW, dbServer, timeRange, maxDataPointsPerMetric);
            }
        }

        return liveViewMetricData;
    }

    // Long-term report for a whole config at component level. Baseline is turned off, with -1L as
    // its id. The weekday and hour filter runs even when no servers were found, and then has no
    // slices to trim.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBDashboardGraphData getDBClusterDashboardLongTermReportGraphData(long configId, TimeRangeSpecifier range,
                                                                             Set<Integer> dayFilter, Set<Integer> hourFilter, TimeZone timezone, int maxDataPointsPerMetric)
            throws ServerException {

        DBDashboardGraphData dashboardGraphData = new DBDashboardGraphData();

        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig dbConfig = DBMonServiceUtil.dbMonToController(dbMonService.dbMonitorConfigStore().getById(configId));
        Collection<DBServer> dbServers = dbMonService.dbServerStore().getByConfig(configId);

        DBServerType dbServerType = dbConfig.getType();

        boolean isHardwareMonitoringEnabled = dbConfig.isEnableOSMonitor();
        dashboardGraphData.setDbType(dbServerType);
        dashboardGraphData.setHardwareMonitoringEnabled(dbConfig.isEnableOSMonitor());
        dashboardGraphData.setDbName(dbConfig.getName());
        dashboardGraphData.setHardwareMonitoringEnabled(isHardwareMonitoringEnabled);

        if (dbServers != null && !dbServers.isEmpty()) {

            ApplicationComponentNode applicationComponentNode = applicationComponentManager
                    .getApplicationComponentNodeById(dbServers.iterator().next().getNodeId());
            long componentId = applicationComponentNode.getComponentId();
            dashboardGraphData.setComponentId(componentId);
            EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
            // With OS monitoring on, this path adds the System and User CPU split whatever the
            // host OS; there is no RDS or MSSQL-basic variant here.
            if (isHardwareMonitoringEnabled) {
                fetchAndPopulateMetricDataForDashboard(dashboardGraphData, LONG_TERM_REPORT_DB_KPI_HARDWARE_METRICS, scope, range, false, -1L,
                        maxDataPointsPerMetric);
            } else {
                fetchAndPopulateMetricDataForDashboard(dashboardGraphData, LONG_TERM_REPORT_DB_KPI_METRICS, scope, range, false, -1L,
                        maxDataPointsPerMetric);
            }
        }

        applyLongTermReportFilter(dashboardGraphData, dayFilter, hourFilter, timezone);

        return dashboardGraphData;
    }

    // Long-term report for one server at node level. The metric set is chosen by OS monitoring,
    // then by host OS, then by MSSQL type, and the result is then trimmed by the weekday and hour
    // filters.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public DBDashboardGraphData getDBServerDashboardLongTermReportGraphData(long dbServerId, TimeRangeSpecifier range,
                                                                            Set<Integer> dayFilter, Set<Integer> hourFilter, TimeZone timezone, int maxDataPointsPerMetric)
            throws ServerException {

        DBDashboardGraphData dashboardGraphData = new DBDashboardGraphData();

        DBServer dbServer = dbMonService.dbServerStore().getById(dbServerId);
        com.fenvetra.ee.controller.api.dto.dbmon.DBMonitorConfig dbConfig = DBMonServiceUtil.dbMonToController(dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId()));
        DBServerType dbServerType = dbConfig.getType();
        boolean isHardwareMonitoringEnabled = isHardwareMonitoringEnabled(dbServerId);

        String dbName = getDBName(dbServer, dbConfig, false);

        dashboardGraphData.setDbName(dbName);
        dashboardGraphData.setDbType(dbServerType);
        dashboardGraphData.setHardwareMonitoringEnabled(isHardwareMonitoringEnabled);
        dashboardGraphData.setNodeId(dbServer.getNodeId());
        EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, dbServer.getNodeId());
        // Default is KPI only; it remains in use for non-MSSQL servers with OS monitoring off.
        String[] metrics = LONG_TERM_REPORT_DB_KPI_METRICS;
        if (isHardwareMonitoringEnabled) {// if hardware monitoring is turned on means- we have Hardware metrics
            // The controller host OS is turned back into the dbmon enum so it can be compared with
            // DBHostOS.RDS.
            if (DBMonServiceUtil.controllerToDBMon(dbConfig.getHostOS()) == DBHostOS.RDS) {
                metrics = LONG_TERM_REPORT_DB_KPI_RDS_HARDWARE_METRICS;
                dashboardGraphData.setRdsHostOSType(true);
            } else {
                metrics = LONG_TERM_REPORT_DB_KPI_HARDWARE_METRICS;
            }
        } else if (dbConfig.getType() == DBServerType.MSSQL && !isHardwareMonitoringEnabled) {// if hardware monitoring is turned off and the plugin
            // installed is MSSQL
            metrics = SQL_SERVER_BASIC_LONG_TERM_REPORT_DB_KPI_HARDWARE_METRICS;
        }

        fetchAndPopulateMetricDataForDashboard(dashboardGraphData, metrics, scope, range, false, -1L, maxDataPointsPerMetric);

        applyLongTermReportFilter(dashboardGraphData, dayFilter, hourFilter, timezone);

        return dashboardGraphData;
    }

    // Every requested node starts as false. One rolled-up batch query then covers the last five
    // minutes with a single data point per metric. A node is marked true when DB Availability has
    // data, or failing that when Calls per Minute has data. Nodes absent from the result stay
    // false.
    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    @PermitAll
    public Map<Long, Boolean> getAvailabilityMetricByNode(final Set<Long> nodeIds) throws ServerException {
        Map<Long, Boolean> nodeIdToAvailability = new HashMap<Long, Boolean>();

        Application app = appMgr.getDBMonitoringApplication();
        // A missing application or an empty or null id set returns an empty map rather than a map
        // of false values.
        if (app == null || nodeIds == null || nodeIds.isEmpty()) {
            return nodeIdToAvailability;
        }

        for (final long nodeId : nodeIds) {
            nodeIdToAvailability.put(nodeId, false);
        }

        Map<Long, Map<String, MetricData>> metricResults = dbMetricManager.getBatchMetricData(app.getId(), DB_AVAILABILITY_METRIC,
                getScopes(nodeIds), true, getTimeRangeforAvailabilityData(), 1);

        // An empty or null result keeps the all-false defaults from the loop above.
        if (metricResults == null || metricResults.isEmpty()) {
            return nodeIdToAvailability;
        }
        for (final Map.Entry<Long, Map<String, MetricData>> metricResult : metricResults.entrySet()) {
            long nodeId = metricResult.getKey();
            if (isMetricResultEmptyForMetric(metricResult, "DB|KPI|DB Availability")) {
                if (isMetricResultEmptyForMetric(metricResult, "DB|KPI|Calls per Minute")) {
                    nodeIdToAvailability.put(nodeId, false);
                } else {
                    nodeIdToAvailability.put(nodeId, true);
                }
            } else {
                nodeIdToAvailability.put(nodeId, true);
            }
        }

        return nodeIdToAvailability;
    }

    // Treats a null entry or null metric map as empty. So is a metric whose name is the not-found
    // marker or whose timeslice array is null or zero-length.
    private static boolean isMetricResultEmptyForMetric(final Map.Entry<Long, Map<String, MetricData>> metricResult, final String metricName) {
        if(metricResult == null || metricResult.getValue() == null) {
            return true;
        }
        String resultValue = metricResult.getValue().get(metricName).getMetricName();
        MetricDataTimeslice[] timeSlices = metricResult.getValue().get(metricName).getDataTimeslices();
        if (resultValue.equals("METRIC DATA NOT FOUND") || timeSlices == null || timeSlices.length == 0) {
            return true;
        }
        return false;
    }

    // A relative range ending now and covering the last five minutes.
    private static TimeRangeSpecifier getTimeRangeforAvailabilityData() {
        TimeRangeSpecifier timeRange = new TimeRangeSpecifier();
        timeRange.setType(TimeRangeSpecifierType.BEFORE_NOW);
        timeRange.setDurationInMinutes(5);
        return timeRange;
    }

    // One node-level scope per id, in the set's iteration order; null or empty input gives a
    // zero-length array.
    private static IEntityDefinition[] getScopes(final Set<Long> nodeIds) {
        if (nodeIds == null || nodeIds.isEmpty()) {
            return new IEntityDefinition[0];
        }

        final List<IEntityDefinition> scopes = new ArrayList<IEntityDefinition>(nodeIds.size());
        for (final long id : nodeIds) {
            scopes.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, id));
        }

        return scopes.toArray(new EntityDefinition[nodeIds.size()]);
    }

    //筛选
    private void applyLongTermReportFilter(DBDashboardGraphData dashboardGraphData, Set<Integer> dayFilter, Set<Integer> hourFilter,
                                           TimeZone timeZone) {

        // With both filters null, the data is left as fetched. A non-null but empty set keeps no
        // slices, since contains never matches.
        if (dayFilter == null && hourFilter == null)
            return;

        // Day and hour are read in the given time zone. DAY_OF_WEEK runs from 1 (Sunday) to 7
        // (Saturday), and HOUR_OF_DAY from 0 to 23. For example, a slice starting Monday at 14:30
        // in that zone gives day 2, hour 14. It is kept when each filter is null or contains its
        // value.
        Calendar cal = Calendar.getInstance(timeZone);

        // Only the regular metric map is trimmed; rolled-up and baseline maps keep every slice.
        for (Map.Entry<String, MetricData> entry : dashboardGraphData.getMetricDatas().entrySet()) {
            MetricDataTimeslice[] metricDataTimeslices = entry.getValue().getDataTimeslices();
            List<MetricDataTimeslice> filteredTimeslices = new ArrayList<MetricDataTimeslice>();
            for (MetricDataTimeslice metricDataTimeslice : metricDataTimeslices) {
                // The single Calendar is reused; setTime replaces the previous slice's instant
                // before each read.
                cal.setTime(metricDataTimeslice.getStartTime());
                if ((dayFilter == null || dayFilter.contains(cal.get(Calendar.DAY_OF_WEEK))) && (hourFilter == null || hourFilter.contains(cal.get(Calendar.HOUR_OF_DAY)))) {
                    filteredTimeslices.add(metricDataTimeslice);
                }
            }

            //用过滤的值替换metricDataTimeslices
            entry.getValue().setDataTimeslices(filteredTimeslices.toArray(new MetricDataTimeslice[0]));

        }
    }

    // Fills a list entry with METRICS_FOR_DB_LIST for the given scope, rolled-up first when asked,
    // then regular, each into its own map.
    private void fetchAndPopulateMetricDataForDashboard(DBListEntry dbListEntry, EntityDefinition scope, long applicationId,
                                                        TimeRangeSpecifier timeRange, boolean includeRolledUpMetricData, boolean includeRegularMetricData,
                                                        int maxDataPointsPerMetric) throws ServerException {

        if (includeRolledUpMetricData) {
            Map<String, MetricData> result = dbMetricManager.getMetricData(applicationId, METRICS_FOR_DB_LIST, scope, true,
                    timeRange, maxDataPointsPerMetric);
            populateMetricData(dbListEntry, result, true);
        }
        if (includeRegularMetricData) {
            Map<String, MetricData> result = dbMetricManager.getMetricData(applicationId, METRICS_FOR_DB_LIST, scope, false, timeRange,
                    maxDataPointsPerMetric);
            populateMetricData(dbListEntry, result, false);
        }
    }

    // Copies results into the rolled-up or regular map of the entry, keyed by the requested metric
    // name. Null or marker names are skipped, and a later put for the same name replaces the
    // earlier one. A null entry or result does nothing, which covers batch ids with no matching
    // entry.
    private void populateMetricData(DBListEntry dbListEntry, Map<String, MetricData> result, boolean isRolledUp) throws ServerException {

        if (dbListEntry == null || result == null) {
            return;
        }

        for (Map.Entry<String, MetricData> entry : result.entrySet()) {

            String metricName = entry.getKey();
            MetricData metricData = entry.getValue();
            String metricNameReturnedByController = metricData.getMetricName();

            if (metricNameReturnedByController == null || "METRIC DATA NOT FOUND".equals(metricNameReturnedByController)) {
                continue;
            } else if (isRolledUp) {
                if (dbListEntry.getRolledUpMetricDatas() != null) {
                    dbListEntry.getRolledUpMetricDatas().put(metricName, metricData);
                }
            } else {
                if (dbListEntry.getMetricDatas() != null) {
                    dbListEntry.getMetricDatas().put(metricName, metricData);
                }
            }
        }
    }

    // Regular and rolled-up data are always fetched; baseline is fetched only on request. Regular
    // data must be stored first, because the baseline granularity is read from the regular data of
    // metricNames[0]. For example, a granularity of 10 there asks for a 10-minute baseline. If
    // that metric was skipped as not found, it falls back to 1.
    private void fetchAndPopulateMetricDataForDashboard(DBDashboardGraphData dashboardGraphData, String[] metricNames,
                                                        EntityDefinition scope, TimeRangeSpecifier range, boolean includeBaseline, long baselineId,
                                                        int maxDataPointsPerMetric) throws ServerException {

        long applicationId = appMgr.getDBMonitoringApplication().getId();

        updateDashboardGraphData(dashboardGraphData, dbMetricManager.getMetricData(applicationId, metricNames, scope, false, range,
                maxDataPointsPerMetric), MetricDataType.REGULAR);

        updateDashboardGraphData(dashboardGraphData, dbMetricManager.getMetricData(applicationId, metricNames, scope, true, range,
                maxDataPointsPerMetric), MetricDataType.ROLLUP);

        if (includeBaseline) {
            MetricData metricData = dashboardGraphData.getMetricDatas().get(metricNames[0]);
            long granularityMinutes = metricData != null ? metricData.getGranularityMinutes() : 1;

            updateDashboardGraphData(dashboardGraphData, dbMetricManager.getBaselineMetricData(applicationId, baselineId, metricNames,
                    scope, range, granularityMinutes), MetricDataType.BASELINE);
        }
    }


    // False when the server or its config cannot be found; otherwise the config's OS-monitoring
    // flag.
    private boolean isHardwareMonitoringEnabled(long dbServerId) throws ServerException {
        DBServer dbServer = dbMonService.dbServerStore().getById(dbServerId);
        if (dbServer == null) {
            return false;
        }
        com.appdynamics.dbmon.api.dtos.DBMonitorConfig dbConfig = dbMonService.dbMonitorConfigStore().getById(dbServer.getConfigId());
        return dbConfig != null && dbConfig.isEnableOSMonitor();
    }

    // Unlike populateMetricData, a null metric name is not skipped here; only the not-found marker
    // is. The constant goes first in equals so a null name does not throw.
    private void updateDashboardGraphData(DBDashboardGraphData dashboardGraphData, Map<String, MetricData> result, MetricDataType type) {

        for (Map.Entry<String, MetricData> entry : result.entrySet()) {
            String metricName = entry.getKey();
            MetricData metricData = entry.getValue();
            String metricNameReturnedByController = metricData.getMetricName();

            if ("METRIC DATA NOT FOUND".equals(metricNameReturnedByController)) {
                continue;
            }

            // Each target map is used only when non-null, so a DTO without one of the maps just
            // drops that kind of data.
            switch (type) {

                case ROLLUP:
                    if (dashboardGraphData.getRolledUpMetricDatas() != null) {
                        dashboardGraphData.getRolledUpMetricDatas().put(metricName, metricData);
                    }
                    break;
                case REGULAR:
                    if (dashboardGraphData.getMetricDatas() != null) {
                        dashboardGraphData.getMetricDatas().put(metricName, metricData);
                    }
                    break;
                case BASELINE:
                    if (dashboardGraphData.getBaselineMetricDatas() != null) {
                        dashboardGraphData.getBaselineMetricDatas().put(metricName, metricData);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    // Reads regular (not rolled-up) data for the server's node. Each metric's latest timeslice
    // value goes to the matching setter. Names with no case are ignored.
    private void populateHardwareMetricsData(DBLiveViewMetricData liveViewMetricData, String[] shortMetricNames,
                                             DBServer dbServer, TimeRangeSpecifier timeRange, int maxDataPointsPerMetric) throws ServerException {

        EntityDefinition scope = new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, dbServer.getNodeId());

        Map<String, MetricData> result = dbMetricManager.getMetricData(appMgr.getDBMonitoringApplication().getId(),
                shortMetricNames, scope, false, timeRange, maxDataPointsPerMetric);

        for (Map.Entry<String, MetricData> entry : result.entrySet()) {
            MetricData metricData = entry.getValue();
            String metricNameReturnedByController = metricData.getMetricName();

            if ("METRIC DATA NOT FOUND".equals(metricNameReturnedByController)) {
                continue;
            }

            // Matched on the requested name (the map key), not on the name returned inside
            // MetricData.
            switch (entry.getKey()) {
                case "Hardware Resources|CPU|System":
                    liveViewMetricData.setCpuPercentSystem(metricData.getLatestTimesliceData());
                    break;
                case "Hardware Resources|CPU|User":
                    liveViewMetricData.setCpuPercentUser(metricData.getLatestTimesliceData());
                    break;
                case "Hardware Resources|CPU|%Idle":
                    liveViewMetricData.setCpuPercentIdle(metricData.getLatestTimesliceData());
                    break;
                case "Hardware Resources|CPU|IOWait":
                    liveViewMetricData.setCpuPercentIOWait(metricData.getLatestTimesliceData());
                    break;
                case "Hardware Resources|CPU|%Busy":
                    liveViewMetricData.setCpuPercentBusy(metricData.getLatestTimesliceData());
                    break;
                case "Hardware Resources|Memory|Used (MB)":
                    liveViewMetricData.setMemoryUsed(metricData.getLatestTimesliceData());
                    break;
                case "Hardware Resources|Memory|Total (MB)":
                    liveViewMetricData.setMemoryTotal(metricData.getLatestTimesliceData());
                    break;
                case "Hardware Resources|Memory|Used %":
                    liveViewMetricData.setMemoryUsedPercent(metricData.getLatestTimesliceData());
                    break;
                case "Hardware Resources|Memory|Free (MB)":
                    liveViewMetricData.setMemoryFreeMb(metricData.getLatestTimesliceData());
                    break;
                default:
                    break;
            }
        }
    }
}
