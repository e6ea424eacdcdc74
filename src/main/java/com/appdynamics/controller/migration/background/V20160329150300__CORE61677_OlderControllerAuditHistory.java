/*
 * Copies audit rows from the older controller_audit_history table into controller_audit_v2 in
 * bounded batches, then drops the old table. prepare reports whether the old-layout table exists,
 * migrateNext inserts the next batch of at most 100000 rows and returns how many were inserted,
 * and cleanup removes the source table. Each batch resumes after the newest destination row inside
 * the source's retention window. The progress marker therefore lives in controller_audit_v2
 * itself, and this class keeps no state between calls.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Entries of the older controller_audit_history table are copied over to the controller_audit_v2 table.
 *
 * 1. Check if the older controller_audit_history table exists
 *      (the table is present and has no 'api_key_id' column)
 * 2. Migrate the data from the controller_audit_history table to the new table in batches
 * 3. Drop the controller_audit_history table in the cleanup method.
 */
public class V20160329150300__CORE61677_OlderControllerAuditHistory implements IncrementalJdbcMigration {
    private static final String DESCRIPTION =
            "CORE-61677: migrate older controller_audit_history data into the controller_audit_v2 table";

    /**
     * The LEFT JOIN matches only an api_key_id column, so requiring c.column_name IS NULL returns
     * the table name just when controller_audit_history exists without that column; a table that
     * already has the column yields no row.
     */
    private static final String IS_OLDER_CONTROLLER_AUDIT_HISTORY_TABLE_AVAILABLE =
            "SELECT t.table_name" +
            " FROM information_schema.TABLES t" +
            " LEFT JOIN information_schema.COLUMNS c ON t.table_schema = c.table_schema AND t.table_name = c.table_name AND c.column_name = 'api_key_id'" +
            " WHERE t.table_schema = database() AND t.table_name = 'controller_audit_history' AND c.column_name IS NULL";

    /**
     * Both content_sha1 expressions must stay identical, because the boundary hash read from the
     * destination is compared against hashes recomputed from the source; NULL fields hash as the
     * text 'null'. The window starts retention hours before the newest source ts_ms, e.g. a
     * retention of 24 and a newest ts_ms of 100000000 give 100000000 - 86400000 = 13600000. The
     * latest destination row in that window, ordered by ts_ms then hash, becomes the boundary. The
     * row-value comparison then selects only source rows strictly after it, in the same order, up
     * to 100000 per call.
     */
    private static final String MIGRATE_OLDER_CONTROLLER_AUDIT_HISTORY_DATA =
            "INSERT IGNORE INTO controller_audit_v2" +
            " ( ts_ms, account_id, account_name, user_security_provider_type, user_id, user_name," +
            " api_key_id, api_key_name, object_type, object_id, object_name, action, execution_time_ms, changes, content_sha1 )" +
            " SELECT src.ts_ms, src.account_id, src.account_name, src.user_security_provider_type, src.user_id, src.user_name," +
            " NULL AS api_key_id, NULL AS api_key_name," +
            // Note that the object name gets moved to object_type
            " src.object_name AS object_type," +
            " src.object_id, NULL AS object_name," +
            " src.action, src.execution_time_ms, NULL AS changes," +
            " cast(sha1(concat(" +
            " src.ts_ms,',', ifnull(src.account_id,'null'),',', ifnull(src.account_name,'null'),',',"+
            " ifnull(src.user_security_provider_type,'null'),',', ifnull(src.user_id,'null'),',', ifnull(src.user_name,'null'),',',"+
            " 'null',',', 'null',',', ifnull(src.object_name,'null'),',', ifnull(src.object_id,'null'),',',"+
            " 'null',',', ifnull(src.action,'null'),',', ifnull(src.execution_time_ms,'null'),',', 'null'"+
            " )) AS CHAR CHARACTER SET ascii) AS content_sha1" +
            " FROM (" +
            // If no destination row is found, start from the beginning of the retention window
            " SELECT inner_src.last_src_ts_ms AS last_src_ts_ms, IFNULL(dest.ts_ms, inner_src.start_src_ts_ms) AS start_ts_ms," +
            " cast(IFNULL(dest.content_sha1, '0000000000000000000000000000000000000000') AS CHAR CHARACTER SET ascii) AS start_content_sha1" +
            // Derive the source boundaries
            " FROM (" +
            " SELECT" +
            // Only read records within the retention period (in hours) before the newest source entry
            " (IFNULL(max(ts_ms), unix_timestamp() * 1000)) - (3600000 * (" +
            " SELECT value FROM global_configuration_cluster WHERE name = 'audit.log.retention.period' ))" +
            " AS start_src_ts_ms," +
            " IFNULL(max(ts_ms), 0) AS last_src_ts_ms" +
            " FROM controller_audit_history ) AS inner_src" +
            " LEFT JOIN controller_audit_v2 dest ON dest.ts_ms > inner_src.start_src_ts_ms AND dest.ts_ms <= inner_src.last_src_ts_ms" +
            " ORDER BY dest.ts_ms DESC, dest.content_sha1 DESC" +
            " LIMIT 1 ) AS boundary" +
            // We want to read all of the src documents after this boundary
            " STRAIGHT_JOIN controller_audit_history src" +
            " ON (boundary.start_ts_ms, boundary.start_content_sha1)" +
            " < (src.ts_ms, cast(sha1(concat(" +
            " src.ts_ms,',', ifnull(src.account_id,'null'),',', ifnull(src.account_name,'null'),',',"+
            " ifnull(src.user_security_provider_type,'null'),',', ifnull(src.user_id,'null'),',', ifnull(src.user_name,'null'),',',"+
            " 'null',',', 'null',',', ifnull(src.object_name,'null'),',', ifnull(src.object_id,'null'),',',"+
            " 'null',',', ifnull(src.action,'null'),',', ifnull(src.execution_time_ms,'null'),',', 'null'"+
            " )) AS CHAR CHARACTER SET ascii) )" +
            " GROUP BY src.ts_ms, content_sha1" +
            " ORDER BY src.ts_ms, content_sha1" +
            " LIMIT 100000";

    private static final String DROP_CONTROLLER_AUDIT_HISTORY_TABLE = "DROP TABLE controller_audit_history";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            try (ResultSet resultSet = statement.executeQuery(IS_OLDER_CONTROLLER_AUDIT_HISTORY_TABLE_AVAILABLE)) {
                // Any returned row means the old-layout table is present and there is data to
                // copy.
                return resultSet.next();
            }
        }
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // Returns the update count of the INSERT IGNORE, so rows skipped as duplicate keys are
            // not counted; 0 means no source row lies after the boundary.
            return statement.executeUpdate(MIGRATE_OLDER_CONTROLLER_AUDIT_HISTORY_DATA);
        }
    }

    @Override
    public void cleanup(Connection connection) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            // Drops the source table, so every copy batch must have finished before this runs; the
            // old rows cannot be read again afterwards.
            statement.executeUpdate(DROP_CONTROLLER_AUDIT_HISTORY_TABLE);
        }
    }
}
