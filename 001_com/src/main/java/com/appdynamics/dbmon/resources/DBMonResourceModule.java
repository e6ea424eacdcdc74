package com.appdynamics.dbmon.resources;

import com.appdynamics.dbmon.resources.adapter.DBMonStoreEventBus;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;

/**
 * Binds what the database monitoring store resources share: the one event bus on which changes
 * of an account's stores are posted.
 */
public class DBMonResourceModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(DBMonStoreEventBus.class).in(Scopes.SINGLETON);
    }
}
