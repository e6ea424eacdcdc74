/*
 * Answers whether machine metric mappings may be created by looking up one global configuration
 * item through the injected configuration manager on each call, holding no copy of the value in
 * this object.
 */
package com.appdynamics.controller.sim.internal;

import com.appdynamics.controller.api.sim.metrics.ISimMetricBrowserConfig;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

/**
 * Reads the controller setting that turns on the machine metric mappings of the metric browser
 * (off when unset).
 */
@Singleton
public class SimMetricBrowserConfig implements ISimMetricBrowserConfig {

    static final String CREATE_MACHINE_METRIC_MAPPINGS_ENABLED = "sim.metrics.metricBrowser.machineMetricMappings.enabled";

    private final IConfigurationManager configurationManager;

    @Inject
    public SimMetricBrowserConfig(IConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
    }

    @Override
    public boolean isCreateMachineMetricMappingsEnabled(long customerId) {
        ConfigurationItem item = configurationManager.getConfigurationItem(CREATE_MACHINE_METRIC_MAPPINGS_ENABLED);
        // A missing item gives false, and Boolean.parseBoolean is true only for "true" in any
        // letter case, so a stored value such as "yes" or "1" also leaves the mappings off.
        return item != null && Boolean.parseBoolean(item.getValue());
    }
}
