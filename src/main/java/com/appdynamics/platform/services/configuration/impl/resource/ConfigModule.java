/*
 * Binds each config resource interface to its implementation in this package, so Guice injects
 * that implementation wherever the interface is requested, and makes the import handler injectable
 * by its own class.
 */
package com.appdynamics.platform.services.configuration.impl.resource;

import com.appdynamics.platform.services.config.ConfigResource;
import com.appdynamics.platform.services.config.agent.resource.AgentBackendConfigRuleResource;
import com.appdynamics.platform.services.config.resource.BackendConfigPropertiesResource;
import com.appdynamics.platform.services.config.sdk.resource.SdkBackendConfigRuleResource;
import com.appdynamics.platform.services.config.ui.resource.UiBackendConfigRuleResource;
import com.google.inject.AbstractModule;

/**
 * Guice wiring for the config resources. MdsTransactionConfigImportHandler is bound to itself
 * because ConfigResourceImpl injects the concrete class.
 */
public class ConfigModule extends AbstractModule {
    @Override
    protected void configure() {
        // ConfigResourceImpl's only constructor is private and marked @Inject, so Guice builds it
        // through this binding; with no scope given here, each injection point gets a new instance
        // unless the class declares a scope.
        bind(ConfigResource.class).to(ConfigResourceImpl.class);
        bind(MdsTransactionConfigImportHandler.class);
        bind(BackendConfigPropertiesResource.class).to(BackendConfigPropertiesResourceImpl.class);
        bind(UiBackendConfigRuleResource.class).to(UiBackendConfigRuleResourceImpl.class);
        bind(SdkBackendConfigRuleResource.class).to(SdkBackendConfigRuleResourceImpl.class);
        bind(AgentBackendConfigRuleResource.class).to(AgentBackendConfigRuleResourceImpl.class);
    }
}
