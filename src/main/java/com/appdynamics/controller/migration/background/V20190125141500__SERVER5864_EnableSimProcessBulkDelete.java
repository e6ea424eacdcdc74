/*
 * Turns on sim.processes.bulkDelete.enabled unless it is already read as true. prepare reports
 * work when the setting is missing or its value does not parse as true, and migrateNext then
 * writes "true" through GlobalConfigUpgradeUtility.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.util.Optional;

public class V20190125141500__SERVER5864_EnableSimProcessBulkDelete implements IncrementalJdbcMigration {

    private static final String DESCRIPTION = "SERVER-5864: enable sim process bulk delete by default";

    private static final String SETTING_NAME = "sim.processes.bulkDelete.enabled";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        Optional<String> prop = GlobalConfigUpgradeUtility.getConfigValue(SETTING_NAME, connection);
        // Boolean.parseBoolean accepts "true" in any letter case, so "TRUE" needs no work, while
        // "false", "yes" or a missing entry all lead to a rewrite.
        return !(prop.isPresent() && Boolean.parseBoolean(prop.get()));
    }

    /**
     * The returned 0 does not count changed rows; it is the same whatever the write did.
     */
    @Override
    public int migrateNext(Connection connection) throws Exception {
        // set it to true
        GlobalConfigUpgradeUtility.setConfigValue(Optional.of("true"), SETTING_NAME, connection);

        // return 0 as operation has been successful
        return 0;
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }
}
