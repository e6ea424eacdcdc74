/*
 * Raises the global config value stacktrace.application.diagnostic.data.delete.limit from 10000 to
 * 20000 as an incremental JDBC migration. prepare returns true only when the stored value is
 * exactly "10000", so a missing or already customised value skips the migration; migrateNext then
 * calls GlobalConfigUpgradeUtility.updateConfigValue with the new value and the old one.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

/**
 * Metadata-5688 updating max stack trace purging limit from 10000 to 20000
 */

public class V20190215154000__METADATA5688_UpdateStackTraceAddPurgingLimit implements IncrementalJdbcMigration {

    private static final String DESCRIPTION = "METADATA-5688: set value of MAX Stack Trace ADD delete limit from 10K to 20K";
    /**
     * Compared with equals, so only the exact text "10000" matches; a different number or extra
     * spaces do not.
     */
    private static final String PREVIOUS_VALUE = "10000";

    @Override
    public String getDescription() {return DESCRIPTION;}

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<String> valueOptional = GlobalConfigUpgradeUtility.getConfigValue("stacktrace.application.diagnostic.data.delete.limit", connection);
        return valueOptional.isPresent() && valueOptional.get().equals(PREVIOUS_VALUE);
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        // Returns whatever count the utility reports; 20000 is turned into the string "20000"
        // because config values are read and written as strings.
        return GlobalConfigUpgradeUtility.updateConfigValue("stacktrace.application.diagnostic.data.delete.limit", Integer.toString(20000),
                PREVIOUS_VALUE, connection);
    }

    @Override
    public void cleanup(Connection connection) {}
}
