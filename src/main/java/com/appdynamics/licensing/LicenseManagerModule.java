/*
 * A Guice module that binds the license manager, the license module property mappers and the
 * license module store to their implementations, each as a singleton. It also starts the account
 * license sync handler eagerly.
 */
package com.appdynamics.licensing;

import com.appdynamics.controller.api.licensing.ILicenseManager;
import com.appdynamics.licensing.db.LicenseModulesImpl;
import com.appdynamics.licensing.mappers.LicenseModulePropertyMappers;
import com.appdynamics.licensing.mappers.Mappers;
import com.appdynamics.licensing.model.LicenseModules;
import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

public class LicenseManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        // An eager singleton is built as soon as the injector is created, not on its first
        // request.
        bind(AccountLicenseSyncHandler.class).asEagerSingleton();
        bind(LicenseManager.class).to(LicenseManagerImpl.class).in(Singleton.class);
        // Links through the LicenseManager binding, so both interfaces resolve to the same single
        // LicenseManagerImpl instance.
        bind(ILicenseManager.class).to(LicenseManager.class).in(Singleton.class);
        bind(Mappers.class).to(LicenseModulePropertyMappers.class).in(Singleton.class);
        bind(LicenseModules.class).to(LicenseModulesImpl.class).in(Singleton.class);
    }
}
