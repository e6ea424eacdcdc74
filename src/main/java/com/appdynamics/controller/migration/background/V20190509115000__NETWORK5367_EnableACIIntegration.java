/*
 * Turns the ACI integration setting netviz.aci.integration.enabled on and announces the change
 * over PubSub. prepare selects the migration when the setting is missing or does not parse as
 * true; migrateNext stores "true" through GlobalConfigUpgradeUtility, publishes the new value, and
 * reports 0.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.services.pubsub.PubSubConfigChangeSupport;
import com.appdynamics.platform.services.pubsub.PubSubService;

import java.sql.Connection;
import java.util.Optional;

/**
 * Enable ACI integration flag
 */
public class V20190509115000__NETWORK5367_EnableACIIntegration implements IncrementalJdbcMigration {
    private static final String DESCRIPTION = "NETWORK-5367: Enable ACI Integration by default";
    /**
     * Obtained from the injector held by GuiceEJBInjectorHolder when an instance is constructed,
     * and used only for the publish in migrateNext.
     */
    private PubSubService pubSubService;

    public V20190509115000__NETWORK5367_EnableACIIntegration() {
        pubSubService = GuiceEJBInjectorHolder.getInjector().getInstance(PubSubService.class);
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public boolean prepare(Connection conn) throws Exception {
        Optional<String> aciIntegrationOptional = GlobalConfigUpgradeUtility.getConfigValue("netviz.aci.integration.enabled", conn);
        // Boolean.parseBoolean ignores case and treats anything but "true" as false, so "TRUE"
        // skips the migration while "yes" or "1" trigger it.
        return !aciIntegrationOptional.isPresent() || !Boolean.parseBoolean(aciIntegrationOptional.get());
    }

    @Override
    public int migrateNext(Connection conn) throws Exception {
        GlobalConfigUpgradeUtility.setConfigValue(Optional.of("true"), "netviz.aci.integration.enabled", conn);
        // notify PubSub service for newly added property
        PubSubConfigChangeSupport.publish(pubSubService, "netviz.aci.integration.enabled", "true");
        // Always 0, so the count reported to the caller does not reflect the write.
        return 0;
    }

    @Override
    public void cleanup(Connection connection) {

    }
}
