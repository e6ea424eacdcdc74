package com.appdynamics.apm.controller.api.impl;

import com.appdynamics.apm.controller.api.PermissionsResource;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.apm.controller.api.account.AccountResource;
import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.apm.controller.api.producttype.LicenseByProductTypeFilter;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the controller services that the APM modules use.
 */
public class ApmControllerApiImplModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(TransactionSyncRegistry.class).to(TransactionSyncRegistryImpl.class).in(Singleton.class);
        bind(LoggerFactory.class).to(LoggerFactoryImpl.class).in(Singleton.class);
        bind(LicenseByProductTypeFilter.class).to(LicenseByProductTypeFilterImpl.class);
        bind(ApmMetadataCache.class).to(ApmMetadataCacheImpl.class);
        bind(PermissionsResource.class).to(PermissionsResourceImpl.class).in(Singleton.class);
        bind(AccountResource.class).to(AccountResourceImpl.class).in(Singleton.class);
    }
}
