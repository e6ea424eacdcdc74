package com.appdynamics.ui.dbmon.impl;

import com.appdynamics.ui.dbmon.impl.util.DatabaseHealthFetcher;
import com.appdynamics.ui.dbmon.impl.util.DbMonPermissionChecker;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

/**
 * Binds the shared objects of the database monitoring UI services: the service locator and the
 * helpers built on it.
 */
public class DbMonUiServiceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DbMonUiServiceLocator.class).toInstance(DbMonUiServiceLocator.instance());
    }

    @Provides
    @Singleton
    DatabaseHealthFetcher provideDatabaseHealthFetcher(DbMonUiServiceLocator serviceLocator) {
        return new DatabaseHealthFetcher(serviceLocator);
    }

    @Provides
    @Singleton
    DbMonPermissionChecker provideDbMonPermissionChecker(DbMonUiServiceLocator serviceLocator) {
        return new DbMonPermissionChecker(serviceLocator);
    }
}
