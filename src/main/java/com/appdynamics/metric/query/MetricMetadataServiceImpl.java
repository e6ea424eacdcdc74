/*
 * All three lookups rest on one loader. loadMetrics removes duplicate ids, drops a null, and reads
 * the metric rows batch by batch on one connection into a map keyed by id. Each public method then
 * reshapes that map: into a single value, into a list in request order, or into a map with an
 * Optional for each requested id. toMetric turns each row into a MetricProto.Metric.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Reads metric definitions from the metric table, in batches of {@value #BATCH_SIZE} ids. The
 * rollup, hole handling and agent types are given as the ordinals of their enums.
 */
@Singleton
public class MetricMetadataServiceImpl implements MetricMetadataService {

    /**
     * 2,500 ids give batches of 1000, 1000 and 500.
     */
    static final int BATCH_SIZE = 1000;

    /**
     * loadBatch appends one ? per id and the closing parenthesis.
     */
    private static final String SELECT_METRICS = "SELECT id, name, application_id, time_rollup_type, cluster_rollup_type, "
            + "hole_handling_type, agent_type, is_virtual, created_on FROM metric WHERE id IN (";

    private final DataSource dataSource;

    @Inject
    public MetricMetadataServiceImpl(@Named("MQS") DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public MetricProto.Metric getMetricProto(long metricId) {
        // Null when the id has no row, because the lookup in the map finds nothing.
        return loadMetrics(Collections.singleton(metricId)).get(metricId);
    }

    /** The metrics in the order of the ids; ids without a metric are left out. */
    @Override
    public List<MetricProto.Metric> getMetricsProtos(List<Long> metricIds) {
        // Repeated ids are loaded once but appear once per occurrence in the result, so [7, 7]
        // gives two entries when metric 7 exists.
        Map<Long, MetricProto.Metric> metrics = loadMetrics(metricIds);
        List<MetricProto.Metric> result = new ArrayList<>(metrics.size());
        for (Long metricId : metricIds) {
            MetricProto.Metric metric = metrics.get(metricId);
            if (metric != null) {
                result.add(metric);
            }
        }
        return result;
    }

    @Override
    public Map<Long, Optional<MetricProto.Metric>> getMetricsMapByIds(Set<Long> metricIds) {
        Map<Long, MetricProto.Metric> metrics = loadMetrics(metricIds);
        // Every requested id gets an entry, with Optional.empty when no row was found.
        Map<Long, Optional<MetricProto.Metric>> result = new HashMap<>(metricIds.size());
        for (Long metricId : metricIds) {
            result.put(metricId, Optional.ofNullable(metrics.get(metricId)));
        }
        return result;
    }

    private Map<Long, MetricProto.Metric> loadMetrics(Collection<Long> metricIds) {
        // Removing duplicates first leaves at most one null, which the following remove(null)
        // takes out; a null left in the list would make setLong throw when it unboxes the id.
        List<Long> ids = new ArrayList<>(new LinkedHashSet<>(metricIds));
        // the ids of names without a metric come as null
        ids.remove(null);
        Map<Long, MetricProto.Metric> metrics = new HashMap<>(ids.size());
        // One connection serves all batches; an empty id list still opens it but runs no query.
        try (Connection connection = dataSource.getConnection()) {
            for (int from = 0; from < ids.size(); from += BATCH_SIZE) {
                List<Long> batch = ids.subList(from, Math.min(ids.size(), from + BATCH_SIZE));
                loadBatch(connection, batch, metrics);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to read metrics " + ids, e);
        }
        return metrics;
    }

    /**
     * Adds to the map shared across batches; after removing duplicates, no id appears in two
     * batches.
     */
    private static void loadBatch(Connection connection, List<Long> ids, Map<Long, MetricProto.Metric> metrics) throws SQLException {
        StringBuilder sql = new StringBuilder(SELECT_METRICS);
        for (int i = 0; i < ids.size(); i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(')');
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < ids.size(); i++) {
                // Placeholders are 1-based, so the id at position i binds to i + 1.
                statement.setLong(i + 1, ids.get(i));
            }
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    MetricProto.Metric metric = toMetric(rs);
                    // Keyed by the id read back, so ids without a row simply have no key.
                    metrics.put(metric.getId(), metric);
                }
            }
        }
    }

    /**
     * id, application, virtual flag and creation time are copied directly, and getLong and
     * getBoolean give 0 and false for SQL NULL.
     */
    private static MetricProto.Metric toMetric(ResultSet rs) throws SQLException {
        MetricProto.Metric.Builder builder = MetricProto.Metric.newBuilder()
                .setId(rs.getLong("id"))
                .setName(rs.getString("name"))
                .setApplicationId(rs.getLong("application_id"))
                .setIsVirtual(rs.getBoolean("is_virtual"))
                .setCreatedOn(rs.getLong("created_on"));
        // A null column leaves the proto field unset, so it reads as the proto default. A value
        // that names no enum constant makes valueOf throw IllegalArgumentException, which this
        // method does not catch.
        String timeRollupType = rs.getString("time_rollup_type");
        if (timeRollupType != null) {
            // The stored constant name becomes its ordinal, so the proto number depends on the
            // declaration order of the enum; the same holds for the three fields below.
            builder.setTimeRollupType(MetricTimeRollupType.valueOf(timeRollupType).ordinal());
        }
        String clusterRollupType = rs.getString("cluster_rollup_type");
        if (clusterRollupType != null) {
            builder.setClusterRollupType(MetricClusterRollupType.valueOf(clusterRollupType).ordinal());
        }
        String holeHandlingType = rs.getString("hole_handling_type");
        if (holeHandlingType != null) {
            builder.setHoleHandlingType(MetricHoleHandlingType.valueOf(holeHandlingType).ordinal());
        }
        String agentType = rs.getString("agent_type");
        if (agentType != null) {
            builder.setAgentType(AgentType.valueOf(agentType).ordinal());
        }
        return builder.build();
    }
}
