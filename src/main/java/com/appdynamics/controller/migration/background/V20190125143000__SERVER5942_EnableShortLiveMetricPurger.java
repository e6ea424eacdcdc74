/*
 * Turns on shortlived.metric.purging.enabled unless it is already read as true. prepare reports
 * work when the setting is missing or does not parse as true, and migrateNext writes "true"
 * through GlobalConfigUpgradeUtility.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.util.Optional;

public class V20190125143000__SERVER5942_EnableShortLiveMetricPurger implements IncrementalJdbcMigration {

    private static final String DESCRIPTION = "SERVER-5942: enable short live purger by default";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        Optional<String> prop = GlobalConfigUpgradeUtility.getConfigValue("shortlived.metric.purging.enabled", connection);
        // "True" in any case counts as enabled; anything else, or no entry, triggers the write.
        return !(prop.isPresent() && Boolean.parseBoolean(prop.get()));
    }

    /**
     * Always returns 0 after the write, so the count does not reflect how many rows changed.
     */
    @Override
    public int migrateNext(Connection connection) throws Exception {
        // set it to true
        GlobalConfigUpgradeUtility.setConfigValue(Optional.of("true"), "shortlived.metric.purging.enabled", connection);

        // return 0 as operation has been successful
        return 0;
    }

    @Override
    public void cleanup(Connection connection) {
        // no cleanup
    }
}
