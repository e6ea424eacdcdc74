package com.appdynamics.controller.api.sim.metrics;

/**
 * Methods that control the SIM Metric Browser.
 */
public interface ISimMetricBrowserConfig {

    /**
     * If true, then metric mappings will be created for a machine metric when a
     * machine is registered.
     */
    boolean isCreateMachineMetricMappingsEnabled(long customerId);
}
