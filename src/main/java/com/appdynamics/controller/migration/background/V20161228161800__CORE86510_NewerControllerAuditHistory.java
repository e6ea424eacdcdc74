/*
 * Copies rows from the controller_audit_history table into controller_audit_v2 in ordered batches,
 * then drops the source table. prepare checks the schema to decide whether there is anything to
 * migrate, migrateNext runs one INSERT IGNORE … SELECT of at most 100000 rows, and cleanup drops
 * the source. No state is kept in Java between calls. Each batch works out its own starting point
 * from the rows already in controller_audit_v2, so the table contents are the only shared state.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * CORE-86510 Migrates the newer controller_audit_history table (if it exists
 * and has the api_key_id column) into the controller_audit_v2 table.
 *
 * Rows are copied in batches, starting after the latest row already present in
 * controller_audit_v2 within the retention window. Once done, the source table
 * is dropped.
 */
public class V20161228161800__CORE86510_NewerControllerAuditHistory implements IncrementalJdbcMigration {

    private static final String DESCRIPTION =
            "CORE-86510: migrate newer controller_audit_history data into the controller_audit_v2 table";
    /**
     * The LEFT JOIN to COLUMNS combined with the IS NOT NULL filter keeps a row only when
     * controller_audit_history exists in the current schema and also has an api_key_id column. A
     * table that lacks the column gives no rows, just as a missing table does.
     */
    private static final String IS_NEWER_CONTROLLER_AUDIT_HISTORY_TABLE_AVAILABLE = "" +
            "SELECT t.table_name " +
            "FROM information_schema.TABLES t " +
            "LEFT JOIN information_schema.COLUMNS c ON " +
            "t.table_schema = c.table_schema AND t.table_name = c.table_name " +
            "AND c.column_name = 'api_key_id' " +
            "WHERE t.table_schema = database() AND t.table_name = 'controller_audit_history' " +
            "AND c.column_name IS NOT NULL";

    /**
     * content_sha1 is the SHA-1 of the row's fields joined by commas, with each NULL written as
     * the text null. Source object_name is stored as object_type. object_name and changes are
     * inserted as NULL and hashed as the literal null, so the hash describes the stored row. The
     * same hash expression appears again in the STRAIGHT_JOIN condition, and both copies must stay
     * identical. STRAIGHT_JOIN makes MySQL read the one-row boundary before it scans the source.
     */
    private static final String MIGRATE_NEWER_CONTROLLER_AUDIT_HISTORY_DATA =
            "INSERT IGNORE INTO controller_audit_v2 ( " +
                    "ts_ms, account_id, account_name, user_security_provider_type, user_id, user_name, " +
                    "api_key_id, api_key_name, object_type, object_id, object_name, action, " +
                    "execution_time_ms, changes, content_sha1 ) " +
            "SELECT " +
            "src.ts_ms, src.account_id, src.account_name, src.user_security_provider_type, " +
            "src.user_id, src.user_name, src.api_key_id, src.api_key_name, " +
            "src.object_name AS object_type, src.object_id, NULL AS object_name, " +
            "src.action, src.execution_time_ms, NULL AS changes, " +
            "cast(sha1(concat( " +
                    "src.ts_ms,',', " +
                    "ifnull(src.account_id,'null'),',', " +
                    "ifnull(src.account_name,'null'),',', " +
                    "ifnull(src.user_security_provider_type,'null'),',', " +
                    "ifnull(src.user_id,'null'),',', " +
                    "ifnull(src.user_name,'null'),',', " +
                    "ifnull(src.api_key_id,'null'),',', " +
                    "ifnull(src.api_key_name,'null'),',', " +
                    "ifnull(src.object_name,'null'),',', " +
                    "ifnull(src.object_id,'null'),',', " +
                    "'null',',', " +
                    "ifnull(src.action,'null'),',', " +
                    "ifnull(src.execution_time_ms,'null'),',', " +
                    "'null' " +
                    ")) AS CHAR CHARACTER SET ascii)" + " AS content_sha1 " +
            "FROM ( " +
                // find migration boundary for controller_audit_v2 table
                "SELECT inner_src.last_src_ts_ms AS last_src_ts_ms, " +
                    "IFNULL(dest.ts_ms, inner_src.start_src_ts_ms) AS start_ts_ms, " +
                    "cast(IFNULL(dest.content_sha1, '0000000000000000000000000000000000000000') AS CHAR CHARACTER SET ascii) AS start_content_sha1 " +
                "FROM ( " +
                    "SELECT " +
                    "(IFNULL(max(ts_ms), unix_timestamp() * 1000)) - " +
                        // retention window limit
                        "(3600000 * ( SELECT value FROM global_configuration_cluster WHERE name = 'audit.log.retention.period' ))" +
                        " AS start_src_ts_ms, " +
                    // newest source row at migration start bounds the lookup on controller_audit_v2
                    "IFNULL(max(ts_ms), 0) AS last_src_ts_ms " +
                    "FROM controller_audit_history " +
                ") AS inner_src " +
                // latest row already in dest within the window
                "LEFT JOIN controller_audit_v2 dest ON dest.ts_ms > inner_src.start_src_ts_ms AND dest.ts_ms <= inner_src.last_src_ts_ms " +
                "ORDER BY dest.ts_ms DESC, dest.content_sha1 DESC " +
                "LIMIT 1 " +
            ") AS boundary " +
            "STRAIGHT_JOIN controller_audit_history src ON (boundary.start_ts_ms, boundary.start_content_sha1) < (src.ts_ms, " +
                "cast(sha1(concat( " +
                    "src.ts_ms,',', " +
                    "ifnull(src.account_id,'null'),',', " +
                    "ifnull(src.account_name,'null'),',', " +
                    "ifnull(src.user_security_provider_type,'null'),',', " +
                    "ifnull(src.user_id,'null'),',', " +
                    "ifnull(src.user_name,'null'),',', " +
                    "ifnull(src.api_key_id,'null'),',', " +
                    "ifnull(src.api_key_name,'null'),',', " +
                    "ifnull(src.object_name,'null'),',', " +
                    "ifnull(src.object_id,'null'),',', " +
                    "'null',',', " +
                    "ifnull(src.action,'null'),',', " +
                    "ifnull(src.execution_time_ms,'null'),',', " +
                    "'null' " +
                    ")) AS CHAR CHARACTER SET ascii)" + " ) " +
            "GROUP BY src.ts_ms, content_sha1 " +
            "ORDER BY src.ts_ms, content_sha1 " +
            "LIMIT 100000";
    private static final String DROP_CONTROLLER_AUDIT_HISTORY_TABLE =
            "DROP TABLE controller_audit_history";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        try (Statement stmt = connection.createStatement();
             ResultSet resultSet = stmt.executeQuery(IS_NEWER_CONTROLLER_AUDIT_HISTORY_TABLE_AVAILABLE)) {
            return resultSet.next();
        }
    }

    /**
     * Returns the count from executeUpdate, which includes only inserted rows and not those
     * skipped by INSERT IGNORE. If the audit.log.retention.period row is missing, the window start
     * becomes NULL, the boundary comparison matches no source row, and the call returns 0.
     */
    @Override
    public int migrateNext(Connection connection) throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // The boundary is found in three steps. First, subtract the retention setting times
            // 3600000 ms from the newest source ts_ms (or from the current time if the source is
            // empty). Next, find the newest controller_audit_v2 row, ordered by (ts_ms,
            // content_sha1), between that start and the newest source ts_ms. Last, insert the
            // source rows whose pair sorts above it, grouped and sorted by that pair, so the next
            // call resumes after them. Example: a newest ts_ms of 1500000000000 with a retention
            // of 24 gives a start of 1499913600000.
            return stmt.executeUpdate(MIGRATE_NEWER_CONTROLLER_AUDIT_HISTORY_DATA);
        }
    }

    @Override
    public void cleanup(Connection connection) throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // DROP TABLE cannot be undone, so any source row not yet copied is lost once this
            // runs.
            stmt.executeUpdate(DROP_CONTROLLER_AUDIT_HISTORY_TABLE);
        }
    }
}
