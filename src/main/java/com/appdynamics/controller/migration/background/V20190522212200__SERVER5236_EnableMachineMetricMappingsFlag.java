/*
 * Switches the SIM machine metric mappings global config flag to true and, when a row actually
 * changed, asks each account's machines to restart in batches. The constructor takes the metadata
 * cache and the bulk restart manager from the Guice injector, so that injector must be set up
 * before the migration is built. prepare reports work only when the flag row exists and does not
 * read as true, so a missing row leads to no change.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.sim.controller.biz.machines.SimMachineBulkRestartManager;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.sql.Connection;
import java.util.Optional;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Data Migration sets SIM machine metric mappings flag with value 'true' to global config table.
 */
public class V20190522212200__SERVER5236_EnableMachineMetricMappingsFlag implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "Enable SIM machine metric mappings flag by default";
    private static final String SIM_MACHINE_METRIC_MAPPINGS_FLAG = "sim.metrics.metricBrowser.machineMetricMappings.enabled";
    private static final Logger LOGGER = LoggerFactory
            .getLogger(V20190522212200__SERVER5236_EnableMachineMetricMappingsFlag.class);

    private IMetadataCache metadataCache;
    private SimMachineBulkRestartManager restartManager;

    public V20190522212200__SERVER5236_EnableMachineMetricMappingsFlag() {
        metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
        restartManager = GuiceEJBInjectorHolder.getInjector().getInstance(SimMachineBulkRestartManager.class);
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection connection) throws Exception {
        // An absent key gives an empty Optional and nothing is inserted. Boolean.parseBoolean
        // treats anything but a case-insensitive "true" as false, so a stored "yes" also triggers
        // the update.
        Optional<String> value = GlobalConfigUpgradeUtility.getConfigValue(SIM_MACHINE_METRIC_MAPPINGS_FLAG, connection);

        // Enable flag by default
        return value.isPresent() && !Boolean.parseBoolean(value.get());
    }

    @Override
    public int migrateNext(Connection connection) throws Exception {
        int updatedRowCount =
                GlobalConfigUpgradeUtility.updateConfigValue(SIM_MACHINE_METRIC_MAPPINGS_FLAG, "true", "false", connection);

        // Restarts follow only a non-zero row count, so a run that changes nothing leaves machines
        // alone.
        if (updatedRowCount != 0) {
            this.restartMachines();
        }

        return updatedRowCount;
    }

    @Override
    public void cleanup(Connection connection) {
        // do nothing
    }

    private void restartMachines() {
        Set<Long> accountIds = metadataCache.getAllAccountIds();
        // Splits the default batch size across accounts. With a default of 100 and 8 accounts,
        // each account gets 100 / 8 = 12 by integer division; once the account count reaches the
        // default, each account gets 1.
        long batchSize = restartManager.getDefaultBatchSize() > accountIds.size() ?
                restartManager.getDefaultBatchSize() / accountIds.size() : 1;
        // The account id set is read from the cache again here. A ServerException for one account
        // is logged, and the loop goes on to the remaining accounts.
        metadataCache.getAllAccountIds().stream().forEach(accountId -> {
            try {
                // This restart API takes Guava's Optional, not java.util.Optional.
                restartManager.addBatchRestartRequestForAllMachinesByAccount(accountId,
                        com.google.common.base.Optional.of(batchSize));
            } catch (ServerException e) {
                LOGGER.error("Error occurred while submitting restart request for account : " + accountId, e);
            }
        });
    }
}
