/*
 * Reads time bounds of metric data tables, the virtual rollup progress marker and table index
 * metadata from a database shard. The public max and min ts_min methods fill placeholder query
 * templates through two private helpers, which hold a shared backend query lock on the table while
 * the query runs. Rollup progress lives in the metricdata_min row of last_virtual_metrics_rollup
 * and is read or moved forward with plain SQL. Index lookups read information_schema.STATISTICS.
 * When the dynamic metadata cache setting is on, the result is stored on the MetricTable object.
 * When it is off, any stored map is cleared and the lookup runs on every call.
 */
package com.appdynamics.metric.query.db;

import com.appdynamics.metric.query.config.MetricQueryConfiguration;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class MetricMetadataTracker implements IMetricMetadataTracker {
    /**
     * Shard index handed to getShardDataSource, so index lookups always use shard 0's data source.
     */
    private static final int SHARD_ID = 0;
    private final Logger logger;
    private PerfDataConnection shardConn;

    public MetricMetadataTracker(PerfDataConnection shardConn, Logger logger) {
        this.shardConn = shardConn;
        this.logger = logger;
    }

    /**
     * Marks an absent bound, so the helpers skip that placeholder. A caller passing -1 as a real
     * timestamp gets the same treatment.
     */
    private static final int NO_VALUE = -1;

    @Override
    public int getMetricDataMaxTsMin(final MetricTable metricTable) throws InternalServerException {
        return getMetricDataMaxTsMin(metricTable, "SELECT max(ts_min) FROM <METRIC_TABLE>", NO_VALUE, NO_VALUE);
    }

    @Override
    public int getMetricDataMaxTsMinAtOrAfter(final MetricTable metricTable, int startTsMin) throws InternalServerException {
        // Start bound is inclusive. With startTsMin 100, rows with ts_min of 100 or more count.
        return getMetricDataMaxTsMin(metricTable, "SELECT max(ts_min) FROM <METRIC_TABLE> WHERE <START_TS_MIN> <= ts_min", startTsMin, NO_VALUE);
    }

    @Override
    public int getMetricDataMaxTsMinInRange(final MetricTable metricTable, int startTsMin, int endTsMin) throws InternalServerException {
        // Half-open range. With startTsMin 100 and endTsMin 160, ts_min values 100 through 159
        // count.
        return getMetricDataMaxTsMin(metricTable, "SELECT max(ts_min) FROM <METRIC_TABLE> WHERE <START_TS_MIN> <= ts_min AND ts_min < <END_TS_MIN>", startTsMin, endTsMin);
    }

    public int getMetricDataMinTsMin(final MetricTable metricTable) throws InternalServerException {
        return getMetricDataMinTsMin(metricTable, "SELECT min(ts_min) FROM <METRIC_TABLE>", NO_VALUE, NO_VALUE);
    }

    @Override
    public int getMetricDataMinTsMinInRange(final MetricTable metricTable, int startTsMin, int endTsMin) throws InternalServerException {
        return getMetricDataMinTsMin(metricTable, "SELECT min(ts_min) FROM <METRIC_TABLE> WHERE <START_TS_MIN> <= ts_min AND ts_min < <END_TS_MIN>", startTsMin, endTsMin);
    }

    /**
     * Helper for virtual metrics rollup writer.
     *
     * @return the last ts_min recorded for the virtual metrics rollup, or 0 if none is recorded.
     */
    @Override
    public int getLastVirtualMetricsRollupTsMin() throws InternalServerException {
        // Only the first element of the result list is used.
        List<Long> results = shardConn.executeSqlQueryOnMetadata("SELECT ts_min FROM last_virtual_metrics_rollup " +
                "WHERE metricdata_table = 'metricdata_min'");
        // An empty result gives 0. The long value is then narrowed to int.
        long lastWrittenTsMin = results.isEmpty() ? 0 : results.get(0);
        return (int) lastWrittenTsMin;
    }

    /**
     * Helper for virtual metrics rollup writer
     *
     * @param lastWrittenTsMin the ts_min last written by the virtual metrics rollup.
     * @return true if the stored ts_min was advanced.
     */
    public boolean updateLastVirtualMetricsRollupTsMin(int lastWrittenTsMin) throws InternalServerException {
        // The ts_min < condition makes the marker only move forward. If the stored value is 500,
        // passing 480 updates no row and returns false, while 520 updates it and returns true. A
        // missing row also gives false.
        String query = PerfDataUtils.strReplace("UPDATE last_virtual_metrics_rollup " +
                " SET ts_min = <LAST_TS_MIN> " +
                " WHERE metricdata_table = 'metricdata_min' " +
                "   AND ts_min < <LAST_TS_MIN>", "<LAST_TS_MIN>", Integer.toString(lastWrittenTsMin));
        int count = shardConn.executeSqlDMLOnMetadata(query);
        return count > 0;
    }


    private int getMetricDataMaxTsMin(final MetricTable metricTable, String query, int startTsMin, int endTsMin)
            throws InternalServerException {
        // The lock is taken before the try, so the finally releases only a lock that was actually
        // acquired.
        MetricDataTableLocks.acquireSharedBackendQueryLock(metricTable);

        try {
            // Placeholders are replaced one by one. Templates used with NO_VALUE bounds contain no
            // matching placeholder, so none is left in the SQL.
            query = PerfDataUtils.strReplace(query, "<METRIC_TABLE>", metricTable.getTableName());
            if (NO_VALUE != startTsMin) {
                query = PerfDataUtils.strReplace(query, "<START_TS_MIN>", Integer.toString(startTsMin));
            }
            if (NO_VALUE != endTsMin) {
                query = PerfDataUtils.strReplace(query, "<END_TS_MIN>", Integer.toString(endTsMin));
            }
            // The long from executeMaxQuery is narrowed to int by a plain cast.
            long maxTsMin = shardConn.executeMaxQuery(query);
            return (int) maxTsMin;
        } finally {
            MetricDataTableLocks.releaseSharedBackendQueryLock(metricTable);
        }
    }

    private int getMetricDataMinTsMin(final MetricTable metricTable, String query, int startTsMin, int endTsMin)
            throws InternalServerException {
        MetricDataTableLocks.acquireSharedBackendQueryLock(metricTable);

        try {
            query = PerfDataUtils.strReplace(query, "<METRIC_TABLE>", metricTable.getTableName());
            if (NO_VALUE != startTsMin) {
                query = PerfDataUtils.strReplace(query, "<START_TS_MIN>", Integer.toString(startTsMin));
            }
            if (NO_VALUE != endTsMin) {
                query = PerfDataUtils.strReplace(query, "<END_TS_MIN>", Integer.toString(endTsMin));
            }
            long minTsMin = shardConn.executeMinQuery(query);
            // A Long.MAX_VALUE result from executeMinQuery is reported as 0. Any other value is
            // narrowed to int.
            return (minTsMin == Long.MAX_VALUE) ? 0 : (int) minTsMin;
        } finally {
            MetricDataTableLocks.releaseSharedBackendQueryLock(metricTable);
        }
    }

    /**
     * This will return the 'PRIMARY' index for a metricTable, or null if the table has none.
     *
     * @param metricTable The table whose index is requested.
     * @return the column(s) that participate in the index.
     */
    public String getPrimaryKeyForMetricTable(MetricTable metricTable) {
        Map<String, String> indices = getIndicesForMetricTable(metricTable);
        // Null when the table has no PRIMARY index. Otherwise the value holds the columns in index
        // order joined by ", ", for example "a, b".
        return indices.get("PRIMARY");
    }

    /**
     * Returns a map of {indexName -> indexColumns} for the passed {@code metricTable}
     *
     * @param metricTable The table whose index is requested.
     * @return See details.
     */
    public Map<String, String> getIndicesForMetricTable(MetricTable metricTable) {
        // The setting is read from the injector on each call, so a change takes effect on the next
        // lookup.
        boolean cacheEnabled = GuiceEJBInjectorHolder.getInjector().getInstance(MetricQueryConfiguration.class).isDynamicMetricDataMetadataCacheEnabled();
        return getIndicesForMetricTable(metricTable, cacheEnabled);
    }

    public Map<String, String> getIndicesForMetricTable(MetricTable metricTable, boolean cacheEnabled) {
        Map<String, String> indices;
        if (cacheEnabled) {
            // Double-checked caching. An unlocked read comes first, then a recheck under the lock
            // on metricTable. Concurrent first callers therefore run findIndicesForMetricTable
            // once per table object.
            indices = metricTable.getIndices();
            if (indices == null) {
                synchronized (metricTable) {
                    indices = metricTable.getIndices();

                    if (indices == null) {
                        indices = findIndicesForMetricTable(metricTable);
                        metricTable.setIndices(indices);
                    }
                }
            }
        } else {
            // With caching off, a stored map is cleared under the same lock. If caching is turned
            // back on later, it starts from a fresh lookup and does not reuse a map stored before.
            indices = metricTable.getIndices();
            if (indices != null) {
                synchronized (metricTable) {
                    indices = metricTable.getIndices();
                    if (indices != null) {
                        metricTable.setIndices(null);
                    }
                }
            }

            // Uncached path: the database is queried on every call.
            indices = findIndicesForMetricTable(metricTable);
        }
        return indices;
    }


    /**
     * This will scan the information_schema.STATISTICS table for the passed {@code metricTable}.
     * It returns the indexName and the columns names that participate in the index.
     *
     * @param metricTable
     * @return a Map of indexName -> list of comma seperated column names.
     */
    public Map<String, String> findIndicesForMetricTable(MetricTable metricTable) {
        Map<String, String> indices = null;
        ResultSet rs = null;
        java.sql.Connection conn = null;
        Statement stmt = null;

        // The lock covers getting the connection, the query and the closing. It is released in the
        // inner finally even if closing throws.
        MetricDataTableLocks.acquireSharedBackendQueryLock(metricTable);
        try {
            // Gets a connection straight from the shard data source rather than through the
            // shardConn helper methods, because result rows are read by column position.
            DataSource shardDS = shardConn.getShardDataSource(SHARD_ID);
            conn = shardDS.getConnection();
            stmt = conn.createStatement();
            // Returns one row per index, with columns ordered by SEQ_IN_INDEX. DATABASE() limits
            // the search to the connection's current schema.
            String query = "SELECT INDEX_NAME, group_concat(COLUMN_NAME ORDER BY SEQ_IN_INDEX SEPARATOR ', ') AS indexColumns " +
                    "  FROM information_schema.STATISTICS " +
                    "  WHERE TABLE_SCHEMA = DATABASE() " +
                    "    AND TABLE_NAME = '<TABLE_NAME>' " +
                    "  GROUP BY INDEX_NAME";
            query = PerfDataUtils.strReplace(query, "<TABLE_NAME>", metricTable.getTableName());
            rs = stmt.executeQuery(query);
            Map<String, String> foundIndices = new HashMap<String, String>();
            while (rs.next()) {
                // Column 1 is the index name and column 2 the joined column list. GROUP BY
                // INDEX_NAME gives each key only once.
                foundIndices.put(rs.getString(1), rs.getString(2));
            }
            // Immutable Map protects the cache from having one user change the indices found for a table.
            indices = Collections.unmodifiableMap(foundIndices);
            logger.log(Level.INFO, "ID000168: Indices found for '" + metricTable.getTableName() + "': " + indices.toString());

        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "ID000169: Indices lookup failed for table: '" +
                    metricTable.getTableName() + "'", ex);
            // The SQLException is wrapped as unchecked, so the method declares no checked
            // exception. Under caching, setIndices is then never reached and no map is stored, so
            // the next call tries again.
            throw new RuntimeException(ex);
        } finally {
            try {
                // The statement and result set are closed before the connection. The lock release
                // waits until both closes have run.
                PerfDataUtils.close(stmt, rs);
                PerfDataUtils.close(conn);
            } finally {
                MetricDataTableLocks.releaseSharedBackendQueryLock(metricTable);
            }
        }
        return indices;
    }

}
