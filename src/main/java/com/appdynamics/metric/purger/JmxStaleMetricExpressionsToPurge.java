/*
 * Provides the single JMX metric pattern and, while JMX purging is enabled in configuration, a Jmx
 * strategy builder for it. MetricPurgerManager then fills in the application, batch size, blitz
 * flag and staleness before building.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.purger.MetricExpression;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Optional;
import java.util.Set;

public class JmxStaleMetricExpressionsToPurge implements IStaleMetricExpressionsToPurge {

    private IConfigurationManagerInternal configManager;
    private PurgerStepFactory purgerStepFactory;

    @Inject
    public JmxStaleMetricExpressionsToPurge(IConfigurationManagerInternal configManager,
            PurgerStepFactory purgerStepFactory) {
        this.configManager = configManager;
        this.purgerStepFactory = purgerStepFactory;
    }

    @Override
    public Set<String> getStaleMetricExpressionsToPurge() {
        ImmutableSet.Builder<String> staleMetricExpressions = ImmutableSet.builder();
        // The pattern comes from MetricExpression.JMX_METRIC; with the flag off the returned set
        // is empty and no strategy is offered.
        if (configManager.isJmxMetricPurgingEnabled()) {
            staleMetricExpressions.add(MetricExpression.JMX_METRIC.getExpression());
        }
        return staleMetricExpressions.build();
    }


    /**
     * This is called from MetricPurgerManager per applicationId.
     * @return Optional containing a MetricPurgerStrategyBuilder build from the factory.
     */
    @Override
    public Optional<MetricPurgerStrategyBuilder> getMetricPurgerStrategy() {
        Set<String> metricExpressions = getStaleMetricExpressionsToPurge();
        if (metricExpressions.isEmpty()) {
            return Optional.empty();
        }
        // No hoursStale is set here; deleteMetrics supplies it per application before calling
        // build.
        return Optional.of(JmxPurgerStrategyBuilder.newInstance()
            .setMetricNamePatterns(metricExpressions.toArray(new String[0]))
            .setPurgerStepFactory(purgerStepFactory));
    }
}
