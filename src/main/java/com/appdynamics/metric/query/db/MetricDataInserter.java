package com.appdynamics.metric.query.db;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.IMetricDataWriter;
import com.appdynamics.metric.query.MetricDataWriterBean;
import com.appdynamics.metric.query.MetricItemAndProtoCollection;
import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.MetricItem;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;

import java.nio.BufferOverflowException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.helpers.MessageFormatter;

/**
 * Handle metric insert into a {@link MonitoredByteBuffer}.
 *
 */
public class MetricDataInserter {
    public static final String LOG_METRICDATA_FOR_NODE_SYSTEM_PROPERTY = "Log.MetricData.For.Node";

    private static final Logger LOGGER = RepetitiveMessageLogManager.getLogger("com.appdynamics.METRICS.WRITE",
            1, 5*60*1000, new Marker[] {Markers.WRITE_METRICS});

    private final PerfDataConnection shardConn;

    /**
     * Read once at class load. When the property is unset the value is -1, so only a node ID of -1
     * matches. A non-numeric value throws NumberFormatException during class initialization.
     */
    private static final long logMetricDataNodeId = Long.parseLong(System.getProperty(LOG_METRICDATA_FOR_NODE_SYSTEM_PROPERTY, "-1"));

    /**
     * Separates column values in a tuple. Note that we use a single column delimiter character for primary key columns,
     * node ID, application component instance ID, and application ID for efficiency reasons. This is OK because the
     * single character is only used in numeric columns. This must be a comma so that the tuple works with
     * {@link com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils#insertBytesUsingSql}.
     */
    private static final char COMMA_SEPARATOR_CHAR = ',';

    /**
     * This is a delimiter rather than a separator because it separates the final column value from the pre-buffered
     * bytes representing node, component, and application IDs.
     */
    private static final char SEMICOLON_DELIMITER_CHAR = ';';

    public MetricDataInserter(PerfDataConnection shardConn) {
        this.shardConn = shardConn;
    }

    public static boolean isNodeMetricDataLoggable(long nodeId) {
        return logMetricDataNodeId == nodeId;
    }

    /**
     * Write a batch of metrics to a partition of the metric data buffer from the same application, tier, and node.
     * Note that we first build the row in a StringBuilder then write the full row to the row buffer. This prevents a
     * half-written row in the event of a buffer overflow. StringBuilder is used for readability and to avoid issues
     * that we would have passing arrays of bytes around.
     *
     * @param metricBuffers the buffer partitions to write to
     * @param metricProcessFactor number of partitions in metricBuffers
     * @param ts the current time stamp.
     * @param metrics the metrics to add to the metric data buffer partition
     * @param buffer the writer notified when the buffer overflows
     * @param targetPartition the partition of the buffer to which metrics are added
     * @return number of metrics added
     */
    public int addMetricData(MetricDataWriterBean.MetricDataBuffer[] metricBuffers, int metricProcessFactor, int ts, MetricItemAndProtoCollection metrics,
                             IMetricDataWriter buffer, int targetPartition) {
        // This should always hold
        if (!(targetPartition >= 0 && targetPartition < metricProcessFactor)) {
            throw new IndexOutOfBoundsException("targetPartition value " + targetPartition +
                    " must be in the range: 0 <= targetPartition < numBuffers == " + metricProcessFactor);
        }

        int rowPosition = 0, rowCount = 0;
        // metricBuffers must have at least metricProcessFactor entries. The range check above does
        // not look at the array length.
        MetricDataWriterBean.MetricDataBuffer metricDataBuffer = metricBuffers[targetPartition];
        MonitoredByteBuffer outStream = metricDataBuffer.getMetricBuffer();
        boolean reportMetricDataBufferOverflow = false;
        if (isNodeMetricDataLoggable(metrics.getNodeId())) {
            LOGGER.info(metrics.toString());
        }
        // Destination table: metricdata_*
        // Values: TS, METRICID, EVERYTYPE, CLUSTERROOLUP, SUMV, COUNTV, MINV, MAXV, CURV
        byte[] nodeTierAndApp = (
                        "" + metrics.getNodeId() + COMMA_SEPARATOR_CHAR +
                        metrics.getApplicationComponentId() + COMMA_SEPARATOR_CHAR +
                        metrics.getApplicationId() + SEMICOLON_DELIMITER_CHAR
                ).getBytes();

        // This is only the initial capacity; the builder grows if a row is longer.
        StringBuilder builder = new StringBuilder(136); // sum(max spaces, commas, ints sizes, etc.)
        // Warnings are collected while the partition lock is held and are logged only after
        // unlock.
        List<String> deferredWarnMsgs = new ArrayList<>(); // want to defer the slf4j logging until outside of synch block
        metricDataBuffer.getAddLock().lock();
        try {
            for (int i=0; i< metrics.size(); i++) {
                MetricItem item = metrics.getMetricItem(i);
                int metId = item.getMetricId();
                // Each metric goes to exactly one partition, chosen by its ID modulo the partition
                // count. For example, with 4 partitions, partition 1 gets IDs 1, 5, 9 and so on. A
                // negative ID gives a negative remainder and never matches.
                if (metId % metricProcessFactor == targetPartition) {
                    MetricProto.Metric metricProto = metrics.getProto(i);
                    if (metricProto != null) {
                        if (!metricProto.hasClusterRollupType() || !metricProto.hasTimeRollupType()) {
                            // If these are missing then something is wrong with our code someplace as we expect these to be added in a specific way.
                            //  OK to leave as WARN as this scenario should never happen
                            String warnMsg = MessageFormatter.format("ID000071 no rollup type in metricProto {}", metId).getMessage();
                            deferredWarnMsgs.add(warnMsg);
                            continue;
                        }

                        // This is recorded before each row, so an overflow rewinds only the row
                        // being written. Rows already put stay in the buffer.
                        rowPosition = outStream.position();
                        rowCount++;

                        // Build the metric data in a StringBuilder. We do this to guard against partial inserts in case of a buffer overflow exception while trying to write.
                        builder.setLength(0);
                        // Values: timestamp, metric ID, time rollup, cluster rollup, sum, count, min, max, current
                        RawMetricValue rawMetricValue = item.getValue();
                        // The field order must match the LOAD DATA column list in
                        // doMetricDataInsertWithSort, which has sum before count. The trailing
                        // comma joins the current value to the node ID from nodeTierAndApp. For
                        // example, "1000,42,0,1,500,5,10,200,150," followed by "7,3,2;" gives one
                        // twelve-column line.
                        builder.append(ts).append(COMMA_SEPARATOR_CHAR)
                                .append(metId).append(COMMA_SEPARATOR_CHAR)
                                .append(metricProto.getTimeRollupType()).append(COMMA_SEPARATOR_CHAR)
                                .append(metricProto.getClusterRollupType()).append(COMMA_SEPARATOR_CHAR)
                                .append(rawMetricValue.getSum()).append(COMMA_SEPARATOR_CHAR)
                                .append(rawMetricValue.getCount()).append(COMMA_SEPARATOR_CHAR)
                                .append(rawMetricValue.getMin()).append(COMMA_SEPARATOR_CHAR)
                                .append(rawMetricValue.getMax()).append(COMMA_SEPARATOR_CHAR)
                                .append(rawMetricValue.getCurrent()).append(COMMA_SEPARATOR_CHAR);
                        // These are two separate puts, so an overflow on the second one can leave
                        // a partial row. The catch block rewinds to rowPosition to remove it.
                        outStream.put(builder.toString().getBytes());
                        outStream.put(nodeTierAndApp);
                    }
                }
            }
        } catch (BufferOverflowException boe) {
            // Leave this message as WARN, it does not happen often
            String warnMsg = "ID000095 Numeric Metric Data Buffer full. Dropping data. Buffer Size: " +(outStream == null ? "0" : outStream.capacity() ) + " bytes";
            deferredWarnMsgs.add(warnMsg);
            reportMetricDataBufferOverflow = true;
            // Reset position of buffer outStream to the position before we started inserting
            outStream.position(rowPosition);
            rowCount = 0;
        } finally {
            // The lock is released before logging and before the overflow report, so neither runs
            // while other writers wait on this partition.
            metricDataBuffer.getAddLock().unlock();
            for (String deferredWarnMsg : deferredWarnMsgs) {
                LOGGER.warn(Markers.WRITE_METRICS, deferredWarnMsg);
            }
            if (reportMetricDataBufferOverflow) {
                try {
                    // A failure to report is logged and not rethrown, so the caller still gets the
                    // row count.
                    buffer.reportMetricDataBufferOverflow(metrics.getAccountId());
                } catch (ServerException e) {
                    LOGGER.error(Markers.WRITE_METRICS, "Error reporting overflow event ", e);
                }
            }
        }

        // This is 0 after an overflow.
        return rowCount;
    }

    @VisibleForTesting
    String getCreateTempTableQuery(String sortColumns) {
        // sortColumns is substituted verbatim and becomes the primary key. LOAD DATA ... IGNORE
        // therefore drops later rows that repeat a key tuple.
        return PerfDataUtils.strReplace(
            "CREATE TEMPORARY TABLE `metricdata_min_tmp` ( " +
                "  `ts_min` int(11) NOT NULL, " +
                "  `metric_id` int(11) NOT NULL, " +
                "  `rollup_type` tinyint(4) NOT NULL, " +
                "  `cluster_rollup_type` tinyint(4) NOT NULL, " +
                "  `node_id` int(11) NOT NULL, " +
                "  `application_component_instance_id` int(11) NOT NULL, " +
                "  `application_id` int(11) NOT NULL, " +
                "  `count_val` bigint(20) unsigned NOT NULL, "  +
                "  `sum_val` bigint(20) NOT NULL, " +
                "  `min_val` bigint(20) NOT NULL, " +
                "  `max_val` bigint(20) NOT NULL, " +
                "  `cur_val` bigint(20) NOT NULL, " +
                "  PRIMARY KEY USING BTREE (<SORT_COLUMNS>) " +
                ") ENGINE=MEMORY DEFAULT CHARSET=utf8 COLLATE=utf8_unicode_ci"
                ,"<SORT_COLUMNS>", sortColumns);
    }

    @VisibleForTesting
    String getCopyMetricDataQuery(String sortColumns) {
        // INSERT IGNORE skips rows whose key already exists in metricdata_min. The forced index
        // makes the copy read rows in primary-key order.
        return PerfDataUtils.strReplace(
            "INSERT IGNORE INTO metricdata_min " +
                "  SELECT * " +
                "  FROM metricdata_min_tmp FORCE INDEX FOR ORDER BY (PRIMARY) " +
                "  ORDER BY <SORT_COLUMNS>", "<SORT_COLUMNS>", sortColumns);
    }

    /**
     * Returns the number of rows copied into metricdata_min, or 0 if any SQL step fails. Errors
     * are logged, not thrown. When commitLatch is not null, all participants share one commit
     * point.
     */
    public int doMetricDataInsertWithSort(MonitoredByteBuffer buf, int shardID, String sortColumns, CountDownLatch commitLatch) {
        int count = 0;
        Statement stmt = null;
        Connection conn = null;

        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Executing bulk load (shard: " + shardID + ") of metrics, buffer size: " + buf.position());
            }
            DataSource shardDS = shardConn.getShardDataSource(shardID);
            conn  = shardDS.getConnection();
            try {
                if(commitLatch != null) {
                    //The following statement will start a new transaction so it must be wrapped with semaphore
                    conn.setAutoCommit(false);
                }
                try {
                    //Create temp table with default values (except primary key)
                    stmt = conn.createStatement();
                    //Create Temp table equivalent Target Table Schema
                    String createTempTableQuery = getCreateTempTableQuery(sortColumns);
                    stmt.executeUpdate(createTempTableQuery);
                    stmt.close();
                    PerfDataUtils.insertBytesUsingSql(buf, conn, "LOAD DATA CONCURRENT LOCAL INFILE 'dummy.txt' " +
                        " IGNORE INTO TABLE metricdata_min_tmp " +
                        "FIELDS TERMINATED BY ',' " +
                        "LINES TERMINATED BY ';' " +
                        "  (ts_min,metric_id,rollup_type, cluster_rollup_type, sum_val, count_val, min_val,max_val,cur_val,node_id,application_component_instance_id,application_id) " +
                        " ");
                    stmt = conn.createStatement();

                    String copyMetricDataQuery = getCopyMetricDataQuery(sortColumns);
                    count = stmt.executeUpdate(copyMetricDataQuery);
                    stmt.close();
                } catch (SQLException ex) {
                    LOGGER.error("ID000124: metric insert failed: ", ex);
                } finally {
                    PerfDataUtils.close(stmt, null);
                }
                // The drop runs even when the load or copy failed. Otherwise a reused session
                // would still hold the temp table and the next CREATE TEMPORARY TABLE would fail.
                try {
                    stmt = conn.createStatement();
                    stmt.executeUpdate("DROP TEMPORARY TABLE IF EXISTS metricdata_min_tmp");
                    stmt.close();
                } catch (SQLException ex) {
                    LOGGER.error("ID000125: drop metric insert temp table failed: ", ex);
                } finally {
                    PerfDataUtils.close(stmt, null);
                }
            } finally {
                // The latch is counted down even when the load or copy failed, so the other
                // participants are not left waiting for this one.
                if(commitLatch != null) {
                    commitLatch.countDown();
                    try {
                        // Wait for the other participants before restoring auto-commit
                        commitLatch.await();
                    } catch (InterruptedException e) {
                        //continue commit even if interupted
                    } finally {
                        // With auto-commit off, switching it back on commits the open transaction
                        // (JDBC). Each participant therefore commits only after all have counted
                        // down, or after an interrupt.
                        conn.setAutoCommit(true);
                    }
                }
            }
        } catch (SQLException ex) {
            LOGGER.error("metric insert failed: ", ex);
        } finally {
            PerfDataUtils.close(conn);
        }
        return count;
    }
}
