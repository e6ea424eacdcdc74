/*
 * Guice module that binds the two operator interfaces to their implementations, so callers outside
 * the package get the package-private HealthRuleOperatorImpl through HealthRuleOperator.
 */
package com.appdynamics.platform.alerting.operator;

import com.appdynamics.alerting.operator.api.HealthRuleOperator;
import com.appdynamics.alerting.operator.api.PolicyOperator;
import com.google.inject.AbstractModule;

public class OperatorControllerBeansIntegrationModule extends AbstractModule {
    @Override
    protected void configure() {
        bind(HealthRuleOperator.class).to(HealthRuleOperatorImpl.class);
        bind(PolicyOperator.class).to(PolicyOperatorImpl.class);
    }
}
