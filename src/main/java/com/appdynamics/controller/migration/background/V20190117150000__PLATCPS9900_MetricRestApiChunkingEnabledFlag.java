/*
 * Switches the setting metric.rest.api.chunking.enabled from 'false' to 'true' in
 * global_configuration_cluster. prepare counts rows with that name whose value is the text
 * 'false', and migrateNext updates exactly those rows. A setting that is missing, already 'true'
 * or holds any other text is left alone.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class V20190117150000__PLATCPS9900_MetricRestApiChunkingEnabledFlag implements
        IncrementalJdbcMigration {

    private static final String DESCRIPTION = "PLATCPS-9900: Enable the feature 'metric.rest.api.chunking.enabled'" +
            " by default";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        boolean result = false;
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT COUNT(*) FROM global_configuration_cluster WHERE name = ? AND value = 'false'")) {
            statement.setString(1, "metric.rest.api.chunking.enabled");
            try (ResultSet res = statement.executeQuery()) {
                // COUNT(*) returns a single row; the next() check only guards the read, and result
                // stays false if no row comes back.
                if (res.next()) {
                    int count = res.getInt(1);
                    // Any matching row, one or more, means work remains.
                    if (count >= 1) {
                        result = true;
                    }
                }
            }

        }
        return result;
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        int rowCount = 0;
        // Matching on 'false' again means a repeated run updates 0 rows instead of touching values
        // that are already 'true'.
        try (PreparedStatement statement = connection.prepareStatement("UPDATE global_configuration_cluster GCC "
                +
                "SET GCC.value = 'true' WHERE GCC.name = ? AND GCC.value = 'false'")) {
            statement.setString(1, "metric.rest.api.chunking.enabled");
            rowCount += statement.executeUpdate();
        }
        // Returns the number of rows switched, 0 when none still held 'false'.
        return rowCount;
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }
}
