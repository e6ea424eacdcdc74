package com.appdynamics.baselines.cache;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the in-memory baseline store.
 */
public class BaselineCacheModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BaselineMemoryDataStore.class).to(BaselineMemoryDataStoreImpl.class).in(Singleton.class);
    }
}
