/*
 * Runs one share of a metric query as an ADTask. For each entity it builds one SELECT with a
 * placeholder per metric id, runs it against every data source of the provider, and gathers the
 * rows per metric. Rows from all sources merge into one list per metric, are sorted by minute and
 * become MetricDataV2, either one slice per row or, with rollupDataPoints, one rolled-up slice.
 * The result maps each entity id to its list in ascending metric id order. entityIds and metricIds
 * are parallel arrays and must match by index.
 */
package com.appdynamics.metric.query.db;

import com.appdynamics.metric.query.MetricDataTimesliceV2;
import com.appdynamics.metric.query.MetricDataV2;
import com.appdynamics.metric.query.MetricValueV2;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.beans.agent.db.ADTask;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Reads the metric data of a set of entities, each with its own metric ids, from the metric data
 * table of the entity type and granularity, over every shard. Each entity gets one
 * {@link MetricDataV2} per requested metric: one time slice per stored row, or with
 * {@code rollupDataPoints} a single slice rolling up the whole time range.
 */
public final class MySqlMetricQueryTask extends ADTask<Map<Long, List<MetricDataV2>>> {

    /**
     * Position of this task among its siblings, used in the failure message and in toString.
     */
    private final int taskPos;
    private final DataSourceProvider dataSourceProvider;
    private final EntityType entityType;
    private final long[] entityIds;
    /**
     * Metric ids per entity, at the same index as entityIds.
     */
    private final SortedSet<Long>[] metricIds;
    private final TimeRangeSpecifier timeRangeSpecifier;
    /**
     * Minutes per row; the table is found through MetricDataFrequency.fromMinutes, so this must
     * match a frequency that has a table.
     */
    private final int granularityMins;
    private final boolean rollupDataPoints;
    /**
     * Per-statement query timeout; null sets none.
     */
    private final Duration timeout;

    private MySqlMetricQueryTask(int taskPos, DataSourceProvider dataSourceProvider, EntityType entityType, long[] entityIds,
                                 SortedSet<Long>[] metricIds, TimeRangeSpecifier timeRangeSpecifier, int granularityMins,
                                 boolean rollupDataPoints, Duration timeout) {
        super("Metric data query task " + taskPos + " failed", Level.WARNING);
        this.taskPos = taskPos;
        this.dataSourceProvider = dataSourceProvider;
        this.entityType = entityType;
        this.entityIds = entityIds;
        this.metricIds = metricIds;
        this.timeRangeSpecifier = timeRangeSpecifier;
        this.granularityMins = granularityMins;
        this.rollupDataPoints = rollupDataPoints;
        this.timeout = timeout;
    }

    public static MySqlMetricQueryTask createInstance(int taskPos, DataSourceProvider shardConn, EntityType etype, long[] partialEntityIds,
                                                      SortedSet<Long>[] partialMetricIds, TimeRangeSpecifier timeRangeSpecifier,
                                                      int granularityMins, boolean rollupDataPoints, Duration timeoutValue) {
        return new MySqlMetricQueryTask(taskPos, shardConn, etype, partialEntityIds, partialMetricIds, timeRangeSpecifier,
                granularityMins, rollupDataPoints, timeoutValue);
    }

    @Override
    public Map<Long, List<MetricDataV2>> call() throws SQLException {
        MetricTable table = MetricTable.getMetricTable(entityType, MetricDataFrequency.fromMinutes(granularityMins));
        boolean nodeTable = entityType == EntityType.APPLICATION_COMPONENT_NODE;
        // Both ends are truncated to whole minutes since the epoch; the query includes the start
        // and excludes the end.
        int startMin = (int) TimeUnit.MILLISECONDS.toMinutes(timeRangeSpecifier.getTimeRange().getStartTime().getTime());
        int endMin = (int) TimeUnit.MILLISECONDS.toMinutes(timeRangeSpecifier.getTimeRange().getEndTime().getTime());

        Map<Long, List<MetricDataV2>> result = new HashMap<>(entityIds.length);
        for (int i = 0; i < entityIds.length; i++) {
            // The TreeMap keeps metric ids ascending, so the bind order in readRows and the order
            // of the resulting metric data both follow ascending ids.
            Map<Long, List<Row>> rowsByMetric = new TreeMap<>();
            for (Long metricId : metricIds[i]) {
                rowsByMetric.put(metricId, new ArrayList<>());
            }
            // An entity with no metric ids runs no query and maps to an empty list.
            if (!rowsByMetric.isEmpty()) {
                String sql = buildQuery(table, nodeTable, rowsByMetric.size());
                // Every data source gets the same statement and appends to the same lists, so one
                // metric's rows can arrive out of minute order; toMetricData sorts them.
                for (DataSource dataSource : dataSourceProvider.getDataSources()) {
                    readRows(dataSource, sql, entityIds[i], rowsByMetric, startMin, endMin, nodeTable);
                }
            }
            List<MetricDataV2> metricData = new ArrayList<>(rowsByMetric.size());
            for (Map.Entry<Long, List<Row>> entry : rowsByMetric.entrySet()) {
                metricData.add(toMetricData(entry.getKey(), entry.getValue(), startMin, nodeTable));
            }
            result.put(entityIds[i], metricData);
        }
        return result;
    }

    /**
     * For two metric ids on a tier table this yields SELECT ..., group_count_val FROM <table>
     * WHERE <entity column> = ? AND metric_id IN (?, ?) AND ts_min >= ? AND ts_min < ? ORDER BY
     * metric_id, ts_min; group_count_val is selected only for tier and application tables.
     */
    private static String buildQuery(MetricTable table, boolean nodeTable, int metricCount) {
        StringBuilder sql = new StringBuilder("SELECT metric_id, ts_min, rollup_type, cluster_rollup_type, min_val, max_val, sum_val, count_val, cur_val");
        if (!nodeTable) {
            sql.append(", group_count_val");
        }
        sql.append(" FROM ").append(table.getTableName())
                .append(" WHERE ").append(table.getEntityColumn()).append(" = ? AND metric_id IN (");
        for (int i = 0; i < metricCount; i++) {
            sql.append(i == 0 ? "?" : ", ?");
        }
        sql.append(") AND ts_min >= ? AND ts_min < ? ORDER BY metric_id, ts_min");
        return sql.toString();
    }

    private void readRows(DataSource dataSource, String sql, long entityId, Map<Long, List<Row>> rowsByMetric,
                          int startMin, int endMin, boolean nodeTable) throws SQLException {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            // Parameters follow the placeholders: entity id, the metric ids in ascending map
            // order, then start and end minute.
            int param = 1;
            statement.setLong(param++, entityId);
            for (Long metricId : rowsByMetric.keySet()) {
                statement.setLong(param++, metricId);
            }
            statement.setInt(param++, startMin);
            statement.setInt(param, endMin);
            if (timeout != null) {
                // JDBC takes whole seconds and treats zero as no limit, so a timeout under one
                // second is raised to one.
                statement.setQueryTimeout((int) Math.max(1, timeout.getSeconds()));
            }
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    Row row = new Row();
                    row.tsMin = rs.getInt("ts_min");
                    row.timeRollupType = MetricTimeRollupType.valueOf(rs.getInt("rollup_type"));
                    row.clusterRollupType = MetricClusterRollupType.valueOf(rs.getInt("cluster_rollup_type"));
                    row.min = rs.getLong("min_val");
                    row.max = rs.getLong("max_val");
                    row.sum = rs.getLong("sum_val");
                    row.count = rs.getLong("count_val");
                    row.current = rs.getLong("cur_val");
                    // A node row counts as one group.
                    row.groupCount = nodeTable ? 1 : rs.getLong("group_count_val");
                    // Each returned metric id is one of the bound ids, so the lookup finds its
                    // list.
                    rowsByMetric.get(rs.getLong("metric_id")).add(row);
                }
            }
        }
    }

    private MetricDataV2 toMetricData(long metricId, List<Row> rows, int startMin, boolean nodeTable) {
        Duration granularity = Duration.ofMinutes(granularityMins);
        // A metric with no rows in any source still gets an entry, as empty metric data.
        if (rows.isEmpty()) {
            return MetricDataV2.createEmptyMetricData(metricId, granularity);
        }
        // The sort restores minute order after rows from several sources were appended.
        rows.sort((a, b) -> Integer.compare(a.tsMin, b.tsMin));
        List<MetricDataTimesliceV2> slices = new ArrayList<>();
        if (rollupDataPoints) {
            // The single slice is stamped with the query start minute rather than its first row's
            // minute, and its occurrences equal the number of rows.
            slices.add(toSlice(startMin, rollUp(rows), rows.size(), nodeTable));
        } else {
            for (Row row : rows) {
                slices.add(toSlice(row.tsMin, row, 1, nodeTable));
            }
        }
        return MetricDataV2.createMetricData(metricId, granularity, null, slices);
    }

    /** Sums and counts add up, min and max widen, current value and group count come from the newest row with counts. */
    private static Row rollUp(List<Row> rows) {
        Row total = new Row();
        Row first = rows.get(0);
        total.tsMin = first.tsMin;
        total.timeRollupType = first.timeRollupType;
        total.clusterRollupType = first.clusterRollupType;
        // Only rows with a count lower min, and if none has one it falls back to 0 below; max
        // takes every row. Rows (count 2, min 5, max 9) and (count 0, min 0, max 0) give min 5 and
        // max 9.
        total.min = Long.MAX_VALUE;
        total.max = Long.MIN_VALUE;
        // Seeded from the first row so a group count is set even when no row has a count.
        total.groupCount = first.groupCount;
        for (Row row : rows) {
            total.sum += row.sum;
            total.count += row.count;
            total.max = Math.max(total.max, row.max);
            if (row.count > 0) {
                total.min = Math.min(total.min, row.min);
                total.current = row.current;
                total.groupCount = row.groupCount;
            }
        }
        if (total.min == Long.MAX_VALUE) {
            total.min = 0;
        }
        return total;
    }

    /**
     * occurrences is 1 for a single row and the row count for a rolled-up slice.
     */
    private static MetricDataTimesliceV2 toSlice(int tsMin, Row row, int occurrences, boolean nodeTable) {
        MetricValueV2.Builder value = new MetricValueV2.Builder()
                .setMin(row.min)
                .setMax(row.max)
                .setSum(row.sum)
                .setCount(row.count)
                .setCurrent(row.current)
                .setGroupCount(row.groupCount)
                .setOccurrences(occurrences);
        // Node rows use only the time rollup type; tier and application rows add the cluster
        // rollup type.
        if (nodeTable) {
            value.rollupIndividual(row.timeRollupType);
        } else {
            value.rollupCluster(row.timeRollupType, row.clusterRollupType);
        }
        // The minute is converted to epoch seconds to stamp the slice.
        return new MetricDataTimesliceV2(Instant.ofEpochSecond(TimeUnit.MINUTES.toSeconds(tsMin)), value.build());
    }

    public int getTaskPos() {
        return taskPos;
    }

    @Override
    public String toString() {
        return "MySqlMetricQueryTask{taskPos=" + taskPos + ", entityType=" + entityType + ", entities=" + entityIds.length + '}';
    }

    /**
     * Mutable holder for one result row, filled field by field in readRows and rollUp.
     */
    private static final class Row {
        private int tsMin;
        private MetricTimeRollupType timeRollupType;
        private MetricClusterRollupType clusterRollupType;
        private long min;
        private long max;
        private long sum;
        private long count;
        private long current;
        private long groupCount;
    }
}
