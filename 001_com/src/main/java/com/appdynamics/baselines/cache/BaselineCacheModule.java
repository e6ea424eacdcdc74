package com.appdynamics.baselines.cache;

import com.google.inject.AbstractModule;

/**
 * Binds the in-memory baseline store.
 */
public class BaselineCacheModule extends AbstractModule {

    @Override
    protected void configure() {
        // BaselineMemoryDataStore: no implementation in this tree yet, so not bound here.
    }
}
