package com.appdynamics.platform.services.threads;

import com.google.inject.AbstractModule;

/**
 * Binds the ThreadPoolFactory of the entity store and its administration to one ThreadPoolManager.
 */
public class ThreadPoolManagerModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ThreadPoolManager.class);
        bind(ThreadPoolFactory.class).to(ThreadPoolManager.class);
        bind(ThreadPoolFactoryAdministration.class).to(ThreadPoolManager.class);
    }
}
