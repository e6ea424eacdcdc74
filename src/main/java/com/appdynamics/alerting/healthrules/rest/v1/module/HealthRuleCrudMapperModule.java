package com.appdynamics.alerting.healthrules.rest.v1.module;

import com.google.inject.AbstractModule;

/**
 * Binds the mappers of the health rule REST resources.
 */
public class HealthRuleCrudMapperModule extends AbstractModule {

    @Override
    protected void configure() {
        // the health rule mappers: no implementation in this tree yet, so not bound here.
    }
}
