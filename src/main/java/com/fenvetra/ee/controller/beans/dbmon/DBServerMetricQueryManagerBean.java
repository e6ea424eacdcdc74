/*
 * Resolves database-monitoring metric names into metric ids and fetches their time-series data.
 * Depending on a config flag, the data comes either from the metric query service or from the
 * internal metric query manager, and results are shaped as maps from metric name to MetricData.
 * For a node scope backed by a DB server, each name is looked up in both its server-specific and
 * its standard form, and data sets that land under one name are combined by merging timeslices.
 * Every map-returning read pads requested names that got no data with a placeholder named "METRIC
 * DATA NOT FOUND". It also builds flat metric-tree listings of the built-in DB metric groups and
 * of the DB monitoring application's custom-query metrics, and lists distinct DB server config
 * entity ids via JPQL.
 */
package com.fenvetra.ee.controller.beans.dbmon;

import com.appdynamics.baselines.reader.api.MetricBaselineDataReaderService;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.appdynamics.dbmon.api.dtos.DBServerType;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricDataConversionUtil;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricQueryService;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.IControllerRequestContextService;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.DBMonitorConfigMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.LeafMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IDBServerMetricQueryManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.dbmon.IDBServerMetricQueryManagerInternal;
import com.fenvetra.ee.metrics.dbmon.DBMetrics;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;

/**
 * Stateless session bean exposed through the IDBServerMetricQueryManager local view; fields hold
 * only injected collaborators, so every method builds its own working maps and lists.
 */
@Stateless
@Local(IDBServerMetricQueryManager.class)
@PermitAll
@Interceptors(GuiceInterceptor.class)
public class DBServerMetricQueryManagerBean extends AControllerSessionBean implements IDBServerMetricQueryManagerInternal
{
    /**
     * JPQL returning each DB_SERVER config entity id once whose mapped metric lies under the
     * DATABASE tree root of the bound application; used only by findDistinctDBServerEntityIds.
     */
    private static final String FIND_DISTINCT_DBSERVER_ENTITY_IDS = "SELECT DISTINCT m.configEntityId FROM MetricConfigMapEntity m WHERE " +
            "m.configEntityType = 'DB_SERVER' AND m.treeRootType = 'DATABASE' AND m.metric.application.id = :application_id";

    @EJB
    private IApplicationComponentManagerInternal appCompMgr;

    @EJB
    private IApplicationManagerInternal appMgr;

    /**
     * Used for every name-to-id lookup and custom metric listing, and for data reads whenever the
     * metric query service flag is off.
     */
    @EJB
    private IMetricQueryManagerInternal metricQueryMgr;

    /**
     * Source of baseline data: its list-and-duration overload serves the query service path and
     * its array overload the other path.
     */
    @Inject
    private MetricBaselineDataReaderService metricBaselineDataReaderService;

    /**
     * Used only by getMetricDataUsingMetricQueryService.
     */
    @Inject
    private MetricQueryService metricQueryService;

    /**
     * Supplies the default baseline id and the metric looked up by id.
     */
    @Inject
    private IMetadataCache metadataCache;

    /**
     * Maps monitored nodes to DBServer records, whose presence decides whether server-specific
     * metric names are looked up.
     */
    @EJB
    private IDBMonService dbMonService;

    /**
     * Provides the current account that the query-service baseline read needs.
     */
    @Inject
    private IControllerRequestContextService controllerRequestContextService;

    /**
     * Returns raw MetricData for the resolved ids of one scope, with no name mapping or
     * placeholders; when no name resolves it returns an empty array rather than null. With the
     * flag on, the single entity is wrapped into a one-entry entity-to-ids map so the shared
     * service helper can be reused; otherwise the legacy manager is asked for the same entity and
     * ids.
     */
    @Override
    @PermitAll
    public MetricData[] getMetricDataArray(long applicationId, String[] metricNames,
                                           IEntityDefinition scope, boolean isRollup, TimeRangeSpecifier timeRange,
                                           int maxDataPointsPerMetric) throws ServerException {
        Map<Long, String> id2name = new HashMap<>();

        long[] metricIds = getMetricIds(applicationId, scope, metricNames, id2name);

        if (metricIds != null && metricIds.length > 0) {
            long entityId = scope.getEntityId();
            if (configManager.isMetricQueryServiceEnabledWithGranularity()) {
                Map<Long,List<Long>> entityMetricMapping = new HashMap<>();
                entityMetricMapping.put(entityId, ArrayUtils.primitiveArrayToList(metricIds));
                Map<Long,MetricData[]> metricDataMap = getMetricDataUsingMetricQueryService(
                        entityMetricMapping, isRollup, scope, timeRange, maxDataPointsPerMetric);
                // Map.get yields null if the converted map has no entry for this entity.
                return metricDataMap.get(entityId);
            }
            return metricQueryMgr.getMetricDataInternal(scope.getEntityType(),
                    new long[]{entityId}, metricIds, timeRange,
                    isRollup, true /*Disable caching*/).get(entityId);
        }

        return new MetricData[0];
    }

    /**
     * Name-keyed variant without a data-point limit; unlike the overload taking
     * maxDataPointsPerMetric it never checks the query service flag and always reads through the
     * legacy manager.
     */
    @Override
    @PermitAll
    public Map<String, MetricData> getMetricData(
            long applicationId, String[] metricNames,
            IEntityDefinition scope,
            boolean isRollup, TimeRangeSpecifier timeRange
    ) throws ServerException {
        Map<Long, String> id2name = new HashMap<>();

        long[] metricIds = getMetricIds(applicationId, scope, metricNames, id2name);

        if (metricIds != null && metricIds.length > 0) {
            long entityId = scope.getEntityId();
            MetricData[] metricDatas = metricQueryMgr.getMetricDataInternal(scope.getEntityType(),
                    new long[]{entityId}, metricIds, timeRange, isRollup, true /*Disable caching*/).get(entityId);
            // fillMetricData keys each result by the name recorded for its id and adds
            // placeholders for requested names that got nothing.
            return fillMetricData(metricDatas, id2name, metricNames);
        }

        // No ids resolved, so every requested name maps to a placeholder.
        return fillEmptyMetricData(new HashMap<String, MetricData>(), metricNames);
    }

    /**
     * Same as the five-argument getMetricData, but routes through the metric query service when
     * the flag is on, passing maxDataPointsPerMetric, which the helper applies only to non-rollup
     * reads.
     */
    @Override
    @PermitAll
    public Map<String, MetricData> getMetricData(
            long applicationId, String[] metricNames,
            IEntityDefinition scope,
            boolean isRollup, TimeRangeSpecifier timeRange, int maxDataPointsPerMetric
    ) throws ServerException {
        Map<Long, String> id2name = new HashMap<>();
        long[] metricIds = getMetricIds(applicationId, scope, metricNames, id2name);
        if (metricIds != null && metricIds.length > 0) {
            long entityId = scope.getEntityId();
            MetricData[] metricDatas;
            if(configManager.isMetricQueryServiceEnabledWithGranularity()) {
                Map<Long,List<Long>> entityMetricMapping = new HashMap<>();
                entityMetricMapping.put(entityId, ArrayUtils.primitiveArrayToList(metricIds));
                Map<Long,MetricData[]> metricDataMap = getMetricDataUsingMetricQueryService(
                        entityMetricMapping, isRollup, scope, timeRange, maxDataPointsPerMetric);
                metricDatas = metricDataMap.get(entityId);
            }else{
                metricDatas = metricQueryMgr.getMetricDataInternal(scope.getEntityType(),
                        new long[]{entityId}, metricIds, timeRange, isRollup, true /*Disable caching*/).get(entityId);
            }
            return fillMetricData(metricDatas, id2name, metricNames);
        }

        return fillEmptyMetricData(new HashMap<String, MetricData>(), metricNames);
    }

    /**
     * Fetches data for many scopes in one query and returns entity id to (name to data). All
     * scopes are read with the entity type of scopes[0], so they are expected to share one type.
     * Ids are resolved in a single lookup by getMetricIdsForEntityId, which fills the parallel
     * structures declared below.
     */
    @Override
    @PermitAll
    public Map<Long, Map<String, MetricData>> getBatchMetricData(long applicationId,
                                                                 String[] metricNames,
                                                                 IEntityDefinition[] scopes,
                                                                 boolean isRollup,
                                                                 TimeRangeSpecifier timeRange,
                                                                 int maxDataPointsPerMetric) throws ServerException {
        Map<Long, Map<Long, String>> id2NameByEntityId = new HashMap<>();
        List<Long> allMetricIds = new ArrayList<>();
        // metricIdsForEntities[i] and entityIds[i] are filled in the order of scopes, so index i
        // refers to scopes[i]; the legacy path relies on this pairing while the service path uses
        // entityMetricMapping instead.
        long[][] metricIdsForEntities = new long[scopes.length][];
        long[] entityIds = new long[scopes.length];
        Map<Long,List<Long>> entityMetricMapping = new HashMap<>();

        getMetricIdsForEntityId(applicationId, metricNames, scopes, id2NameByEntityId, allMetricIds, metricIdsForEntities, entityIds, entityMetricMapping);

        Map<Long, Map<String, MetricData>> entityId2MetricNameAndMetricData = new HashMap<>();
        // scopes[0] is read only inside this branch; with an empty scopes array no ids are
        // collected, the else loop runs zero times and an empty map is returned.
        if (allMetricIds.size() > 0) {
            Map<Long,MetricData[]> entityId2MetricData;
            if (configManager.isMetricQueryServiceEnabledWithGranularity()) {
                entityId2MetricData = getMetricDataUsingMetricQueryService(entityMetricMapping,
                        isRollup, scopes[0], timeRange, maxDataPointsPerMetric);
            } else {
                entityId2MetricData = metricQueryMgr.getMetricDataInternal(scopes[0].getEntityType(),
                        entityIds, metricIdsForEntities,
                        timeRange, isRollup, false, false, false);
            }
            for (IEntityDefinition scope : scopes) {
                MetricData[] metricDatas = entityId2MetricData.get(scope.getEntityId());
                // id2NameByEntityId holds an entry for every scope, so each entity gets its own
                // id-to-name view; an entity with no returned data gets placeholders for all
                // names.
                Map<String, MetricData> metricName2MetricData = fillMetricData(metricDatas, id2NameByEntityId.get(scope.getEntityId()), metricNames);
                entityId2MetricNameAndMetricData.put(scope.getEntityId(), metricName2MetricData);
            }
        } else {
            for (IEntityDefinition scope : scopes) {
                entityId2MetricNameAndMetricData.put(scope.getEntityId(), fillEmptyMetricData(new HashMap<String, MetricData>(), metricNames));
            }
        }
        return entityId2MetricNameAndMetricData;
    }

    /**
     * Collects node-type scopes and fetches their DB servers in one batch call, so the name
     * expansion needs no per-node lookup; scopes of other types get only the standard names.
     */
    private void getMetricIdsForEntityId(long applicationId, String[] metricNames, IEntityDefinition[] scopes, Map<Long, Map<Long, String>> id2NameByEntityId, List<Long> allMetricIds, long[][] metricIdsForEntities, long[] entityIds, Map<Long, List<Long>> entityMetricMapping) throws ServerException {
        List<Long> nodeIds = new ArrayList<>();
        for (IEntityDefinition scope : scopes) {
            if (scope.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
                nodeIds.add(scope.getEntityId());
            }
        }
        Map<Long, DBServer> nodeIdVsServer = dbMonService.dbServerStore().getByNodeIds(nodeIds);
        getMetricIdsForServers(nodeIdVsServer, scopes, id2NameByEntityId, allMetricIds, entityIds, metricIdsForEntities,
                entityMetricMapping, metricNames, applicationId);
    }

    /**
     * Expands each requested name into full names, resolves them all in one getMetricIdsByName
     * call, then splits the found ids back per scope into the output parameters. Example: names
     * [A] and scopes [node 5 with server S, app 9] give the lookup list [std(A), nonstd(S,A)];
     * node 5 then searches [nonstd(S,A), std(A)] and app 9 only [std(A)].
     */
    private void getMetricIdsForServers(Map<Long, DBServer> nodeIdVsServer,
                                        IEntityDefinition[] scopes,
                                        Map<Long, Map<Long, String>> id2NameByEntityId,
                                        List<Long> allMetricIds,
                                        long[] entityIds,
                                        long[][] metricIdsForEntities,
                                        Map<Long,List<Long>> entityMetricMapping,
                                        String[] metricNames,
                                        long applicationId) {
        List<String> fullMetricNames = new ArrayList<>();
        Map<Long, List<String>> entityIdsVsMetricNames = new HashMap<>();
        List<String> fullStandardMetricNames = new ArrayList<>();
        // Standard names are shared by every scope and placed first in the lookup list;
        // server-specific names follow in scope order.
        for (String metricName : metricNames) {
            String standardMetricName = DBMetrics.getStandardMetricName(metricName);
            fullStandardMetricNames.add(standardMetricName);
            fullMetricNames.add(standardMetricName);
        }
        for (IEntityDefinition scope : scopes) {
            long entityId = scope.getEntityId();
            List<String> fullMetricNamesForEntity = new ArrayList<>();
            // Only node scopes whose node has a DBServer get server-specific names; for these the
            // entity's list starts with its server-specific names and ends with the standard ones.
            if (scope.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE && nodeIdVsServer.get(entityId) != null) {
                DBServer server = nodeIdVsServer.get(entityId);
                for (String metricName : metricNames) {
                    String fullMetricName = DBMetrics.getNonStandardMetricName(server.getId(), 0, metricName);
                    fullMetricNames.add(fullMetricName);
                    fullMetricNamesForEntity.add(fullMetricName);
                }
            }
            fullMetricNamesForEntity.addAll(fullStandardMetricNames);
            // A repeated entity id replaces the earlier list here, and both occurrences then use
            // the later list in the loop below.
            entityIdsVsMetricNames.put(entityId, fullMetricNamesForEntity);
        }

        String[] fullMetricNameArray = fullMetricNames.toArray(new String[fullMetricNames.size()]);
        // Result i is read as the id of fullMetricNameArray[i]; ids of zero or below mean the name
        // was not found and are dropped.
        long[] metricIds = metricQueryMgr.getMetricIdsByName(applicationId, true, fullMetricNameArray);

        // Keyed by full name, so a standard name listed for several scopes resolves once and its
        // id is shared by all of them.
        Map<String, Long> metricNameVsId = new HashMap<>();
        for (int i = 0; i < metricIds.length; i++) {
            if (metricIds[i] > 0) {
                metricNameVsId.put(fullMetricNameArray[i], metricIds[i]);
            }
        }

        int i = 0;
        for (IEntityDefinition scope : scopes) {
            long entityId = scope.getEntityId();
            Map<Long, String> id2Name = new HashMap<>();
            List<Long> metricIdsPerEntity = new ArrayList<>();
            // Names without an id are skipped, so an entity's id list can be shorter than its name
            // list or empty.
            for (String metricName : entityIdsVsMetricNames.get(entityId)) {
                Long metricId = metricNameVsId.get(metricName);
                if (metricId != null) {
                    id2Name.put(metricId, metricName);
                    metricIdsPerEntity.add(metricId);
                }
            }
            id2NameByEntityId.put(entityId, id2Name);
            allMetricIds.addAll(metricIdsPerEntity);
            // The list itself is stored in entityMetricMapping for the service path, while this
            // primitive array built from it serves the legacy path.
            metricIdsForEntities[i] = ArrayUtils.listToPrimitiveArray(metricIdsPerEntity);
            entityIds[i] = entityId;
            entityMetricMapping.put(entityId, metricIdsPerEntity);
            i++;
        }
    }

    /**
     * Reads baseline data for the resolved ids of one scope. granularityMinutes becomes a Duration
     * and reaches only the query-service path, while the other path reads by entity type and id.
     */
    @Override
    @PermitAll
    public Map<String, MetricData> getBaselineMetricData(
            long applicationId,
            long baselineId,
            String[] metricNames,
            IEntityDefinition scope,
            TimeRangeSpecifier timeRange,
            long granularityMinutes
    ) throws ServerException {
        Map<Long, String> id2name = new HashMap<>();
        long[] metricIds = getMetricIds(applicationId, scope, metricNames, id2name);
        MetricData[] metricDatas;
        if (metricIds != null && metricIds.length > 0) {
            // -1 selects the application's default baseline from the metadata cache; any other
            // value, including other negatives, passes through unchanged.
            if (baselineId == -1) {
                baselineId = metadataCache.getDefaultBaselineId(applicationId);
            }
            if (configManager.isMetricQueryServiceEnabledWithGranularity()) {
                List<MetricDataV2> metricDataV2List = metricBaselineDataReaderService.getMetricBaselineData(
                        ArrayUtils.primitiveArrayToList(metricIds), baselineId, scope,
                        timeRange, controllerRequestContextService.getCurrentAccountProto(), Duration.ofMinutes(granularityMinutes));
                // Converts the service's MetricDataV2 list into MetricData so both branches feed
                // fillMetricData the same type.
                metricDatas = MetricDataConversionUtil.toMetricDataArray(metricDataV2List);
            } else {
                metricDatas = metricBaselineDataReaderService.getMetricBaselineData(
                        metricIds, baselineId, scope.getEntityType(), scope.getEntityId(), timeRange);
            }
            return fillMetricData(metricDatas, id2name, metricNames);
        }


        return fillEmptyMetricData(new HashMap<String, MetricData>(), metricNames);
    }

    /**
     * metricIds must hold at least one element, and only metricIds[0] is used. That metric's name
     * and application id drive the name-based five-argument getMetricData, so the returned array
     * has exactly one element, possibly a placeholder.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricData[] getMetricData(long[] metricIds, IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints) throws ServerException {
        MetricProto.Metric metric = metadataCache.getMetricById(metricIds[0]);
        String metricName = metric.getName();
        // The lookup cannot miss, because fillEmptyMetricData ensures the single requested name
        // has an entry.
        MetricData result = getMetricData(metric.getApplicationId(), new String[]{metricName}, scope, rollupDataPoints, timeRangeSpecifier).get(metricName);
        return new MetricData[]{result};
    }

    /**
     * Groups custom-query metrics of the DB monitoring application by query name, each mapping
     * metric id to full metric name. Null or empty input, or no DB monitoring application, gives
     * an empty map; names with no matching metric are left out rather than mapped to an empty map.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public Map<String, Map<Long, String>> getDBCustomMetricNamesAndIds(List<String> customQueryNames) throws ServerException {
        Map<String, Map<Long, String>> customQueryVsMetricIdVsName = new HashMap<>();
        if (customQueryNames == null || customQueryNames.isEmpty()) {
            return customQueryVsMetricIdVsName;
        }
        Application app = appMgr.getDBMonitoringApplication();
        if (app == null) {
            return customQueryVsMetricIdVsName;
        }
        long applicationId = app.getId();
        // All DATABASE-tree metrics configured on the application entity are fetched once and
        // rescanned for each query name, so cost grows with names times metrics.
        Collection<MetricProto.Metric> metrics =
                metricQueryMgr.getMetricsByConfigEntities(applicationId, MetricTreeRootType.DATABASE, Collections.singleton(new MemoryEfficientEntityDefinition(EntityType.APPLICATION, applicationId)));

        for (String customQueryName : customQueryNames) {
            Map<Long, String> metricIdVsName = new HashMap<>();
            for (MetricProto.Metric metric : metrics) {
                if (isCustomMetricAndBelongsToCustomQuery(metric.getName(), customQueryName)) {
                    metricIdVsName.put(metric.getId(), metric.getName());
                }
            }
            if(metricIdVsName.isEmpty()) {
                continue;
            }
            customQueryVsMetricIdVsName.put(customQueryName, metricIdVsName);
        }
        return customQueryVsMetricIdVsName;
    }

    /**
     * Builds a flat list in which each group header item is followed by its leaf items: KPI and
     * Hardware Resources always, Server Statistic for a specific server type, Performance only for
     * Oracle, then the custom metric header and leaves if any exist. Null or "ALL" gets only the
     * first two groups plus custom metrics.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public AMetricTreeItem[] getAllDBMetricsForServer(String dbServerType) throws ServerException {
        List<AMetricTreeItem> metricList = new ArrayList<>();
        DBMonitorConfigMetricTreeItem kpiNode = new DBMonitorConfigMetricTreeItem();
        kpiNode.setName("KPI");
        metricList.add(kpiNode);
        metricList.addAll(Arrays.asList(getDBMetrics(dbServerType, "KPI")));
        DBMonitorConfigMetricTreeItem hardwareNode = new DBMonitorConfigMetricTreeItem();
        hardwareNode.setName("Hardware Resources");
        metricList.add(hardwareNode);
        metricList.addAll(Arrays.asList(getDBMetrics(dbServerType, "Hardware Resources")));
        if (dbServerType != null && !dbServerType.equals("ALL")) {
            DBMonitorConfigMetricTreeItem serverStatsNode = new DBMonitorConfigMetricTreeItem();
            serverStatsNode.setName("Server Statistic");
            metricList.add(serverStatsNode);
            metricList.addAll(Arrays.asList(getDBMetrics(dbServerType, "Server Statistic")));

            // A string naming no DBServerType constant makes valueOf throw
            // IllegalArgumentException.
            DBServerType type = DBServerType.valueOf(dbServerType);
            if (type == DBServerType.ORACLE) {
                DBMonitorConfigMetricTreeItem oraStatsNode = new DBMonitorConfigMetricTreeItem();
                oraStatsNode.setName("Performance");
                metricList.add(oraStatsNode);
                metricList.addAll(Arrays.asList(getDBMetrics(dbServerType, "Performance")));
            }
        }
        // getDBCustomMetrics already includes its own "Custom Metric" header, so its items are
        // appended as they are.
        AMetricTreeItem[] customMetrics = getDBCustomMetrics();
        if (!org.apache.commons.lang3.ArrayUtils.isEmpty(customMetrics)) {
            metricList.addAll(Arrays.asList(customMetrics));
        }
        return metricList.toArray(new AMetricTreeItem[metricList.size()]);
    }

    /**
     * Returns one level of the DB metric tree. "DB" returns group nodes only, while a group name
     * returns that group's leaves; for example path "Databases|KPI" yields the KPI leaves.
     * Unrecognised suffixes give an empty array, and a null path throws NullPointerException
     * because a switch on a null string does. A null dbServerType and the string "null" both mean
     * no type.
     */
    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public AMetricTreeItem[] getDBMetrics(String dbServerType, String path) throws ServerException {
        DBServerType type = null;
        // Any other string that names no DBServerType constant makes valueOf throw
        // IllegalArgumentException.
        if (dbServerType != null && !dbServerType.equals("null")) {
            type = DBServerType.valueOf(dbServerType);
        }
        List<AMetricTreeItem> metricList = new ArrayList<>();
        Map<DBServerType, Set<String>> dbServerStatisticMetricNames = DBMetrics.getDbServerStatisticMetricNames();
        Set<String> stringStats;
        if (type != null) {
            // May be null when the statistic map has no entry for this type; the Server Statistic
            // and Performance cases check for that.
            stringStats = dbServerStatisticMetricNames.get(type);
        } else {
            stringStats = new HashSet<>();

        }
        // the last path segment selects which tree level to return
        switch (parseMetricSuffix(path)) {
            case "DB":
                DBMonitorConfigMetricTreeItem kpiNode = new DBMonitorConfigMetricTreeItem();
                kpiNode.setName("KPI");

                DBMonitorConfigMetricTreeItem hardwareNode = new DBMonitorConfigMetricTreeItem();
                hardwareNode.setName("Hardware Resources");
                metricList.add(kpiNode);
                metricList.add(hardwareNode);
                // Without a type only KPI, Hardware Resources and Custom Metric are offered; the
                // type-specific groups need a known server type.
                if (type != null) {
                    DBMonitorConfigMetricTreeItem serverStatsNode = new DBMonitorConfigMetricTreeItem();
                    serverStatsNode.setName("Server Statistic");
                    metricList.add(serverStatsNode);


                    // The IO group appears for MSSQL and SQLAZURE; its leaves come from
                    // getFileIOMetricNames whatever the type.
                    if (type == DBServerType.MSSQL || type == DBServerType.SQLAZURE) {
                        DBMonitorConfigMetricTreeItem ioNode = new DBMonitorConfigMetricTreeItem();
                        ioNode.setName("IO");
                        metricList.add(ioNode);
                    }

                    if (type == DBServerType.ORACLE) {
                        DBMonitorConfigMetricTreeItem oraStats = new DBMonitorConfigMetricTreeItem();
                        oraStats.setName("Performance");
                        metricList.add(oraStats);
                    }

                }
                DBMonitorConfigMetricTreeItem customMetricNode = new DBMonitorConfigMetricTreeItem();
                customMetricNode.setName("Custom Metric");
                metricList.add(customMetricNode);

                break;
            case "Hardware Resources":
                for (String metricPath : DBMetrics.getHardwareMetricNames()) {
                    // Hardware leaves use the names exactly as returned, while the other built-in
                    // groups keep only the last path segment.
                    LeafMetricTreeItem newMetric = createLeafMetric(metricPath);
                    metricList.add(newMetric);
                }
                break;
            case "KPI":
                for (String metricPath : DBMetrics.getKPIMetricNames()) {
                    LeafMetricTreeItem newMetric = createLeafMetric(parseMetricSuffix(metricPath));
                    metricList.add(newMetric);
                }
                break;
            case "Server Statistic":
                if (stringStats != null) {
                    for (String metricPath : stringStats) {
                        // Each type's statistic set mixes groups; the segment test picks this
                        // group's entries, so "a|Server Statistic|X" becomes leaf "X".
                        if (metricPath.contains("|Server Statistic|")) {
                            LeafMetricTreeItem newMetric = createLeafMetric(parseMetricSuffix(metricPath));
                            metricList.add(newMetric);
                        }
                    }
                }
                break;
            case "Performance":
                if (stringStats != null) {
                    for (String metricPath : stringStats) {
                        if (metricPath.contains("|Performance|")) {
                            LeafMetricTreeItem newMetric = createLeafMetric(parseMetricSuffix(metricPath));
                            metricList.add(newMetric);
                        }
                    }
                }
                break;
            case "IO":
                for (String metricPath : DBMetrics.getFileIOMetricNames()) {
                    LeafMetricTreeItem newMetric = createLeafMetric(parseMetricSuffix(metricPath));
                    metricList.add(newMetric);
                }
                break;
            case "Custom Metric": {
                AMetricTreeItem[] customMetrics = getDBCustomMetrics();
                if (!org.apache.commons.lang3.ArrayUtils.isEmpty(customMetrics)) {
                    // Skips element 0, the "Custom Metric" header added by getDBCustomMetrics,
                    // because at this level the tree already sits on that node.
                    AMetricTreeItem[] customMetricsWithoutRootNode = Arrays.copyOfRange(customMetrics, 1, customMetrics.length);
                    metricList.addAll(Arrays.asList(customMetricsWithoutRootNode));
                }
            }
                break;
            default:
                break;
        }

        return metricList.toArray(new AMetricTreeItem[metricList.size()]);
    }

    /**
     * SUPPORTS runs the query inside the caller's transaction if there is one and without a
     * transaction otherwise; the untyped result list is returned as List<Long>.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public List<Long> findDistinctDBServerEntityIds(long appId) {
        Query query = getEntityManager().createQuery(FIND_DISTINCT_DBSERVER_ENTITY_IDS);
        query.setParameter("application_id", appId);

        return query.getResultList();
    }

    /**
     * Like getDBCustomMetricNamesAndIds, this gives an empty result when there is no DB monitoring
     * application.
     */
    private AMetricTreeItem[] getDBCustomMetrics() throws ServerException {
        Application app = appMgr.getDBMonitoringApplication();
        if (app == null) {
            return new AMetricTreeItem[0];
        }
        long applicationId = app.getId();
        List<AMetricTreeItem> metricList = new ArrayList<>();
        DBMonitorConfigMetricTreeItem customMetricNode = new DBMonitorConfigMetricTreeItem();
        customMetricNode.setName("Custom Metric");
        metricList.add(customMetricNode);

        Collection<MetricProto.Metric> metrics =
                metricQueryMgr.getMetricsByConfigEntities(applicationId, MetricTreeRootType.DATABASE,
                        Collections.singleton(new MemoryEfficientEntityDefinition(EntityType.APPLICATION, applicationId)));

        for (MetricProto.Metric metric : metrics) {
            if (DBMetrics.isCustomMetric(metric.getName())) {
                // Leaf names keep everything after the "Custom Metric" segment, so a query name
                // and any segments below it stay joined by pipes.
                LeafMetricTreeItem newMetric = createLeafMetric(parseCustomMetricSuffix(metric.getName()));
                metricList.add(newMetric);
            }
        }
        // A size of 1 means only the header was added, so the result becomes empty, which callers
        // test with isEmpty.
        if (metricList.size() == 1) {
            metricList.clear();
        }
        return metricList.toArray(new AMetricTreeItem[metricList.size()]);
    }

    /**
     * Example: "DB|Custom Metric|Q|m" is cut to "Custom Metric|Q|m", then past its first pipe to
     * "Q|m". With no pipe after the marker, indexOf gives -1, the start becomes min(12, 0) = 0,
     * and "Custom Metric" is returned whole. Null names and names without the marker come back
     * unchanged.
     */
    private String parseCustomMetricSuffix(String fullMetric) {
        if (fullMetric != null && fullMetric.contains("Custom Metric")) {
            fullMetric = fullMetric.substring(fullMetric.indexOf("Custom Metric"));
            return fullMetric.substring(Math.min(fullMetric.length() - 1, fullMetric.indexOf("|") + 1));
        }

        return fullMetric;
    }

    /**
     * Returns the text after the last pipe: "A|B|C" has its last pipe at 3, so the start is 4 and
     * the result is "C". Because of the Math.min bound, a trailing pipe returns the pipe itself:
     * "A|B|" gives start min(3, 4) = 3, so "|". Null and pipe-free names come back unchanged.
     */
    private String parseMetricSuffix(String fullMetric) {
        if (fullMetric != null && fullMetric.contains("|")) {
            return fullMetric.substring(Math.min(fullMetric.length() - 1, fullMetric.lastIndexOf("|") + 1));
        }

        return fullMetric;
    }

    private LeafMetricTreeItem createLeafMetric(String metricPath) {
        LeafMetricTreeItem newMetric = new LeafMetricTreeItem();
        newMetric.setName(metricPath);
        return newMetric;
    }

    /**
     * Resolves the names as given in one call, reading result i as the id of metricNames[i]. Ids
     * of zero or below count as not found, and each found id is recorded in id2name under the
     * caller's name so fillMetricData can key by it.
     */
    private long[] getStandardMetricIds(long applicationId, String[] metricNames,
                                        Map<Long, String> id2name) {
        List<Long> metricIdList = new ArrayList<>();
        long[] metricIds =
                metricQueryMgr.getMetricIdsByName(applicationId, true, metricNames);
        for (int i = 0; i < metricIds.length; i++) {
            if (metricIds[i] > 0) {
                metricIdList.add(metricIds[i]);
                id2name.put(metricIds[i], metricNames[i]);
            }
        }
        return ArrayUtils.listToPrimitiveArray(metricIdList);
    }

    /**
     * Only node scopes can have server-specific names; any other entity type goes straight to
     * standard-name resolution.
     */
    private long[] getMetricIds(long applicationId, IEntityDefinition scope, String[] metricNames, Map<Long, String> id2name) throws ServerException {
        if (scope.getEntityType() != EntityType.APPLICATION_COMPONENT_NODE) {
            return getStandardMetricIds(applicationId, metricNames, id2name);
        }
        DBServer dbServer = dbMonService.dbServerStore().getByNode(scope.getEntityId());
        return getMetricIdsForServer(dbServer, applicationId, metricNames, id2name);
    }

    /**
     * For a node with a DBServer, each requested name becomes two lookups, server-specific first
     * and then standard, at positions 2k and 2k+1. Example: names [A, B] send four names; if only
     * std(A) and nonstd(B) resolve, two ids come back, each recorded in id2name under its full
     * name rather than the short requested name. A null server falls back to standard names.
     */
    private long[] getMetricIdsForServer(DBServer dbServer, long applicationId, String[] metricNames, Map<Long, String> id2name) {
        if (dbServer == null) {
            return getStandardMetricIds(applicationId, metricNames, id2name);
        }

        List<Long> metricIdList = new ArrayList<>();
        List<String> fullMetricNames = new ArrayList<>();
        for (String metricName : metricNames) {
            fullMetricNames.add(DBMetrics.getNonStandardMetricName(dbServer.getId(), 0, metricName));
            fullMetricNames.add(DBMetrics.getStandardMetricName(metricName));
        }

        String[] fullMetricNameArray = fullMetricNames.toArray(new String[fullMetricNames.size()]);
        long[] metricIds =
                metricQueryMgr.getMetricIdsByName(applicationId, true, fullMetricNameArray);

        for (int i = 0; i < metricIds.length; i++) {
            if (metricIds[i] > 0) {
                metricIdList.add(metricIds[i]);
                id2name.put(metricIds[i], fullMetricNameArray[i]);
            }
        }
        return ArrayUtils.listToPrimitiveArray(metricIdList);
    }

    /**
     * Keys each non-null MetricData by the name id2name gives for its id; an id absent from
     * id2name lands under a null key. Data sets mapping to one name are combined with
     * squashMetricData. A null metricDatas or id2name skips that step, and in both cases requested
     * names still missing are filled with placeholders.
     */
    public Map<String, MetricData> fillMetricData(MetricData[] metricDatas, Map<Long, String> id2name, String[] metricNames) {
        Map<String, MetricData> ret = new HashMap<>();
        if (metricDatas != null && id2name != null) {
            for (MetricData metricData : metricDatas) {
                if (metricData != null) {
                    String metricName = id2name.get(metricData.getMetricId());
                    // Several ids can be recorded under the same name; each later data set is
                    // squashed into the one already stored.
                    if (!ret.containsKey(metricName)) {
                        ret.put(metricName, metricData);
                    } else {
                        ret.put(metricName, squashMetricData(ret.get(metricName), metricData));
                    }
                }
            }
            return fillEmptyMetricData(ret, metricNames);
        } else {
            return fillEmptyMetricData(ret, metricNames);
        }
    }

    /**
     * Mutates and returns the given map: each requested name not yet present gets a fresh empty
     * MetricData carrying the "METRIC DATA NOT FOUND" marker that squashMetricData tests for.
     * Names already present, even with null values, are left alone.
     */
    public Map<String, MetricData> fillEmptyMetricData(Map<String, MetricData> result, String[] metricNames) {
        for (String metricName : metricNames) {
            if (!result.containsKey(metricName)) {
                MetricData emptyMetric = MetricData.createEmptyMetricData();
                emptyMetric.setMetricName("METRIC DATA NOT FOUND");
                result.put(metricName, emptyMetric);
            }
        }
        return result;
    }

    /**
     * Combines two data sets for one name into newData, which is modified and returned. newData
     * keeps its own name unless that name is the not-found marker, in which case the old name is
     * taken.
     */
    private MetricData squashMetricData(MetricData oldData, MetricData newData) {
        String metricName = oldData.getMetricName();
        if (!"METRIC DATA NOT FOUND".equals(newData.getMetricName())) {
            metricName = newData.getMetricName();
        }
        newData.setMetricName(metricName);

        // A placeholder old entry contributes nothing, so newData keeps its own timeslices, with
        // any java.sql.Date start times converted to java.util.Date.
        if ("METRIC DATA NOT FOUND".equals(oldData.getMetricName())) {
            newData.setDataTimeslices(fixTimeSliceDate(newData.getDataTimeslices()));
            return newData;
        }

        if ("METRIC DATA NOT FOUND".equals(newData.getMetricName())) {
            newData.setDataTimeslices(fixTimeSliceDate(oldData.getDataTimeslices()));
            return newData;
        }

        // Both sides hold real data, so their timeslices are merged by start time.
        newData.setDataTimeslices(
                mergeTimeslices(oldData.getDataTimeslices(), newData.getDataTimeslices()));
        return newData;
    }

    /**
     * Merges two timeslice arrays by start time, assuming each is sorted ascending, and builds new
     * MetricDataTimeslice objects with fresh java.util.Date starts; neither array may be null.
     * Example: old starts [0, 60] and new starts [60, 120] give 0 from old, then 60 from the pair,
     * then 120 from new.
     */
    private MetricDataTimeslice[] mergeTimeslices(MetricDataTimeslice[] oldTss, MetricDataTimeslice[] newTss) {
        List<MetricDataTimeslice> timeslices = new ArrayList<>(newTss.length);
        int oldIndex = 0;
        int newIndex = 0;
        while (oldIndex < oldTss.length && newIndex < newTss.length) {
            long oldT = oldTss[oldIndex].getStartTime().getTime();
            long newT = newTss[newIndex].getStartTime().getTime();
            if (oldT < newT) { //old timeslice is earlier, just use that then
                timeslices.add(new MetricDataTimeslice(new Date(oldT), oldTss[oldIndex].getMetricValue()));
                oldIndex++;
            } else if (oldT > newT) {
                timeslices.add(new MetricDataTimeslice(new Date(newT), newTss[newIndex].getMetricValue()));
                newIndex++;
            } else {
                 MetricValue  oldVal = oldTss[oldIndex].getMetricValue();
                 MetricValue newVal = newTss[newIndex].getMetricValue();
                 MetricValue value;
                 if (oldVal == null) {
                     value = newVal; //no old value, use new whether or not it is null
                 } else if (newVal == null) {
                     value = oldVal;
                 } else if (oldVal.getCount() == 0) {
                     value = newVal; //old value is empty, use new.
                 } else if (newVal.getCount() == 0) {
                     value = oldVal; //new value is empty, use old.
                 } else {
                     value = newVal;// two non empty values, use the new one.
                 }
                timeslices.add(new MetricDataTimeslice(new Date(newT), value));
                oldIndex++;
                newIndex++;
            }
        }

        // After the loop at most one array has leftovers, all later than anything added, so they
        // are appended in order.
        if (oldIndex < oldTss.length || newIndex < newTss.length) {
            MetricDataTimeslice[] remaining = oldIndex < oldTss.length ? oldTss : newTss; //the array that still has unmerged timeslices
            int remainingIndex = oldIndex < oldTss.length ? oldIndex : newIndex;
            for (int i = remainingIndex; i < remaining.length; i++) {
                timeslices.add(new MetricDataTimeslice(new Date(remaining[i].getStartTime().getTime()), remaining[i].getMetricValue()));
            }
        }

        return timeslices.toArray(new MetricDataTimeslice[timeslices.size()]);
    }

    /**
     * Replaces java.sql.Date start times in place with a java.util.Date of the same millisecond
     * and returns the same array; null stays null.
     */
    private MetricDataTimeslice[] fixTimeSliceDate(MetricDataTimeslice[] dataTimeslices) {
        if (dataTimeslices == null) {
            return null;
        }

        for (MetricDataTimeslice timeslice : dataTimeslices) {
            Date startTime = timeslice.getStartTime();
            if (startTime instanceof java.sql.Date) {
                timeslice.setStartTime(new Date(startTime.getTime()));
            }
        }

        return dataTimeslices;
    }

    /**
     * True only for a custom metric whose query name sits right after a "Custom Metric" segment
     * and is either the last segment or followed by exactly one more. Example: for Q, "a|Custom
     * Metric|Q" matches the first test and "a|Custom Metric|Q|m" the second, while "a|Custom
     * Metric|Q|m|n" matches neither.
     */
    private boolean isCustomMetricAndBelongsToCustomQuery(String metricName, String customQueryName) {
        if (DBMetrics.isCustomMetric(metricName)) {
            // String.split drops trailing empty strings, so "a|Custom Metric|Q|" splits into three
            // segments.
            String[] metricNameSplit = metricName.split("\\|");
            // With fewer than three segments, index length - 3 in the second test would be out of
            // range.
            if (metricNameSplit.length < 3) {
                return false;
            }
            if ((metricNameSplit[metricNameSplit.length - 2].equals("Custom Metric") && metricNameSplit[metricNameSplit.length - 1].equals(customQueryName))
                    || (metricNameSplit[metricNameSplit.length - 3].equals("Custom Metric") && metricNameSplit[metricNameSplit.length - 2].equals(customQueryName))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends the entity-to-ids map to the metric query service, using the rollup read when isRollup
     * is set and otherwise a read capped at maxDataPointsPerMetric. The MetricDataV2 lists are
     * converted to MetricData arrays keyed by entity id. Only the entity type of scope is used, so
     * batch callers pass scopes[0] for all entities.
     */
    private Map<Long,MetricData[]> getMetricDataUsingMetricQueryService(
            Map<Long, ? extends Collection<Long>> entityMetricMapping, boolean isRollup, IEntityDefinition scope, TimeRangeSpecifier timeRange, int maxDataPointsPerMetric)
            throws ServerException {
        Map<Long, List<MetricDataV2>> metricDataV2Map;
        if(isRollup) {
            metricDataV2Map = metricQueryService.getMetricDataRollup(entityMetricMapping, scope.getEntityType(), timeRange);
        } else {
            metricDataV2Map = metricQueryService.getMetricDataByMaxDataPoints(entityMetricMapping, scope.getEntityType(), timeRange, maxDataPointsPerMetric);
        }
        return MetricDataConversionUtil.toMetricDataMap(metricDataV2Map);
    }
}
