/*
 * Deletes five entity-liveness settings from global configuration through
 * GlobalConfigUpgradeUtility. prepare reads each of the five names and returns true when at least
 * one is present, whatever its value. migrateNext then calls deleteConfig for all five, including
 * any already missing, and returns the sum of the five results. The names are package-visible for
 * tests, so tests can use the same strings.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;
import com.google.common.annotations.VisibleForTesting;

import java.sql.Connection;
import java.util.Optional;

public class V20190424113200__METADATA6220_RemoveLivenessRelatedConfigFromGlobalConfig implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "METADATA-6220 remove liveness related configuration from global_configuration";

    @VisibleForTesting
    static final String ENTITY_LIVENESS_FILTER_ENABLED = "entity.liveness.filter.enabled";
    @VisibleForTesting
    static final String ENTITY_LIVENESS_TRACKER_ENABLED = "entity.liveness.tracker.enabled";
    @VisibleForTesting
    static final String FLOWMAP_ENTITY_LIVENESS_FILTER_ENABLED = "flowmap.entity.liveness.filter.enabled";
    @VisibleForTesting
    static final String METRICBROWSER_ENTITY_LIVENESS_FILTER_ENABLED = "metricbrowser.entity.liveness.filter.enabled";
    @VisibleForTesting
    static final String PURGER_LIVENESS_FILTER_ENABLED = "purger.liveness.filter.enabled";

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection conn) throws Exception {
        // All five lookups run before the OR is evaluated, so each costs a query even when the
        // first setting is present.
        Optional<String> currentKey1 = GlobalConfigUpgradeUtility.getConfigValue(ENTITY_LIVENESS_FILTER_ENABLED, conn);
        Optional<String> currentKey2 = GlobalConfigUpgradeUtility.getConfigValue(ENTITY_LIVENESS_TRACKER_ENABLED, conn);
        Optional<String> currentKey3 = GlobalConfigUpgradeUtility.getConfigValue(FLOWMAP_ENTITY_LIVENESS_FILTER_ENABLED, conn);
        Optional<String> currentKey4 = GlobalConfigUpgradeUtility.getConfigValue(METRICBROWSER_ENTITY_LIVENESS_FILTER_ENABLED, conn);
        Optional<String> currentKey5 = GlobalConfigUpgradeUtility.getConfigValue(PURGER_LIVENESS_FILTER_ENABLED, conn);
        return currentKey1.isPresent() ||
                currentKey2.isPresent() ||
                currentKey3.isPresent() ||
                currentKey4.isPresent() ||
                currentKey5.isPresent();
    }

    @Override
    public int migrateNext(Connection conn) throws Exception {
        // Java evaluates the sum left to right, so the settings are deleted in the order written;
        // if one call throws, the later ones stay until a rerun, which prepare selects while any
        // of the five remains.
        return GlobalConfigUpgradeUtility.deleteConfig(ENTITY_LIVENESS_FILTER_ENABLED, conn) +
                GlobalConfigUpgradeUtility.deleteConfig(ENTITY_LIVENESS_TRACKER_ENABLED, conn) +
                GlobalConfigUpgradeUtility.deleteConfig(FLOWMAP_ENTITY_LIVENESS_FILTER_ENABLED, conn) +
                GlobalConfigUpgradeUtility.deleteConfig(METRICBROWSER_ENTITY_LIVENESS_FILTER_ENABLED, conn) +
                GlobalConfigUpgradeUtility.deleteConfig(PURGER_LIVENESS_FILTER_ENABLED, conn);
    }

    @Override
    public void cleanup(Connection connection) {

    }
}
