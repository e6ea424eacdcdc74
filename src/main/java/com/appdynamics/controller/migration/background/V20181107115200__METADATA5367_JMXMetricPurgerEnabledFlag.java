/*
 * Switches the cluster-wide JMX metric purger setting in global_configuration_cluster from 'false'
 * to 'true'. prepare counts rows that hold this name with the literal value 'false', and
 * migrateNext runs one UPDATE restricted to the same name and value. Rows already 'true', holding
 * any other value, or absent are never touched. No state is kept between calls.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class V20181107115200__METADATA5367_JMXMetricPurgerEnabledFlag implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "METADATA-5367: enable jmx metric purger by default";
    private static final String JMXMetricPurgerEnabled = "metric.purging.jmx.enabled";
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        boolean proceed = false;
        // Only 'false' rows are counted, so a setting that is already changed or missing gives a
        // count of 0, and the migration reports nothing to do.
        try(PreparedStatement statement = connection.prepareStatement("SELECT COUNT(*) FROM global_configuration_cluster WHERE name = ? AND value = 'false'")) {
            statement.setString(1, JMXMetricPurgerEnabled);
            try(ResultSet result = statement.executeQuery()) {
                // COUNT(*) without GROUP BY yields one row, so this branch runs even when no
                // setting matches; the count then decides.
                if(result.next()) {
                    int count = result.getInt(1);
                    if(count >= 1) {
                        proceed = true;
                    }
                }
            }
        }
        return proceed;
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        int rowCount = 0;
        try(PreparedStatement statement = connection.prepareStatement("UPDATE global_configuration_cluster GCC SET GCC.value = 'true' "
                 + "WHERE GCC.name = ? AND GCC.value = 'false'" )) {
            statement.setString(1, JMXMetricPurgerEnabled);
            // The WHERE clause repeats the 'false' filter, so a second run changes nothing and
            // returns 0.
            rowCount += statement.executeUpdate();
        }
        return rowCount;
    }

    @Override
    public void cleanup(Connection connection) {
        //no cleanup necessary
    }
}
