/*
 * Encodes top summary stats rows and detail-string rows into a byte buffer as comma-separated
 * fields ending in ';'. It bulk-loads a filled buffer into a shard picked from the thread
 * position, and moves id values through a sequence table reached via the metadata data source.
 * Callers fill a buffer with the add methods, then pass it with a matching SQL statement to
 * doInsert. The add methods return 1 when a row was written and 0 when it did not fit; they rewind
 * the position so a partial row never stays. Every database method opens its own connection from
 * the shared shardConn and closes it in finally.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.services.cache.MonitoredByteBuffer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.beans.agent.tss.TopSummaryStatsDBTables;
import com.fenvetra.ee.controller.beans.agent.tss.TssDetailString;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Class that inserts the given TopSummaryStatsItem to the given stream
 */
public class TopSummaryStatsDataInserter {
    private final Logger logger;
    /**
     * Supplies the shard data sources used for bulk inserts and the metadata data source used for
     * the sequence table and truncation.
     */
    private PerfDataConnection shardConn;

    public TopSummaryStatsDataInserter(PerfDataConnection shardConn, Logger logger) {
        this.shardConn = shardConn;
        this.logger = logger;
    }

    /**
     * Field order is id, type, rollup type, start time, detail string id, max, min, total, count,
     * snapshots merged, target id, target-kind marker, application, component, node; the bulk-load
     * column list must match this order.
     */
    public int addTopSummaryStatsData(MonitoredByteBuffer outStream, TopSummaryStatsItem summaryEventItem) {
        // Kept so an overflow partway through can restore the position and discard the
        // half-written row.
        int initialPosition = outStream.position();

        try {
            outStream.put(Long.toString(summaryEventItem.getId()).getBytes());
            outStream.put((byte) ',');
            // Text fields go through the MySQL-safe UTF-8 helper, while numeric fields are written
            // as decimal digits from Long.toString.
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, summaryEventItem.getType());
            outStream.put((byte) ',');
            outStream.put(Long.toString(summaryEventItem.getRollupType()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(summaryEventItem.getStartTime()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(summaryEventItem.getDetailStringId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(summaryEventItem.getMaxTime()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(summaryEventItem.getMinTime()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(summaryEventItem.getTotalTime()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(summaryEventItem.getCount()).getBytes());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, summaryEventItem.getSnapshotsMerged());
            outStream.put((byte) ',');
            TransactionFlowItemIdentifier toIdentifier = summaryEventItem.getToIdentifier();
            // The target takes two columns: a numeric id and a marker that records whether that id
            // is a component id or an unresolved backend call id.
            if (toIdentifier.isComponentIdentifier()) {
                outStream.put(Long.toString(toIdentifier.getComponentId()).getBytes());
                outStream.put((byte) ',');
                outStream.put(PerfDataConstants.COMPONENT_ID_BYTES);
                outStream.put((byte) ',');
            } else {
                outStream.put(Long.toString(toIdentifier.getUnresolvedBackendCallId()).getBytes());
                outStream.put((byte) ',');
                outStream.put(PerfDataConstants.UNRESOLVED_BYTES);
                outStream.put((byte) ',');
            }
            outStream.put(Long.toString(summaryEventItem.getApplicationId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(summaryEventItem.getApplicationComponentId()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(summaryEventItem.getApplicationComponentNodeId()).getBytes());
            // Every field, including the last one, is followed by a comma before the ';' row
            // terminator.
            outStream.put((byte) ',');
            // end of line terminator
            outStream.put((byte) ';');
            return 1;
        } catch (BufferOverflowException boe) {
            logger.fine("Top Sumary Stats Buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            // move back to where we started
            outStream.position(initialPosition);
            return 0;
        }
    }

    /**
     * Same scheme as addTopSummaryStatsData for a detail string: id, string, created time and last
     * modified time, each followed by a comma, then ';'.
     */
    public int addTssDetailString(MonitoredByteBuffer outStream, TssDetailString tssDetailString) throws IOException {
        int initialPosition = outStream.position();
        logger.fine("TSS details String buffer initialPosition: " + initialPosition + " --- TSS details String Buffer Size: " + outStream.capacity() + " bytes");
        try {
            outStream.put(Long.toString(tssDetailString.getId()).getBytes());
            outStream.put((byte) ',');
            PerfDataUtils.putStringAsMySQLSafeUTF8Bytes(outStream, tssDetailString.getDetailString());
            outStream.put((byte) ',');
            outStream.put(Long.toString(tssDetailString.getCreatedTime()).getBytes());
            outStream.put((byte) ',');
            outStream.put(Long.toString(tssDetailString.getLastModifiedTime()).getBytes());
            outStream.put((byte) ',');
            // end of line terminator
            outStream.put((byte) ';');
            // Read only for the log line; the number of bytes written is the difference from
            // initialPosition.
            int finalPosition = outStream.position();
            logger.fine("TSS details String Buffer finalPosition: " + finalPosition);
            return 1;
        } catch (BufferOverflowException boe) {
            logger.fine("TSS details String buffer full. Dropping data. Buffer Size: " + outStream.capacity() + " bytes");
            // move back to where we started
            outStream.position(initialPosition);
            return 0;
        }
    }

    // orchestrate the insert
    public int doInsert(int threadPos, MonitoredByteBuffer buf, final String sql) {
        // Stays 0 when getting the connection or the load fails, because the SQLException is
        // logged and not rethrown.
        int count = 0;
        Connection conn = null;
        try {
            // The shard is the thread position modulo the shard count, for example threadPos 5
            // with 4 shards gives shard 1.
            int shardID = threadPos % shardConn.getShardSize();
            DataSource shardDS = shardConn.getShardDataSource(shardID);
            conn = shardDS.getConnection();
            count = PerfDataUtils.insertBytesUsingSql(buf, conn, sql);
        } catch (SQLException ex) {
            logger.log(Level.SEVERE, "TSS data insert failed: ", ex);
        } finally {
            // Runs on every path; conn is still null when getConnection itself failed.
            PerfDataUtils.close(conn);
        }
        return count;
    }

    /**
     * Reserves the given number of ids in the sequence table and returns the updated sequence value
     */
    public long getNewTopSummaryStatsIds(int size, TopSummaryStatsDBTables table) throws InternalServerException {
        // If no sequence row matches the table name, this stays 0, the UPDATE changes no row, and
        // the method returns size.
        long result = 0l;
        boolean isAutoCommit = true;
        Connection conn = null;

        try {
            conn = shardConn.getMetadataDataSource().getConnection();
            // Remembered so the finally block restores the caller's setting before the connection
            // is closed.
            isAutoCommit = conn.getAutoCommit();
            if (isAutoCommit) {
                // this is necessary for SQL "SELECT ... FOR UPDATE"
                conn.setAutoCommit(false);
            }
            String tableName = table.getTopSummaryStatsTableName();
            // get running value from sequence table
            try (PreparedStatement stmt = conn.prepareStatement("SELECT seq_value FROM sequence WHERE seq_name = ? FOR UPDATE ")) {
                stmt.setString(1, tableName);
                try (ResultSet rs = stmt.executeQuery()) {
                    if (rs.next()) {
                        result = rs.getLong(1);
                    }
                }
            }
            try (PreparedStatement stmt = conn.prepareStatement("UPDATE sequence SET seq_value = ? WHERE seq_name = ? ")) {
                // Example: seq_value 1000 with size 50 stores 1050 and returns 1050; size 0 reads
                // the current value without changing it.
                stmt.setLong(1, result + size);
                stmt.setString(2, tableName);
                stmt.executeUpdate();
            }
            // now we can increase the latest ID since the ids are reserved in the sequence table
            result = result + size;
            // Commit releases the row lock taken by the SELECT.
            conn.commit();
        } catch (SQLException e) {
            if (conn != null) {
                try {
                    conn.rollback();
                } catch (SQLException e1) {
                    // When the rollback also fails, the original exception e is wrapped, not the
                    // rollback error.
                    throw new InternalServerException(e);
                }
            }
            throw new InternalServerException(e);
        } finally {
            if (conn != null) {
                try {
                    conn.setAutoCommit(isAutoCommit);
                } catch (SQLException e) {
                    logger.log(Level.WARNING, "Could not restore auto-commit on TSS sequence connection", e);
                }
            }
            PerfDataUtils.close(conn);
        }
        return result;
    }
    /**
     * Sets the latest id of Top Summary Stats events in the sequence table to the provided value
     *
     * @param latestId   Id to be set
     */
    public void setLatestTopSummaryStatsIds(long latestId, TopSummaryStatsDBTables table) throws SQLException, InternalServerException {
        PreparedStatement stmt = null;
        Connection conn = null;
        // Unlike getNewTopSummaryStatsIds, there is no lock or transaction: the value is
        // overwritten as given, and any exception in the try is logged and swallowed.
        String tableName = table.getTopSummaryStatsTableName();
        String query = "UPDATE sequence SET seq_value = ? WHERE seq_name = ? ";
        try {
            conn = shardConn.getMetadataDataSource().getConnection();
            stmt = conn.prepareStatement(query);
            stmt.setLong(1, latestId);
            stmt.setString(2, tableName);
            stmt.executeUpdate();
        } catch (Exception e) {
            // not fatal
            logger.severe("Could not update TSS sequence for table: " + tableName + " error: " + e.getMessage());
        } finally {
            PerfDataUtils.close(stmt, null);
            PerfDataUtils.close(conn);
        }
    }
    public long truncateTssTable(TopSummaryStatsDBTables table) throws SQLException {
        // Never changed below, so the method returns 0 whether the truncate succeeds or fails.
        long result = 0l;
        Statement stmt = null;
        Connection conn = null;
        String sql = "TRUNCATE TABLE <TSS_TABLE_NAME> ";
        // The table name is inserted into the SQL text directly, because a table name cannot be a
        // bind parameter.
        sql = PerfDataUtils.strReplace(sql, "<TSS_TABLE_NAME>", table.getTopSummaryStatsTableName());
        try {
            conn = shardConn.getMetadataDataSource().getConnection();
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
        } catch (Exception e) {
            // Failures are logged only at FINE and swallowed.
            logger.log(Level.FINE, "Error while truncating TSS table:" + table.getTopSummaryStatsTableName(), e);
        } finally {
            PerfDataUtils.close(stmt, null);
            PerfDataUtils.close(conn);
        }
        return result;
    }

}
