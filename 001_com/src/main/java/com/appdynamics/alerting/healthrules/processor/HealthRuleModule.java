package com.appdynamics.alerting.healthrules.processor;

import com.google.inject.AbstractModule;

/**
 * Binds the health rule processing services.
 */
public class HealthRuleModule extends AbstractModule {

    @Override
    protected void configure() {
        // HealthRuleProcessor: no implementation in this tree yet, so not bound here.
    }
}
