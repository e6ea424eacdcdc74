/*
 * Turns hierarchy changes into SQL on the metric_hierarchy table. Inserts run as one JDBC batch,
 * renames as one UPDATE by metric id, and deletions as IN queries of up to BATCH_SIZE ids. Every
 * write checks the effective write flag first, so callers can call these methods without checking
 * it themselves. Each call takes its own connection from the DataSource.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metric.query.config.MetricQueryHierarchyFlagsService;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Writes the metric hierarchy table: one row per metric and configuration entity, with the
 * metric's name. Nothing is written while the hierarchy write flag is off.
 */
@Singleton
public class MetricHierarchyModificationServiceImpl implements MetricHierarchyModificationService {

    /**
     * Most ids per DELETE; 2,500 ids run as 1000, 1000 and 500.
     */
    static final int BATCH_SIZE = 1000;

    /**
     * The two enums are stored by name, so renaming a constant changes what new rows hold.
     */
    private static final String INSERT = "INSERT INTO metric_hierarchy (application_id, tree_root_type, config_entity_type, "
            + "config_entity_id, metric_id, metric_name) VALUES (?, ?, ?, ?, ?, ?)";
    /**
     * Updates every row of the metric, one row per configuration entity.
     */
    private static final String RENAME = "UPDATE metric_hierarchy SET metric_name = ? WHERE metric_id = ?";
    private static final String DELETE_BY_METRIC_IDS = "DELETE FROM metric_hierarchy WHERE metric_id IN (";
    private static final String DELETE_BY_APPLICATION_IDS = "DELETE FROM metric_hierarchy WHERE application_id IN (";

    private final DataSource dataSource;
    private final MetricQueryHierarchyFlagsService flagsService;

    @Inject
    public MetricHierarchyModificationServiceImpl(@Named("MQS") DataSource dataSource,
                                                  MetricQueryHierarchyFlagsService flagsService) {
        this.dataSource = dataSource;
        this.flagsService = flagsService;
    }

    @Override
    public MetricHierarchyMetricNodeInsert createBatchInsert() {
        return new MetricHierarchyMetricNodeInsert();
    }

    @Override
    public void batchInsert(MetricHierarchyMetricNodeInsert batch) {
        List<MetricHierarchyMetricNodeInsert.Node> nodes = batch.getNodes();
        // The empty check comes first, so an empty batch needs neither a flag lookup nor a
        // connection.
        if (nodes.isEmpty() || !flagsService.isWriteHierarchyEnabledEffective()) {
            return;
        }
        // All nodes go into one executeBatch on a single statement, however many there are;
        // BATCH_SIZE does not split inserts.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(INSERT)) {
            for (MetricHierarchyMetricNodeInsert.Node node : nodes) {
                statement.setLong(1, node.getApplicationId());
                // name() throws NullPointerException on a null root or entity type, and the insert
                // fails before anything is executed.
                statement.setString(2, node.getRootType().name());
                statement.setString(3, node.getEntityType().name());
                statement.setLong(4, node.getEntityId());
                statement.setLong(5, node.getMetricId());
                statement.setString(6, node.getMetricName());
                statement.addBatch();
            }
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to insert " + nodes.size() + " metric hierarchy nodes", e);
        }
    }

    @Override
    public void metricRenamed(Long metricId, String newName) {
        if (!flagsService.isWriteHierarchyEnabledEffective()) {
            return;
        }
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(RENAME)) {
            statement.setString(1, newName);
            // setLong unboxes metricId, so a null id throws NullPointerException before the update
            // runs.
            statement.setLong(2, metricId);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to rename metric " + metricId + " in the metric hierarchy", e);
        }
    }

    @Override
    public void deleteNodesByMetricIds(Set<Long> metricIds) {
        deleteIn(DELETE_BY_METRIC_IDS, metricIds);
    }

    @Override
    public void deleteNodesByApplicationIds(Set<Long> applicationIds) {
        deleteIn(DELETE_BY_APPLICATION_IDS, applicationIds);
    }

    /**
     * Used by both deletes. Null or empty sets return early, which also prevents an empty IN ()
     * from being built.
     */
    private void deleteIn(String sqlPrefix, Set<Long> ids) {
        if (ids == null || ids.isEmpty() || !flagsService.isWriteHierarchyEnabledEffective()) {
            return;
        }
        // Copied into a list so it can be sliced by index; the iteration order of the set decides
        // which ids share a batch.
        List<Long> idList = new ArrayList<>(ids);
        try (Connection connection = dataSource.getConnection()) {
            for (int from = 0; from < idList.size(); from += BATCH_SIZE) {
                List<Long> batch = idList.subList(from, Math.min(idList.size(), from + BATCH_SIZE));
                StringBuilder sql = new StringBuilder(sqlPrefix);
                for (int i = 0; i < batch.size(); i++) {
                    // For example, 3 ids give IN (?, ?, ?).
                    sql.append(i == 0 ? "?" : ", ?");
                }
                sql.append(')');
                try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
                    for (int i = 0; i < batch.size(); i++) {
                        // Ids bind from parameter 1, because the prefix has no other placeholder.
                        statement.setLong(i + 1, batch.get(i));
                    }
                    statement.executeUpdate();
                }
            }
        } catch (SQLException e) {
            // The message lists every id of the call, not only the ids of the failing batch.
            throw new IllegalStateException("Unable to delete metric hierarchy nodes of " + ids, e);
        }
    }
}
