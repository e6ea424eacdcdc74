/*
 * Turns off the JMX metric purger by setting metric.purging.jmx.enabled to 'false' in
 * global_configuration_cluster wherever it is currently 'true'. prepare counts rows with that name
 * and the value 'true' and reports whether there is at least one; migrateNext runs an UPDATE with
 * the same filter and returns the number of rows changed. Rows already 'false' or holding other
 * text are untouched, and after a run prepare returns false.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class V20190415143000__METADATA6364_DisableJMXMetricPurger implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "METADATA-6364: disable jmx metric purger by default";
    private static final String JMXMetricPurgerEnabled = "metric.purging.jmx.enabled";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection conn) throws SQLException {
        boolean jmxPurgerEnabled = false;
        // COUNT(*) without GROUP BY yields exactly one row, so the count, not the presence of a
        // row, decides the result.
        final String SELECT_EQ_CONFIG = "SELECT COUNT(*) FROM global_configuration_cluster WHERE name = ? AND value = 'true'";
        try (
                final PreparedStatement ps = conn.prepareStatement(SELECT_EQ_CONFIG);
        ) {
            ps.setString(1, JMXMetricPurgerEnabled);

            try (final ResultSet resultSet = ps.executeQuery()) {
                if (resultSet.next()) {
                    int numRows = resultSet.getInt(1);

                    if (numRows >= 1) {
                        jmxPurgerEnabled = true;
                    }
                }
            }
        }

        return jmxPurgerEnabled;
    }

    @Override
    public int migrateNext(Connection conn) throws SQLException {
        int affectedRows = 0;

        // The value = 'true' filter mirrors prepare, so the returned count is 0 if the flag
        // changed between the two calls.
        final String DISABLE_JMX_METRIC_PURGER = "UPDATE global_configuration_cluster GCC SET GCC.value = 'false' WHERE GCC.name = ? AND GCC.value = 'true'";

        try (
                final PreparedStatement ps = conn.prepareStatement(DISABLE_JMX_METRIC_PURGER);
        ) {
            ps.setString(1, JMXMetricPurgerEnabled);
            affectedRows += ps.executeUpdate();
        }

        return affectedRows;
    }

    @Override
    public void cleanup(Connection connection) {

    }
}
