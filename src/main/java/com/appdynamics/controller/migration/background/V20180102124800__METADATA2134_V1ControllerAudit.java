/*
 * Moves rows from the v1 controller_audit table into controller_audit_v2 in batches and then drops
 * the v1 table. prepare reports whether the table exists, and migrateNext inserts up to 100000
 * rows per call. Every call starts after the newest matching row already in controller_audit_v2,
 * so the contents of the destination table carry progress from one call to the next. cleanup
 * removes the source table.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * METADATA-2134 Migrates v1 controller_audit table data into the controller_audit_v2 table.
 *
 * Rows are copied in batches, starting after the latest row already present in
 * controller_audit_v2 within the retention window. Once done, the source table
 * is dropped.
 */
public class V20180102124800__METADATA2134_V1ControllerAudit implements IncrementalJdbcMigration {

    private static final String DESCRIPTION =
            "CORE-86510: migrate v1 controller_audit data into the controller_audit_v2 table";
    /**
     * Only checks that a table named controller_audit exists in the current schema. It does not
     * look at columns or at whether the table holds any rows.
     */
    private static final String IS_V1_CONTROLLER_AUDIT_TABLE_AVAILABLE =
            "SELECT t.table_name " +
            "FROM information_schema.TABLES t " +
            "WHERE t.table_schema = database() AND t.table_name = 'controller_audit'";

    /**
     * All columns, including object_type, object_name and changes, are copied unchanged. Every one
     * of them goes into the comma-separated SHA-1 content key, with NULL written as the text null.
     * That key expression is repeated in the STRAIGHT_JOIN condition and must match there, or the
     * (ts_ms, content_sha1) comparison against the boundary would use a different key. Source rows
     * with the same ts_ms and key are grouped into one, and INSERT IGNORE skips duplicate-key
     * errors instead of failing.
     */
    private static final String MIGRATE_V1_CONTROLLER_AUDIT_DATA =
            "INSERT IGNORE INTO controller_audit_v2 ( " +
                    "ts_ms, account_id, account_name, user_security_provider_type, user_id, user_name, " +
                    "api_key_id, api_key_name, object_type, object_id, object_name, action, " +
                    "execution_time_ms, changes, content_sha1 ) " +
            "SELECT " +
            "src.ts_ms, src.account_id, src.account_name, src.user_security_provider_type, " +
            "src.user_id, src.user_name, src.api_key_id, src.api_key_name, " +
            "src.object_type, src.object_id, src.object_name, " +
            "src.action, src.execution_time_ms, src.changes, " +
            "cast(sha1(concat( " +
                    "src.ts_ms,',', " +
                    "ifnull(src.account_id,'null'),',', " +
                    "ifnull(src.account_name,'null'),',', " +
                    "ifnull(src.user_security_provider_type,'null'),',', " +
                    "ifnull(src.user_id,'null'),',', " +
                    "ifnull(src.user_name,'null'),',', " +
                    "ifnull(src.api_key_id,'null'),',', " +
                    "ifnull(src.api_key_name,'null'),',', " +
                    "ifnull(src.object_type,'null'),',', " +
                    "ifnull(src.object_id,'null'),',', " +
                    "ifnull(src.object_name,'null'),',', " +
                    "ifnull(src.action,'null'),',', " +
                    "ifnull(src.execution_time_ms,'null'),',', " +
                    "ifnull(src.changes,'null') " +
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
                    "FROM controller_audit " +
                ") AS inner_src " +
                // latest row already in dest within the window
                "LEFT JOIN controller_audit_v2 dest ON dest.ts_ms > inner_src.start_src_ts_ms AND dest.ts_ms <= inner_src.last_src_ts_ms " +
                "ORDER BY dest.ts_ms DESC, dest.content_sha1 DESC " +
                "LIMIT 1 " +
            ") AS boundary " +
            "STRAIGHT_JOIN controller_audit src ON (boundary.start_ts_ms, boundary.start_content_sha1) < (src.ts_ms, " +
                "cast(sha1(concat( " +
                    "src.ts_ms,',', " +
                    "ifnull(src.account_id,'null'),',', " +
                    "ifnull(src.account_name,'null'),',', " +
                    "ifnull(src.user_security_provider_type,'null'),',', " +
                    "ifnull(src.user_id,'null'),',', " +
                    "ifnull(src.user_name,'null'),',', " +
                    "ifnull(src.api_key_id,'null'),',', " +
                    "ifnull(src.api_key_name,'null'),',', " +
                    "ifnull(src.object_type,'null'),',', " +
                    "ifnull(src.object_id,'null'),',', " +
                    "ifnull(src.object_name,'null'),',', " +
                    "ifnull(src.action,'null'),',', " +
                    "ifnull(src.execution_time_ms,'null'),',', " +
                    "ifnull(src.changes,'null') " +
                    ")) AS CHAR CHARACTER SET ascii)" + " ) " +
            "GROUP BY src.ts_ms, content_sha1 " +
            "ORDER BY src.ts_ms, content_sha1 " +
            "LIMIT 100000";
    private static final String DROP_V1_CONTROLLER_AUDIT_TABLE =
            "DROP TABLE controller_audit";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        try (Statement stmt = connection.createStatement();
             ResultSet resultSet = stmt.executeQuery(IS_V1_CONTROLLER_AUDIT_TABLE_AVAILABLE)) {
            return resultSet.next();
        }
    }

    /**
     * The count from executeUpdate includes only rows actually inserted. If the retention setting
     * row is absent, the window start is NULL, no source row passes the boundary comparison, and 0
     * is returned.
     */
    @Override
    public int migrateNext(Connection connection) throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // The window start is the newest v1 ts_ms (or the current time in ms when the table is
            // empty) minus the retention hours times 3600000. For example, ts_ms 1600000000000
            // with retention 48 gives 1599827200000. The newest controller_audit_v2 row after that
            // start, and no later than the newest v1 ts_ms, becomes the boundary. Rows are
            // inserted in (ts_ms, content_sha1) order, so the next call starts past this batch.
            return stmt.executeUpdate(MIGRATE_V1_CONTROLLER_AUDIT_DATA);
        }
    }

    @Override
    public void cleanup(Connection connection) throws SQLException {
        try (Statement stmt = connection.createStatement()) {
            // Drops the v1 table for good, so any rows not yet copied are gone afterwards.
            stmt.executeUpdate(DROP_V1_CONTROLLER_AUDIT_TABLE);
        }
    }
}
