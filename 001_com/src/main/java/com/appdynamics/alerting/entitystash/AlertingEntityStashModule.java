package com.appdynamics.alerting.entitystash;

import com.google.inject.AbstractModule;

/**
 * Binds the factory of the per-application entity stashes.
 */
public class AlertingEntityStashModule extends AbstractModule {

    @Override
    protected void configure() {
        // RelevantAppEntitiesFactory: no implementation in this tree yet, so not bound here.
    }
}
