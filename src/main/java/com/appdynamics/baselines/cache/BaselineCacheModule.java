package com.appdynamics.baselines.cache;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;

/**
 * Binds the in-memory baseline store.
 */
public class BaselineCacheModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(BaselineMemoryDataStore.class).to(BaselineMemoryDataStoreImpl.class).in(Singleton.class);
        bindByName(ISchedulerTimerTask.class, BaselineMemoryDataStoreRefresherTimerTask.class);
    }

    /**
     * ControllerManagerBean injects its Guice-made timer tasks as ISchedulerTimerTask named by
     * their simple class name.
     */
    private <I, E extends I> void bindByName(final Class<I> itf, final Class<E> impl) {
        bind(itf).annotatedWith(Names.named(impl.getSimpleName())).to(impl);
    }
}
