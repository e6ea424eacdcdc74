package com.appdynamics.alerting.healthrules.processor;

import com.google.inject.AbstractModule;
import com.google.inject.Singleton;

/**
 * Binds the health rule processing services.
 */
public class HealthRuleModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(HealthRuleProcessor.class).to(HealthRuleProcessorImpl.class).in(Singleton.class);
    }
}
