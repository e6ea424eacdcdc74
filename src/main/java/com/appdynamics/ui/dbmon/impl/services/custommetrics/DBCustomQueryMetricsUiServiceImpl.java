/*
 * Exposes the custom query metrics of the custom metric store: it lists them with the names of
 * their collectors, creates, updates and deletes them, and reads the data reported for them.
 * Requests are turned into CustomMetric objects that target either every database of one type or a
 * list of collector ids. Dashboard and data calls resolve a server id, or with isCluster a
 * collector id, into a collector or a metric scope. They then query the database monitoring
 * application's metrics through the locator's metric query manager. Stores, the application and
 * query managers are looked up through the locator on each call.
 */
package com.appdynamics.ui.dbmon.impl.services.custommetrics;

import com.appdynamics.dbmon.api.CustomMetricStore;
import com.appdynamics.dbmon.api.dtos.CustomMetric;
import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.ui.api.dbmon.dto.DBCustomQueryDashboardEntry;
import com.appdynamics.ui.api.dbmon.dto.DBCustomQueryMetricRequestData;
import com.appdynamics.ui.api.dbmon.dto.DBCustomQueryMetricsListEntry;
import com.appdynamics.ui.api.dbmon.services.customMetrics.DBCustomQueryMetricsUiService;
import com.appdynamics.ui.dbmon.impl.DbMonUiServiceLocator;
import com.fenvetra.ee.controller.api.constants.DBServerAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.fenvetra.ee.controller.api.util.dbmon.DBMonServiceUtil;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The custom query metrics of the account's database collectors (the custom metric store): a
 * query a collector runs every interval on the databases of the collectors it is set for, or on
 * all databases of a type, reporting its values as metrics of the databases under "Custom Metric";
 * and those metrics' data from the metrics of the database monitoring application.
 */
public class DBCustomQueryMetricsUiServiceImpl implements DBCustomQueryMetricsUiService {

    private final DbMonUiServiceLocator serviceLocator;

    @Inject
    public DBCustomQueryMetricsUiServiceImpl(DbMonUiServiceLocator serviceLocator) {
        this.serviceLocator = serviceLocator;
    }

    @Override
    public DBCustomQueryMetricsListEntry[] getAll() throws ServerException {
        return entries(store().getAll());
    }

    /**
     * The custom metrics set for any of the collectors, each once.
     */
    @Override
    public DBCustomQueryMetricsListEntry[] getByConfigIds(long[] configIds) throws ServerException {
        // The boxed id list is passed to the store in a single batch lookup.
        List<Long> ids = new ArrayList<>();
        for (long id : configIds) {
            ids.add(id);
        }
        // Keyed by metric id, so a metric set for several of the collectors appears once, at the
        // position where it was first met.
        Map<Long, CustomMetric> metrics = new LinkedHashMap<>();
        for (Collection<CustomMetric> configMetrics : store().getByConfigs(ids).values()) {
            for (CustomMetric metric : configMetrics) {
                metrics.put(metric.getId(), metric);
            }
        }
        return entries(new ArrayList<>(metrics.values()));
    }

    @Override
    public DBCustomQueryMetricsListEntry create(DBCustomQueryMetricRequestData dataEntry) throws ServerException {
        CustomMetric metric = toCustomMetric(dataEntry);
        // The store assigns the id, and it is set on the metric before the entry is built, so the
        // returned entry carries it.
        metric.setId(store().create(metric));
        return entry(metric);
    }

    @Override
    public DBCustomQueryMetricsListEntry update(DBCustomQueryMetricRequestData dataEntry) throws ServerException {
        CustomMetric metric = toCustomMetric(dataEntry);
        // A false result from the store means no metric had the id, and this is raised as a
        // ServerException. On success the request's id is put on the built metric.
        if (!store().update(dataEntry.getId(), metric)) {
            throw new ServerException("No custom metric with id " + dataEntry.getId());
        }
        metric.setId(dataEntry.getId());
        return entry(metric);
    }

    @Override
    public void delete(long id) throws ServerException {
        store().delete(id);
    }

    @Override
    public void batchDelete(Long[] ids) throws ServerException {
        // A null array and null elements are skipped. An empty list never reaches the store.
        List<Long> idList = new ArrayList<>();
        if (ids != null) {
            for (Long id : ids) {
                if (id != null) {
                    idList.add(id);
                }
            }
        }
        if (!idList.isEmpty()) {
            store().deleteByIds(idList);
        }
    }

    /**
     * The custom metrics collected on the server (or on the collector's servers): those set for its
     * collector and those of all databases of its type, each with the ids and names of the metrics
     * its values were reported as.
     */
    @Override
    public DBCustomQueryDashboardEntry[] getMetrics(long dbServerId, boolean isCluster) throws ServerException {
        // Throws if the server or its collector is unknown. Names are gathered first and resolved
        // to metric ids in one call below.
        DBMonitorConfig config = config(dbServerId, isCluster);
        List<String> names = new ArrayList<>();
        // Metrics set for the collector come first, in store order, and are added without a
        // duplicate check.
        for (CustomMetric metric : store().getByConfig(config.getId())) {
            names.add(metric.getName());
        }
        for (CustomMetric metric : store().getAll()) {
            // A metric for all databases of the collector's type is added only when no metric of
            // the same name is already listed.
            if (metric.getIsDBTypeMetric() && metric.getDbServerType() == config.getType() && !names.contains(metric.getName())) {
                names.add(metric.getName());
            }
        }
        // Maps each metric name to metric ids and their names. A name with no reported metrics has
        // no entry and is left out below.
        Map<String, Map<Long, String>> metricIds = serviceLocator.getDBServerMetricQueryManager().getDBCustomMetricNamesAndIds(names);
        List<DBCustomQueryDashboardEntry> entries = new ArrayList<>();
        for (String name : names) {
            Map<Long, String> ids = metricIds.get(name);
            if (ids != null) {
                entries.add(new DBCustomQueryDashboardEntry(config.getId(), name, ids));
            }
        }
        return entries.toArray(new DBCustomQueryDashboardEntry[entries.size()]);
    }

    /**
     * The data of the metrics of the paths, in path order, of the server (or of the collector's
     * servers together).
     */
    @Override
    public MetricData[] getMetricData(long dbServerId, String timeRangeString, boolean isCluster, List<String> metricPaths,
                                      int maxDataPointsPerMetric) throws ServerException {
        // Paths are passed as an array; a null list becomes an empty array. The scope is the
        // server's node, or with isCluster the tier of the collector's servers.
        Map<String, MetricData> data = serviceLocator.getDBServerMetricQueryManager().getMetricData(applicationId(),
                paths(metricPaths), scope(dbServerId, isCluster), false, timeRange(timeRangeString), maxDataPointsPerMetric);
        return inPathOrder(data, metricPaths);
    }

    /**
     * The baseline data of the metrics of the paths, in path order, at the granularity given.
     */
    @Override
    public MetricData[] getBaselineMetricData(long dbServerId, long baselineId, String timeRangeString, boolean isCluster,
                                              List<String> metricPaths, int maxDataPointsPerMetric, long granularityMinutes)
            throws ServerException {
        // The data uses the baseline of the id at the granularity given, over the same scope and
        // time range as the plain data.
        Map<String, MetricData> data = serviceLocator.getDBServerMetricQueryManager().getBaselineMetricData(applicationId(),
                baselineId, paths(metricPaths), scope(dbServerId, isCluster), timeRange(timeRangeString), granularityMinutes);
        return inPathOrder(data, metricPaths);
    }

    /**
     * A metric for all databases of the type of the criteria, for the collectors the criteria name,
     * or, without criteria, for the collector of the request.
     */
    private CustomMetric toCustomMetric(DBCustomQueryMetricRequestData request) throws ServerException {
        DBServerAffectedEntityMatchCriteria criteria = request.getDbaemc();
        List<Long> configIds = new ArrayList<>();
        // Three cases. All servers of a type gives no collector ids. Criteria naming servers give
        // their ids as the collector list. Without criteria the request's collector supplies the
        // single id and the type.
        boolean allOfType = criteria != null && criteria.getType() == DBServerAffectedEntityMatchCriteriaType.ALL_DB_SERVERS;
        com.appdynamics.dbmon.api.dtos.DBServerType type = null;
        if (criteria != null) {
            // Converted whenever criteria are given, whether or not they cover all servers of the
            // type.
            type = DBMonServiceUtil.controllerToDBMon(criteria.getDbServerType());
            // Criteria with a null id list give a metric with an empty collector list.
            if (!allOfType && criteria.getDbServerIds() != null) {
                for (long id : criteria.getDbServerIds()) {
                    configIds.add(id);
                }
            }
        } else {
            // The collector must exist; its id and its type are taken from the stored config.
            DBMonitorConfig config = serviceLocator.getDBMonService().dbMonitorConfigStore().getById(request.getConfigId());
            if (config == null) {
                throw new ServerException("No database collector with id " + request.getConfigId());
            }
            configIds.add(config.getId());
            type = config.getType();
        }
        return new CustomMetric(request.getId(), request.getName(), request.getQueryText(), request.getTimeIntervalInMin(), allOfType,
                type, configIds, request.getIsEvent());
    }

    private DBCustomQueryMetricsListEntry[] entries(List<CustomMetric> metrics) throws ServerException {
        List<DBCustomQueryMetricsListEntry> entries = new ArrayList<>();
        // Each metric gets its own entry, and with it its own batch lookup of collectors.
        for (CustomMetric metric : metrics) {
            entries.add(entry(metric));
        }
        return entries.toArray(new DBCustomQueryMetricsListEntry[entries.size()]);
    }

    /**
     * The list entry of the metric, with the names of its collectors.
     */
    private DBCustomQueryMetricsListEntry entry(CustomMetric metric) throws ServerException {
        List<String> configNames = new ArrayList<>();
        // Collector names follow the order of the metric's ids. Ids whose collector no longer
        // exists add no name.
        if (metric.getConfigIds() != null && !metric.getConfigIds().isEmpty()) {
            Map<Long, DBMonitorConfig> configs = serviceLocator.getDBMonService().dbMonitorConfigStore().getByIds(metric.getConfigIds());
            for (Long configId : metric.getConfigIds()) {
                DBMonitorConfig config = configs.get(configId);
                if (config != null) {
                    configNames.add(config.getName());
                }
            }
        }
        DBCustomQueryMetricsListEntry entry = new DBCustomQueryMetricsListEntry(metric, configNames);
        // Exactly one collector also fills the single-collector fields. The name is null if that
        // collector is gone.
        if (metric.getConfigIds() != null && metric.getConfigIds().size() == 1) {
            entry.setConfigId(metric.getConfigIds().get(0));
            entry.setConfigName(configNames.isEmpty() ? null : configNames.get(0));
        }
        return entry;
    }

    /**
     * The collector of the server, or the collector of the id when isCluster is set.
     */
    private DBMonitorConfig config(long dbServerId, boolean isCluster) throws ServerException {
        long configId = dbServerId;
        // With isCluster the id is already a collector id. Otherwise the server is read and its
        // collector id is used.
        if (!isCluster) {
            DBServer server = serviceLocator.getDBMonService().dbServerStore().getById(dbServerId);
            if (server == null) {
                throw new ServerException("No database server with id " + dbServerId);
            }
            configId = server.getConfigId();
        }
        DBMonitorConfig config = serviceLocator.getDBMonService().dbMonitorConfigStore().getById(configId);
        if (config == null) {
            throw new ServerException("No database collector with id " + configId);
        }
        return config;
    }

    /**
     * The node of the server in the database monitoring application, or the tier of the
     * collector's servers.
     */
    private EntityDefinition scope(long dbServerId, boolean isCluster) throws ServerException {
        if (!isCluster) {
            DBServer server = serviceLocator.getDBMonService().dbServerStore().getById(dbServerId);
            if (server == null) {
                throw new ServerException("No database server with id " + dbServerId);
            }
            // The single server's node in the application.
            return new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, server.getNodeId());
        }
        Collection<DBServer> servers = serviceLocator.getDBMonService().dbServerStore().getByConfig(dbServerId);
        if (servers == null || servers.isEmpty()) {
            throw new ServerException("No database server found for collector " + dbServerId);
        }
        // The tier is taken from the node of the first server the store returns for the collector.
        long componentId = serviceLocator.getApplicationComponentManager()
                .getApplicationComponentNodeById(servers.iterator().next().getNodeId()).getComponentId();
        return new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId);
    }

    private long applicationId() throws ServerException {
        // Looked up again on every call.
        return serviceLocator.getApplicationManager().getDBMonitoringApplication().getId();
    }

    private static String[] paths(List<String> metricPaths) {
        // A null list gives an empty array, not null.
        return metricPaths == null ? new String[0] : metricPaths.toArray(new String[metricPaths.size()]);
    }

    private static MetricData[] inPathOrder(Map<String, MetricData> data, List<String> metricPaths) {
        List<MetricData> ordered = new ArrayList<>();
        // With null data or null paths the result is empty. Paths with no data are dropped, and a
        // repeated path yields its data twice.
        if (metricPaths != null && data != null) {
            for (String path : metricPaths) {
                if (data.get(path) != null) {
                    ordered.add(data.get(path));
                }
            }
        }
        return ordered.toArray(new MetricData[ordered.size()]);
    }

    private static TimeRangeSpecifier timeRange(String timeRangeString) throws ServerException {
        // A null or empty string is rejected with a ServerException before parsing. Unlike the
        // bucket service, the specifier itself is returned, not its resolved range.
        if (timeRangeString == null || timeRangeString.isEmpty()) {
            throw new ServerException("No time range given");
        }
        return TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(timeRangeString);
    }

    private CustomMetricStore store() throws ServerException {
        // Looked up through the locator on each call.
        return serviceLocator.getDBMonService().customMetricStore();
    }
}
