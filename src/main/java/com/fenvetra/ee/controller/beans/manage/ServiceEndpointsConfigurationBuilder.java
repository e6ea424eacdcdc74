/*
 * Builds a ServiceEndpointsConfiguration step by step. Overloaded add methods each store one
 * constructor argument and return the same builder for chaining, and build passes the stored
 * values in a fixed order.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointsConfiguration;

public class ServiceEndpointsConfigurationBuilder
{

    private String applicationName;
    private HierarchicalConfigKey hierarchicalConfigKey;
    private boolean override;
    private ServiceEndpointDefinition[] serviceEndpointDefinitions;
    private ServiceEndpointMatchConfig[] serviceEndpointMatchConfigs;

    public ServiceEndpointsConfigurationBuilder()
    {
    }

    /**
     * The overload is chosen by the argument's static type, so a bare null literal does not
     * compile because several reference overloads match. Calling add again with the same type
     * replaces the earlier value.
     */
    public ServiceEndpointsConfigurationBuilder add(String applicationName)
    {
        this.applicationName = applicationName;
        return this;
    }

    public ServiceEndpointsConfigurationBuilder add(HierarchicalConfigKey key)
    {
        this.hierarchicalConfigKey = key;
        return this;
    }

    public ServiceEndpointsConfigurationBuilder add(boolean override)
    {
        this.override = override;
        return this;
    }

    public ServiceEndpointsConfigurationBuilder add(ServiceEndpointDefinition[] serviceEndpointDefinitions)
    {
        // The array reference is kept as passed, so later changes to the caller's array show up in
        // what build produces.
        this.serviceEndpointDefinitions = serviceEndpointDefinitions;
        return this;
    }

    public ServiceEndpointsConfigurationBuilder add(ServiceEndpointMatchConfig[] serviceEndpointMatchConfigs)
    {

        this.serviceEndpointMatchConfigs = serviceEndpointMatchConfigs;
        return this;
    }

    /**
     * Unset values go in as null, or false for override. Each call creates a new configuration,
     * and the builder stays usable afterwards.
     */
    public ServiceEndpointsConfiguration build()
    {
        ServiceEndpointsConfiguration configuration = new ServiceEndpointsConfiguration(applicationName,
                hierarchicalConfigKey,
                override,
                serviceEndpointDefinitions,
                serviceEndpointMatchConfigs);
        return configuration;
    }
}
