/*
 * Turns on the UI async endpoint setting by changing its row in global_configuration_cluster from
 * 'false' to 'true'. prepare and migrateNext both get their statement from getStatement, which
 * binds the setting name as parameter 1. Each SQL string must therefore have the name as its only
 * placeholder. The UPDATE repeats the 'false' filter used by prepare, so values other than 'false'
 * are left as they are.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class V20181108180300__APMPLAT9605_AsyncRestFlag implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "Flag for enabling UI to use async endpoints";
    private static final String ASYNC_REST_FLAG = "ui.async.endpoint.enabled";
    private static final String ASYNC_REST_FLAG_SELECTOR = "SELECT * from global_configuration_cluster WHERE name = ?  AND value = 'false'";
    private static final String UPDATE_ASYNC_REST_FLAG = "UPDATE global_configuration_cluster SET value = 'true' WHERE name = ? AND value = 'false'";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        try (
            ResultSet resultSet = getStatement(connection, ASYNC_REST_FLAG_SELECTOR).executeQuery()
        ){
            // One matching row is enough; a missing setting, or one that is not 'false', gives
            // false.
            return resultSet.next();
        }
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        try (
            PreparedStatement statement = getStatement(connection, UPDATE_ASYNC_REST_FLAG)
        ){
            // Returns the number of rows switched to 'true'; 0 once done.
            return statement.executeUpdate();
        }
    }

    @Override
    public void cleanup(Connection connection) {
    }

    /**
     * Binds only the first parameter, so any query passed here must take the setting name as its
     * first and only placeholder.
     */
    private PreparedStatement getStatement(Connection conn, String query) throws Exception {
        PreparedStatement ps = conn.prepareStatement(query);
        ps.setString(1, ASYNC_REST_FLAG);
        return ps;
    }
}
