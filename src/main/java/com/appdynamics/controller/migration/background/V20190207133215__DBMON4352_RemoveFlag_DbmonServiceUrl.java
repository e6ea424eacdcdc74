/*
 * Deletes the global configuration entry dbmon.service.url when it exists. prepare checks only
 * whether the entry is present, and migrateNext removes it through GlobalConfigUpgradeUtility.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.util.Optional;

/**
 * DBMON-4352 Remove flag dbmon.service.url
 */
public class V20190207133215__DBMON4352_RemoveFlag_DbmonServiceUrl implements IncrementalJdbcMigration {

    private static final String DESCRIPTION = "DBMON-4352 Remove flag dbmon.service.url";

    private static final String DBMON_SERVICE_URL_FLAG = "dbmon.service.url";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        Optional<String> currentKey = GlobalConfigUpgradeUtility.getConfigValue(DBMON_SERVICE_URL_FLAG, connection);
        // Only presence counts here; the stored value is never inspected.
        return currentKey.isPresent();
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        // Returns whatever count deleteConfig reports for the removal.
        return GlobalConfigUpgradeUtility.deleteConfig(DBMON_SERVICE_URL_FLAG, connection);
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }
}
