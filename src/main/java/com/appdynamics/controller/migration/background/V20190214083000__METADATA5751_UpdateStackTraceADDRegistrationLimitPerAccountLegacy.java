/*
 * Raises the global configuration setting stacktrace.ADD.registration.limit from "4000" to
 * "60000", but only while it still holds exactly "4000". prepare reads the value through
 * GlobalConfigUpgradeUtility, and migrateNext runs this class's own conditional UPDATE. Values
 * that are missing or already changed are left alone. TAG_NAME and the two values are
 * package-visible so tests can check against them.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Update controller legacy configuration for registration limit from 4000 to 60000
 */
public class V20190214083000__METADATA5751_UpdateStackTraceADDRegistrationLimitPerAccountLegacy
        implements IncrementalJdbcMigration {
    @VisibleForTesting
    static final String TAG_NAME = "stacktrace.ADD.registration.limit";
    @VisibleForTesting
    static final String PREVIOUS_VALUE = "4000";
    @VisibleForTesting
    static final String NEW_VALUE = "60000";

    private static final String DESCRIPTION = "METADATA-5751: set value of stack trace registration limit to be" +
            " 60K per account in controller configuration table";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        // Holds the current text of TAG_NAME, or empty when the setting does not exist.
        Optional<String> retentionPeriod =
                GlobalConfigUpgradeUtility.getConfigValue(TAG_NAME, connection);
        // This is an exact string match against "4000"; any other text means no work.
        return retentionPeriod.isPresent() && retentionPeriod.get().equals(PREVIOUS_VALUE);
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        // Returns the rows changed, 0 if the value moved away from PREVIOUS_VALUE after prepare.
        return updateConfigValue(TAG_NAME, NEW_VALUE, PREVIOUS_VALUE, connection);
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }

    /**
     * The UPDATE sets the new value only where both the name and the old value match, so running
     * it again changes 0 rows; each migration class keeps its own copy of this helper.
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
