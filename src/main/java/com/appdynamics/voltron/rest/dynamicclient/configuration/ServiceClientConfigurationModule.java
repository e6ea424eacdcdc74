/*
 * Guice module that installs a configuration client and binds ServicesConfiguration under the name
 * in SERVICES_CONFIGURATION, so other code can be injected with it.
 */
package com.appdynamics.voltron.rest.dynamicclient.configuration;

import com.appdynamics.voltron.configuration.ConfigurationClientModule;
import com.google.common.collect.ImmutableListMultimap;
import com.google.inject.AbstractModule;

public class ServiceClientConfigurationModule extends AbstractModule {
    public static final String SERVICES_CONFIGURATION = "ServicesConfiguration";

    @Override
    protected void configure() {
        install(new ConfigurationClientModule() {
            @Override
            protected void configureListenersAndValidators() {
                // The default value has no services, so while it is in effect every lookup in
                // DynamicTargetFactory throws ServiceLocatorException.
                bindInjectableConfig(SERVICES_CONFIGURATION, ServicesConfiguration.class, new ServicesConfiguration(ImmutableListMultimap.of()), true);
            }
        });
    }
}
