/*
 * Sets the UI usage tracking key in global configuration to TRACKING_KEY_VALUE through
 * GlobalConfigUpgradeUtility. prepare proceeds only when the key exists and holds a different
 * value, so a missing key is never created. migrateNext then writes the value.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

public class V20181205115500__PLATCPS8790_SegmentProdKey implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "PLATCPS-8790 - update segment to use production key";
    public static final String TRACKING_KEY = "ui.kit.usage.tracking.key";
    public static final String TRACKING_KEY_VALUE = "YOUR_SEGMENT_WRITE_KEY";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<String> currentKey = GlobalConfigUpgradeUtility.getConfigValue(TRACKING_KEY, connection);
        if (currentKey.isPresent()) {
            // When the stored value already equals TRACKING_KEY_VALUE this returns false, so a
            // repeated run does nothing.
            return !currentKey.get().equals(TRACKING_KEY_VALUE);
        } else {
            return false;
        }
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        GlobalConfigUpgradeUtility.setConfigValue(Optional.of(TRACKING_KEY_VALUE), TRACKING_KEY, connection);
        // Returns 0 whatever was written; no row count is reported.
        return 0;
    }

    @Override
    public void cleanup(Connection connection) throws SQLException {

    }
}
