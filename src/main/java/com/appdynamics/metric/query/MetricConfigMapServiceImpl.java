/*
 * Serves metric id sets for configuration map keys from a Guava cache, which loads a missing key
 * with one SQL query built in loadMetrics. batchInsert writes rows in one JDBC batch, then drops
 * the cached keys those rows could extend; the invalidate methods drop keys by key, by metric
 * overlap or by application. collectEntityIdsWithoutMetrics skips the cache and queries the table
 * in chunks of BATCH_SIZE ids.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.services.cache.Stats;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheStats;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import org.agrona.collections.LongHashSet;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Reads the metric ids of a configuration map key from the metric_config_map table (joined with
 * the metric table for the application) and keeps them in a cache for an hour.
 */
@Singleton
public class MetricConfigMapServiceImpl implements MetricConfigMapService {

    /**
     * Name under which getStats and reportMetrics publish the cache figures.
     */
    static final String CACHE_NAME = "MetricConfigMapCache";
    /**
     * Largest number of entity ids bound into one IN list by collectEntityIdsWithoutMetrics.
     */
    static final int BATCH_SIZE = 1000;

    /**
     * The join with metric limits results to the key's application. loadMetrics appends the
     * optional root type condition and then the entity conditions, and their placeholders must be
     * bound in that same order.
     */
    private static final String SELECT_METRICS = "SELECT mcm.metric_id FROM metric_config_map mcm "
            + "JOIN metric m ON m.id = mcm.metric_id WHERE m.application_id = ?";
    private static final String ROOT_TYPE_CONDITION = " AND mcm.tree_root_type = ?";
    /**
     * One placeholder pair per configuration entity, joined with OR inside parentheses.
     */
    private static final String ENTITY_CONDITION = "(mcm.config_entity_type = ? AND mcm.config_entity_id = ?)";
    /**
     * Inserts always write version 0; the row's application id is no column here and serves only
     * the cache invalidation after the write.
     */
    private static final String INSERT = "INSERT INTO metric_config_map "
            + "(id, version, tree_root_type, config_entity_type, config_entity_id, metric_id) VALUES (?, 0, ?, ?, ?, ?)";
    /**
     * Left open at the IN list; the caller appends the placeholders and the closing parenthesis.
     */
    private static final String SELECT_ENTITIES_WITH_METRICS = "SELECT DISTINCT config_entity_id FROM metric_config_map "
            + "WHERE config_entity_type = ? AND config_entity_id IN (";

    private final DataSource dataSource;
    /**
     * An entry expires an hour after its last read or write; stats are recorded so getStats can
     * report hit, miss, load and eviction counts.
     */
    private final Cache<MetricQueryConfigMapKey, Set<Long>> cache = CacheBuilder.newBuilder()
            .expireAfterAccess(1, TimeUnit.HOURS)
            .recordStats()
            .build();

    @Inject
    public MetricConfigMapServiceImpl(@Named("MQS") DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public Set<Long> getMetrics(MetricQueryConfigMapKey key) {
        try {
            // Loads a missing key once through loadMetrics and caches the returned unmodifiable
            // set.
            return cache.get(key, () -> loadMetrics(key));
        } catch (ExecutionException e) {
            throw new IllegalStateException("Unable to read the metric config map of " + key, e.getCause());
        }
    }

    @Override
    public MetricConfigMapInsert createBatchInsert() {
        return new MetricConfigMapInsert();
    }

    @Override
    public void batchInsert(MetricConfigMapInsert batch) {
        List<MetricConfigMapInsert.Row> rows = batch.getRowsToInsert();
        if (rows.isEmpty()) {
            return;
        }
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(INSERT)) {
            for (MetricConfigMapInsert.Row row : rows) {
                statement.setLong(1, row.getId());
                statement.setString(2, row.getRootType().name());
                statement.setString(3, row.getEntityType().name());
                statement.setLong(4, row.getEntityId());
                statement.setLong(5, row.getMetricId());
                statement.addBatch();
            }
            // All rows go in one executeBatch; if it throws, the cache below is left untouched.
            statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to insert " + rows.size() + " metric config map rows", e);
        }
        // keys of the same application and root now miss the new metrics
        for (MetricConfigMapInsert.Row row : rows) {
            // Drops each cached key of the row's application whose root type is null or equal to
            // the row's. Example: a row of application 5 with root type R removes keys (5, no
            // root) and (5, R) but keeps (5, S) and (6, R); entity conditions are not compared.
            cache.asMap().keySet().removeIf(key -> key.getApplicationId() == row.getApplicationId()
                    && (key.getRootType() == null || key.getRootType() == row.getRootType()));
        }
    }

    @Override
    public void update(MetricQueryConfigMapKey key) {
        // Reloads at once and overwrites the entry, while invalidate leaves the reload to the next
        // getMetrics.
        cache.put(key, loadMetrics(key));
    }

    @Override
    public void invalidate(MetricQueryConfigMapKey key) {
        cache.invalidate(key);
    }

    @Override
    public void invalidate(Set<Long> metricIds) {
        if (metricIds == null || metricIds.isEmpty()) {
            return;
        }
        // Scans all entries and removes each one whose metric set shares at least one id with the
        // given ids.
        cache.asMap().values().removeIf(metrics -> !Collections.disjoint(metrics, metricIds));
    }

    @Override
    public void invalidateApplications(Set<Long> applicationIds) {
        cache.asMap().keySet().removeIf(key -> applicationIds.contains(key.getApplicationId()));
    }

    @Override
    public LongHashSet collectEntityIdsWithoutMetrics(EntityType entityType, Set<Long> entityIds) {
        // Starts from all given ids and removes each id the table reports, so what remains has no
        // rows for the entity type.
        LongHashSet withoutMetrics = new LongHashSet();
        for (Long entityId : entityIds) {
            withoutMetrics.add(entityId);
        }
        List<Long> ids = new ArrayList<>(entityIds);
        try (Connection connection = dataSource.getConnection()) {
            // Example: 2500 ids give three queries with 1000, 1000 and 500 placeholders. Parameter
            // 1 is the entity type, so ids bind from index 2. An empty set runs no query but still
            // opens a connection.
            for (int from = 0; from < ids.size(); from += BATCH_SIZE) {
                List<Long> batch = ids.subList(from, Math.min(ids.size(), from + BATCH_SIZE));
                StringBuilder sql = new StringBuilder(SELECT_ENTITIES_WITH_METRICS);
                for (int i = 0; i < batch.size(); i++) {
                    sql.append(i == 0 ? "?" : ", ?");
                }
                sql.append(')');
                try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
                    statement.setString(1, entityType.name());
                    for (int i = 0; i < batch.size(); i++) {
                        statement.setLong(i + 2, batch.get(i));
                    }
                    try (ResultSet rs = statement.executeQuery()) {
                        while (rs.next()) {
                            withoutMetrics.remove(rs.getLong(1));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to read the metric config map of " + entityType + " entities", e);
        }
        return withoutMetrics;
    }

    @Override
    public Stats[] getStats() {
        CacheStats stats = cache.stats();
        return new Stats[]{new Stats(CACHE_NAME, cache.size(), stats.hitCount(), stats.missCount(),
                stats.loadSuccessCount(), stats.evictionCount())};
    }

    @Override
    public void reportMetrics() {
        AgentReportingHelper.reportAverageMetric("JVM|Caches|" + CACHE_NAME + "|Count", cache.size());
    }

    /**
     * Binds in the order the SQL was built: the application, then the root type if present, then
     * type and id of each entity. Example: a key with a root type and two entities binds 1 + 1 + 4
     * = 6 values. A key with no entities gets no entity filter.
     */
    private Set<Long> loadMetrics(MetricQueryConfigMapKey key) {
        // A key without a root type takes the metrics of every root type.
        StringBuilder sql = new StringBuilder(SELECT_METRICS).append(key.getRootType() == null ? "" : ROOT_TYPE_CONDITION);
        List<MemoryEfficientEntityDefinition> entities = new ArrayList<>(key.getConfigEntities());
        if (!entities.isEmpty()) {
            sql.append(" AND (");
            for (int i = 0; i < entities.size(); i++) {
                sql.append(i == 0 ? ENTITY_CONDITION : " OR " + ENTITY_CONDITION);
            }
            sql.append(')');
        }
        Set<Long> metricIds = new HashSet<>();
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            int index = 1;
            statement.setLong(index++, key.getApplicationId());
            if (key.getRootType() != null) {
                statement.setString(index++, key.getRootType().name());
            }
            for (MemoryEfficientEntityDefinition entity : entities) {
                statement.setString(index++, entity.getEntityType().name());
                statement.setLong(index++, entity.getEntityId());
            }
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    metricIds.add(rs.getLong(1));
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to read the metric config map of " + key, e);
        }
        return Collections.unmodifiableSet(metricIds);
    }
}
