/*
 * Reads and deletes rows of metric_config_map through JDBI handles that each method opens and
 * closes itself with try-with-resources. Reads run on the caller's thread: all machine mappings
 * joined with their metric, the metric ids mapped onto a node's machine, and whether a machine of
 * an account has a mapping with a given metric path. Deletes are wrapped in Runnables handed to
 * the background task manager, so the methods return before any row is gone, and the delete by
 * metric ids then invalidates MetricConfigMapService for those ids. The application ids for
 * machine metric registration come from the metadata cache and the sim application manager, not
 * from the table.
 */
package com.appdynamics.controller.sim.internal;

import com.appdynamics.controller.api.sim.metrics.ISimMetricConfigMapManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metric.query.MetricConfigMapService;
import com.appdynamics.sim.controller.biz.background.ISimBackgroundTaskManager;
import com.appdynamics.sim.controller.biz.background.SimBackgroundTaskType;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricConfigMap;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Update;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Machine metric mappings of the metric browser, kept in the metric_config_map table: each row
 * maps a metric onto a machine (or another entity) under a metric tree root. Deletes run as
 * background tasks.
 */
@Singleton
public class SimMetricConfigMapManager implements ISimMetricConfigMapManager {

    private static final Logger log = LoggerFactory.getLogger(SimMetricConfigMapManager.class);

    /**
     * The inner join with metric gives each row the metric name and application id, and drops any
     * mapping whose metric row no longer exists.
     */
    private static final String SELECT_MACHINE_CONFIG_MAPS = "SELECT mcm.id, mcm.version, mcm.tree_root_type,"
            + " mcm.config_entity_type, mcm.config_entity_id, m.id AS metric_id, m.name AS metric_name, m.application_id"
            + " FROM metric_config_map mcm JOIN metric m ON m.id = mcm.metric_id WHERE mcm.config_entity_type = :entityType";
    private static final String SELECT_METRIC_IDS_FOR_ENTITY = "SELECT metric_id FROM metric_config_map"
            + " WHERE config_entity_type = :entityType AND config_entity_id = :entityId";
    /**
     * Scopes the count to an account through the metric's application, and matches the metric path
     * against the full metric name exactly.
     */
    private static final String COUNT_PATH_FOR_MACHINE = "SELECT COUNT(*) AS path_count FROM metric_config_map mcm"
            + " JOIN metric m ON m.id = mcm.metric_id JOIN application a ON a.id = m.application_id"
            + " WHERE a.account_id = :accountId AND mcm.config_entity_type = :entityType"
            + " AND mcm.config_entity_id = :entityId AND m.name = :metricPath";
    private static final String DELETE_BY_ENTITY = "DELETE FROM metric_config_map"
            + " WHERE config_entity_type = :entityType AND config_entity_id = :entityId";
    /**
     * Left open: the placeholders and the closing parenthesis are appended at run time because the
     * number of ids varies per call.
     */
    private static final String DELETE_BY_METRIC_IDS = "DELETE FROM metric_config_map WHERE metric_id IN (";

    private final DBI dbi;
    private final IMetadataCache metadataCache;
    private final ISimApplicationManagerInternal simApplicationManager;
    private final ISimBackgroundTaskManager backgroundTaskManager;
    private final MetricConfigMapService metricConfigMapService;

    @Inject
    public SimMetricConfigMapManager(DBI dbi, IMetadataCache metadataCache, ISimApplicationManagerInternal simApplicationManager,
                                     ISimBackgroundTaskManager backgroundTaskManager, MetricConfigMapService metricConfigMapService) {
        this.dbi = dbi;
        this.metadataCache = metadataCache;
        this.simApplicationManager = simApplicationManager;
        this.backgroundTaskManager = backgroundTaskManager;
        this.metricConfigMapService = metricConfigMapService;
    }

    /**
     * The applications of the nodes that run on the machine, then the sim application of the
     * account.
     */
    @Override
    public Collection<Long> getAppIdsForMachineMetricRegistration(long accountId, long machineId) {
        // The LinkedHashSet keeps node applications first in cache order and the sim application
        // last, and collapses duplicates: machine apps {5, 7} with sim app 7 give [5, 7].
        Set<Long> appIds = new LinkedHashSet<>();
        Set<Long> machineAppIds = metadataCache.getApplicationsForMachine(machineId);
        if (machineAppIds != null) {
            appIds.addAll(machineAppIds);
        }
        // Without a sim application for the account only the node applications are returned, which
        // may be an empty set.
        Optional<Long> simApplicationId = simApplicationManager.getSimApplicationId(accountId);
        if (simApplicationId.isPresent()) {
            appIds.add(simApplicationId.get());
        }
        return appIds;
    }

    @Override
    public void deleteByEntityIdAsync(final long entityId, final EntityType entityType, long customerId) {
        // The delete runs later on the task manager's side, so the caller gets neither the row
        // count nor any SQL failure; the customer id only tags the task, while the SQL filters on
        // entity type and id alone.
        backgroundTaskManager.submit(Optional.of(customerId), SimBackgroundTaskType.DELETE_METRIC_CONFIG_MAPS, new Runnable() {
            @Override
            public void run() {
                try (Handle handle = dbi.open()) {
                    int deleted = handle.createStatement(DELETE_BY_ENTITY)
                            .bind("entityType", entityType.name())
                            .bind("entityId", entityId)
                            .execute();
                    log.debug("Deleted {} metric config maps of {} {}", deleted, entityType, entityId);
                }
            }
        });
    }

    @Override
    public void deleteMetricConfigMapsByMetricIdsAsync(Set<Long> metricIds) throws ServerException {
        // Returning here also keeps the built statement from ending as "IN ()", which SQL rejects.
        if (metricIds == null || metricIds.isEmpty()) {
            return;
        }
        // Both copies are made before submitting, so later changes to the caller's set do not
        // reach the task; the list gives a fixed order for the numbered placeholders, the set is
        // what gets invalidated.
        final List<Long> ids = new ArrayList<>(metricIds);
        final Set<Long> idSet = new HashSet<>(metricIds);
        // No customer id is given, so this task is submitted untagged.
        backgroundTaskManager.submit(Optional.<Long>absent(), SimBackgroundTaskType.DELETE_METRIC_CONFIG_MAPS, new Runnable() {
            @Override
            public void run() {
                StringBuilder sql = new StringBuilder(DELETE_BY_METRIC_IDS);
                for (int i = 0; i < ids.size(); i++) {
                    // Three ids build "... IN (:metricId0, :metricId1, :metricId2)"; the values
                    // are bound below, not written into the SQL text.
                    sql.append(i == 0 ? "" : ", ").append(":metricId").append(i);
                }
                sql.append(")");
                try (Handle handle = dbi.open()) {
                    Update update = handle.createStatement(sql.toString());
                    for (int i = 0; i < ids.size(); i++) {
                        // Placeholder i is bound to ids.get(i), matching the order in which the
                        // names were appended.
                        update.bind("metricId" + i, ids.get(i));
                    }
                    int deleted = update.execute();
                    log.debug("Deleted {} metric config maps of {} metrics", deleted, ids.size());
                }
                // Runs after the handle is closed and only when the delete did not throw, so the
                // service is not invalidated for rows that were kept.
                metricConfigMapService.invalidate(idSet);
            }
        });
    }

    @Override
    public List<MetricConfigMap> getAllMachineMetricConfigMaps() {
        List<MetricConfigMap> configMaps = new ArrayList<>();
        try (Handle handle = dbi.open()) {
            // list() loads every machine mapping into memory at once.
            for (Map<String, Object> row : handle.createQuery(SELECT_MACHINE_CONFIG_MAPS)
                    .bind("entityType", EntityType.MACHINE_INSTANCE.name())
                    .list()) {
                Metric metric = new Metric();
                // Column values are read through Number because the JDBC driver decides whether an
                // id comes back as Integer, Long or BigInteger.
                metric.setId(((Number) row.get("metric_id")).longValue());
                metric.setName((String) row.get("metric_name"));
                // Name and fully qualified name are both set from the one metric_name column.
                metric.setFullyQualifiedName((String) row.get("metric_name"));
                metric.setApplicationId(((Number) row.get("application_id")).longValue());
                configMaps.add(new MetricConfigMap(((Number) row.get("id")).longValue(),
                        ((Number) row.get("version")).intValue(),
                        MetricTreeRootType.valueOf((String) row.get("tree_root_type")),
                        new EntityDefinition(EntityType.valueOf((String) row.get("config_entity_type")),
                                ((Number) row.get("config_entity_id")).longValue()),
                        metric));
            }
        }
        return configMaps;
    }

    /**
     * The metrics mapped onto the machine the node runs on.
     */
    @Override
    public Set<Long> getMetricIdsForMachine(long nodeId) {
        // The node is resolved to its machine through the metadata cache; an unknown node or one
        // without a machine gets an empty result and no query is run.
        NodeProto.Node node = metadataCache.getNodeById(nodeId);
        if (node == null || !node.hasMachine()) {
            // This set is immutable, unlike the HashSet returned below, so a caller adding to the
            // result fails only on this path.
            return Collections.emptySet();
        }
        Set<Long> metricIds = new HashSet<>();
        try (Handle handle = dbi.open()) {
            for (Map<String, Object> row : handle.createQuery(SELECT_METRIC_IDS_FOR_ENTITY)
                    .bind("entityType", EntityType.MACHINE_INSTANCE.name())
                    .bind("entityId", node.getMachine())
                    .list()) {
                metricIds.add(((Number) row.get("metric_id")).longValue());
            }
        }
        return metricIds;
    }

    @Override
    public boolean metricHierarchyPathExists(long customerId, long machineId, String metricPath) {
        try (Handle handle = dbi.open()) {
            Map<String, Object> row = handle.createQuery(COUNT_PATH_FOR_MACHINE)
                    .bind("accountId", customerId)
                    .bind("entityType", EntityType.MACHINE_INSTANCE.name())
                    .bind("entityId", machineId)
                    .bind("metricPath", metricPath)
                    .first();
            // COUNT(*) yields exactly one row, so the count decides the result: at least one
            // matching mapping gives true.
            return row != null && ((Number) row.get("path_count")).longValue() > 0;
        }
    }
}
