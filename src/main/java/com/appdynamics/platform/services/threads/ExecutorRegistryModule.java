/*
 * Binds the registry to its static instance, so injected users and getInstance callers share the
 * same pools.
 */
package com.appdynamics.platform.services.threads;

import com.google.inject.AbstractModule;

/**
 * Binds the process wide ExecutorRegistry.
 */
public class ExecutorRegistryModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(ExecutorRegistry.class).toInstance(ExecutorRegistry.getInstance());
    }
}
