/*
 * Raises error.add.retention.period from 500 to 8760 hours, but only while it still holds exactly
 * "500". prepare reads the value through GlobalConfigUpgradeUtility, and migrateNext runs this
 * class's conditional UPDATE, so a value that someone changed by hand is kept.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Changes the default Error ADD retention period from 500 hours to a year (8760 hours).
 */
public class V20190212113000__METADATA5756_OneYearErrorAddRetentionTime implements IncrementalJdbcMigration {

    private static final String DESCRIPTION =
            "METADATA-5756: set value of default Error ADD retention period to be a year, 8760 hours";

    /**
     * Used both by prepare's check and by the UPDATE's WHERE clause, so both test the same old
     * value.
     */
    private static final String PREVIOUS_VALUE = "500";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<String> retentionPeriod =
                GlobalConfigUpgradeUtility.getConfigValue("error.add.retention.period", connection);
        // This is a string comparison: "500" matches, but a missing entry or any other text means
        // no work.
        return retentionPeriod.isPresent() && retentionPeriod.get().equals(PREVIOUS_VALUE);
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        // Integer.toString(8760) stores the text "8760"; the update only applies where the value
        // is still PREVIOUS_VALUE.
        return updateConfigValue("error.add.retention.period", Integer.toString(8760), PREVIOUS_VALUE, connection);
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }

    /**
     * The old value in the WHERE clause makes this a no-op if the setting changed after prepare;
     * the result is the number of rows updated, 0 in that case.
     */
    static int updateConfigValue(String name, String newValue, String oldValue, Connection connection) throws SQLException {
        int rowCount = 0;
        try (PreparedStatement statement = connection.prepareStatement(
                "UPDATE global_configuration_cluster GCC SET GCC.value = ? WHERE GCC.name = ? and GCC.value = ?")) {
            statement.setString(1, newValue);
            statement.setString(2, name);
            statement.setString(3, oldValue);
            rowCount += statement.executeUpdate();
        }
        return rowCount;
    }
}
