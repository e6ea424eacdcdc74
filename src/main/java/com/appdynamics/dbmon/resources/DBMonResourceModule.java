/*
 * Configures Guice bindings for the database monitoring resources: one shared event bus and four
 * assisted-inject factories, each producing an account-bound store implementation behind its store
 * interface.
 */
package com.appdynamics.dbmon.resources;

import com.appdynamics.dbmon.api.DBMonitorConfigStore;
import com.appdynamics.dbmon.api.DBSchemaStore;
import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.MeasurementStore;
import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;
import com.appdynamics.dbmon.resources.adapter.DBMonitorConfigAccountStoreImpl;
import com.appdynamics.dbmon.resources.adapter.DBSchemaAccountStoreImpl;
import com.appdynamics.dbmon.resources.adapter.DBServerAccountStoreImpl;
import com.appdynamics.dbmon.resources.adapter.MeasurementAccountStoreImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.assistedinject.FactoryModuleBuilder;

/**
 * Binds what the database monitoring store resources share: the one event bus on which changes
 * of an account's stores are posted, and the factories of the stores of a given account.
 */
public class DBMonResourceModule extends AbstractModule {

    @Override
    protected void configure() {
        // Singleton scope gives every store and subscriber the same bus instance, so a post
        // reaches all subscribers registered on it.
        bind(DBMonStoreEventBus.class).in(Scopes.SINGLETON);
        // FactoryModuleBuilder generates the factory: its methods construct the implementation
        // class, passing their arguments as assisted parameters and taking other dependencies from
        // the injector. The three installs below follow the same pattern for the other stores.
        install(new FactoryModuleBuilder()
                .implement(DBMonitorConfigStore.class, DBMonitorConfigAccountStoreImpl.class)
                .build(DBMonitorConfigAccountStoreImpl.DBMonitorConfigStoreFactory.class));
        install(new FactoryModuleBuilder()
                .implement(DBServerStore.class, DBServerAccountStoreImpl.class)
                .build(DBServerAccountStoreImpl.DBServerStoreFactory.class));
        install(new FactoryModuleBuilder()
                .implement(DBSchemaStore.class, DBSchemaAccountStoreImpl.class)
                .build(DBSchemaAccountStoreImpl.DBSchemaStoreFactory.class));
        install(new FactoryModuleBuilder()
                .implement(MeasurementStore.class, MeasurementAccountStoreImpl.class)
                .build(MeasurementAccountStoreImpl.MeasurementStoreFactory.class));
    }
}
