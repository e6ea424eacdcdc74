/*
 * Raises the Docker container limit setting sim.docker.machine.container.limit from 15 to 100, but
 * only where it still holds the old default "15". prepare reads the value through
 * GlobalConfigUpgradeUtility and returns false when the row is missing or holds any other value;
 * migrateNext passes both the new and old values to updateConfigValue and returns its result.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

/**
 * SERVER-6157
 * Update default sim container limit
 */
public class V20190402130700__SERVER6157_ChangeMaxContainerLimit implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "SERVER-6157: change the default sim container limit to 100.";
    private static final String MAX_CONTAINER_LIMIT = "sim.docker.machine.container.limit";
    private static final String OLD_DEFAULT_LIMIT = "15";
    private static final String NEW_DEFAULT_LIMIT = "100";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws SQLException {
        Optional<String> containerLimitOptional = GlobalConfigUpgradeUtility.getConfigValue(MAX_CONTAINER_LIMIT, connection);
        // An exact string match, so a limit set to anything else, even "015", keeps the migration
        // from running.
        return containerLimitOptional.isPresent() && containerLimitOptional.get().equals(OLD_DEFAULT_LIMIT);
    }

    @Override
    public int migrateNext(Connection connection) throws SQLException {
        return GlobalConfigUpgradeUtility.updateConfigValue(MAX_CONTAINER_LIMIT, NEW_DEFAULT_LIMIT, OLD_DEFAULT_LIMIT, connection);
    }

    @Override
    public void cleanup(Connection connection) {

    }
}
