/*
 * Guice module that wires the backend configuration services. configure binds the auto-discovery
 * rules service, the legacy-to-MDS migration handler and the backend config cache service to their
 * implementations, each as a singleton. The two provider methods build repetitive loggers from the
 * injected LoggerFactory, one for each ApmMarker. Code can then inject a Logger qualified with
 * @ApmRepetitiveLogger and that marker.
 */
package com.appdynamics.platform.apm.service.backend;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Scopes;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.services.model.BackendConfigCacheService;
import com.fenvetra.ee.controller.beans.model.AutoDiscoveryRulesService;
import com.fenvetra.ee.controller.beans.model.AutoDiscoveryRulesServiceImpl;
import com.fenvetra.ee.controller.config.xml.BackendConfigLegacyToMdsMigrationHandler;
import com.fenvetra.ee.controller.config.xml.BackendConfigLegacyToMdsMigrationHandlerImpl;

import org.slf4j.Logger;

public class BackendConfigModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(AutoDiscoveryRulesService.class).to(AutoDiscoveryRulesServiceImpl.class).in(Scopes.SINGLETON);
        bind(BackendConfigLegacyToMdsMigrationHandler.class).to(BackendConfigLegacyToMdsMigrationHandlerImpl.class).in(Scopes.SINGLETON);
        bind(BackendConfigCacheService.class).to(BackendConfigCacheServiceImpl.class).in(Scopes.SINGLETON);
    }

    @Provides
    @ApmRepetitiveLogger(ApmMarker.AUTO_DISCOVERY_RULES_SERVICE)
    @Singleton
    Logger provideAutoDiscoveryRulesServiceLogger(LoggerFactory factory) {
        return factory.createRepetitiveLogger(
                ApmMarker.AUTO_DISCOVERY_RULES_SERVICE.name(),
                ApmMarker.AUTO_DISCOVERY_RULES_SERVICE.getMarker());
    }

    /**
     * Same pattern for the migration handler's marker; Guice rejects a second binding with the
     * same qualifier when the injector is created.
     */
    @Provides
    @ApmRepetitiveLogger(ApmMarker.BACKEND_CONFIG_LEGACY_TO_MDS_MIGRATION_HANDLER)
    @Singleton
    Logger provideBackendConfigMigrationToMdsHandlerLogger(LoggerFactory factory) {
        return factory.createRepetitiveLogger(
                ApmMarker.BACKEND_CONFIG_LEGACY_TO_MDS_MIGRATION_HANDLER.name(),
                ApmMarker.BACKEND_CONFIG_LEGACY_TO_MDS_MIGRATION_HANDLER.getMarker());
    }

}
