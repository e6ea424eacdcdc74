/*
 * Guice module that binds the APM controller API interfaces to their implementations in this
 * package. It also provides one marker-tagged repetitive logger. Guice runs configure to register
 * the bindings. When an injection point asks for the annotated Logger, Guice calls the provider
 * method and passes it the LoggerFactory bound here.
 */
package com.appdynamics.apm.controller.api.impl;

import com.appdynamics.apm.controller.api.PermissionsResource;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.apm.controller.api.account.AccountResource;
import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.apm.controller.api.producttype.LicenseByProductTypeFilter;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import org.slf4j.Logger;

/**
 * Binds the controller services that the APM modules use.
 */
public class ApmControllerApiImplModule extends AbstractModule {

    @Override
    protected void configure() {
        // Four bindings carry an explicit singleton scope, so there is one instance per injector.
        // The license filter and metadata cache bindings carry no scope here, but both
        // implementation classes shown are annotated @Singleton, and Guice honours that on an
        // unscoped binding.
        bind(TransactionSyncRegistry.class).to(TransactionSyncRegistryImpl.class).in(Singleton.class);
        bind(LoggerFactory.class).to(LoggerFactoryImpl.class).in(Singleton.class);
        bind(LicenseByProductTypeFilter.class).to(LicenseByProductTypeFilterImpl.class);
        bind(ApmMetadataCache.class).to(ApmMetadataCacheImpl.class);
        bind(PermissionsResource.class).to(PermissionsResourceImpl.class).in(Singleton.class);
        bind(AccountResource.class).to(AccountResourceImpl.class).in(Singleton.class);
    }

    /**
     * The repetitive logger of the background task that moves old transaction configurations to
     * the MDS transaction configuration.
     */
    @Provides
    @ApmRepetitiveLogger(ApmMarker.AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2)
    @Singleton
    Logger provideAutoMigrationToTransactionConfigV2Logger(LoggerFactory factory) {
        // The marker's enum name is also used as the logger name, so the logger and its marker
        // always match. @Singleton on the method makes every injection point with this annotation
        // share one logger.
        return factory.createRepetitiveLogger(
                ApmMarker.AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2.name(),
                ApmMarker.AUTO_MIGRATION_TO_TRANSACTION_CONFIG_V2.getMarker());
    }
}
