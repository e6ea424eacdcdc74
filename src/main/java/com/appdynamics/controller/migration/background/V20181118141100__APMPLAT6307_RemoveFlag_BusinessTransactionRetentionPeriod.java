/*
 * Removes the business transaction retention period setting from global configuration, whatever
 * its value. prepare checks whether any row with that name exists, and migrateNext deletes all
 * such rows. Both get their statement from getStatement, which binds the name as the single
 * parameter. The DELETE qualifies the table with the controller schema, while the SELECT relies on
 * the connection's default schema.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class V20181118141100__APMPLAT6307_RemoveFlag_BusinessTransactionRetentionPeriod implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "APMPLAT-6307 Remove flag business.transaction.retention.period";
    private static final String BT_RETENTION_PERIOD_FLAG = "business.transaction.retention.period";
    private static final String BT_RETENTION_PERIOD_CONFIGURATION_FLAG_SELECTOR = "SELECT * FROM global_configuration_cluster WHERE name = ? ";
    private static final String DELETE_BT_RETENTION_PERIOD_CONFIGURATION_FLAG = "DELETE FROM controller.global_configuration_cluster WHERE name = ? ";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        try (
                ResultSet resultSet = getStatement(connection, BT_RETENTION_PERIOD_CONFIGURATION_FLAG_SELECTOR).executeQuery()
        ){
            // Only the name is matched; the stored value plays no part.
            return resultSet.next();
        }
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        try (
                PreparedStatement statement = getStatement(connection, DELETE_BT_RETENTION_PERIOD_CONFIGURATION_FLAG)
        ){
            // Returns the number of rows deleted; once none are left, prepare returns false.
            return statement.executeUpdate();
        }
    }

    @Override
    public void cleanup(Connection connection) {
    }

    /**
     * The query passed in must have the setting name as its sole placeholder.
     */
    private PreparedStatement getStatement(Connection conn, String query) throws Exception {
        PreparedStatement ps = conn.prepareStatement(query);
        ps.setString(1, BT_RETENTION_PERIOD_FLAG);
        return ps;
    }
}
