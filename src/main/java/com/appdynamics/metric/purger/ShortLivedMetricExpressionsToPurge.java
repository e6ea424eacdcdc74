/*
 * Supplies the short-lived purge with its metric expressions, and with a strategy builder
 * preloaded with those expressions and the injected step factory.
 */
package com.appdynamics.metric.purger;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Optional;
import java.util.Set;

public class ShortLivedMetricExpressionsToPurge implements IStaleMetricExpressionsToPurge {

    private IConfigurationManagerInternal configManager;
    private final PurgerStepFactory purgerStepFactory;

    @Inject
    public ShortLivedMetricExpressionsToPurge(IConfigurationManagerInternal configManager, PurgerStepFactory purgerStepFactory) {
        this.configManager = configManager;
        this.purgerStepFactory = purgerStepFactory;
    }

    @Override
    public Set<String> getStaleMetricExpressionsToPurge() {
        ImmutableSet.Builder<String> staleMetricExpressions = ImmutableSet.builder();
        // When the short-lived purger is disabled in configuration, the set is returned at once.
        // Nothing is added to the builder on the other path either, so both paths yield an empty
        // immutable set.
        if(!configManager.isShortLivedMetricPurgerEnabled()) {
            return staleMetricExpressions.build();
        }

        return staleMetricExpressions.build();
    }

    @Override
    public Optional<MetricPurgerStrategyBuilder> getMetricPurgerStrategy() {
        Set<String> metricExpressions = getStaleMetricExpressionsToPurge();
        // Optional.of is used, so a builder is always returned, even with an empty pattern array.
        return Optional.<MetricPurgerStrategyBuilder>of(ShortLivedMetricPurgerStrategyBuilder
                .newInstance().setMetricNamePatterns(metricExpressions.toArray(new String[0]))
        .setPurgerStepFactory(purgerStepFactory));
    }
}
