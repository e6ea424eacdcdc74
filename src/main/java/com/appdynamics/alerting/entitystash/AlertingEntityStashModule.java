package com.appdynamics.alerting.entitystash;

import com.google.inject.AbstractModule;

/**
 * Binds the factory of the per-application entity stashes.
 */
public class AlertingEntityStashModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(RelevantAppEntitiesFactory.class).to(RelevantAppEntitiesFactoryImpl.class);
    }
}
