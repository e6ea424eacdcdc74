package com.appdynamics.disc.lifecycle;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;

/**
 * Provides the lifecycle manager and the set of managed services other modules add to.
 */
public class LifecycleModule extends AbstractModule {

    @Override
    protected void configure() {
        Multibinder.newSetBinder(binder(), Managed.class);
        bind(LifecycleManager.class);
    }
}
