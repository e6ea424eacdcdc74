/*
 * Supplies LIKE patterns for end-user and mobile monitoring metrics and, while that purging is
 * enabled, a regular purge strategy builder with its own retention. The pattern set is rebuilt
 * from the configuration flag on each call, so getMetricPurgerStrategy returns empty whenever the
 * flag is off.
 */
package com.appdynamics.metric.purger;

import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.Optional;
import java.util.Set;

public class EumStaleMetricsExpressionsToPurge implements IStaleMetricExpressionsToPurge {

    private IConfigurationManagerInternal configManager;
    private final PurgerStepFactory purgerStepFactory;

    @Inject
    public EumStaleMetricsExpressionsToPurge(IConfigurationManagerInternal configManager,
            PurgerStepFactory purgerStepFactory) {
        this.configManager = configManager;
        this.purgerStepFactory = purgerStepFactory;
    }

    @Override
    public Set<String> getStaleMetricExpressionsToPurge() {
        ImmutableSet.Builder<String> staleMetricExpressions = ImmutableSet.builder();
        // Each pattern ends in %, so in a LIKE query it matches every metric name with that
        // prefix; with the flag off the builder stays empty.
        if (configManager.isEumMetricPurgingEnabled()) {
            staleMetricExpressions.add("EUM|%",
                "EUM2|%",
                "EUM3|%",
                "Mobile|%",
                "MOBILE|%",
                "BTM|Application Diagnostic Data|Base Page:%",
                "BTM|Application Diagnostic Data|IFrame:%",
                "BTM|Application Diagnostic Data|Virtual Page:%",
                "BTM|Application Diagnostic Data|AJAX Request:%",
                "BTM|Application Diagnostic Data|Synthetic Job:%",
                "BTM|Application Diagnostic Data|MOBILE_REQUEST:%",
                "BTM|EUM Chain Metrics|%");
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

        // An empty set means purging is disabled, and returning empty keeps MetricPurgerManager
        // from adding any strategy for these patterns.
        if (metricExpressions.isEmpty()) {
            return Optional.empty();
        }
        // Retention is read in days and converted to hours, so 7 days gives 168.
        // MetricPurgerManager.deleteMetrics later calls setHoursStale on the same builder, which
        // replaces this value with the application's own retention.
        return Optional.of(RegularPurgerStrategyBuilder.newInstance()
            .setMetricNamePatterns(metricExpressions.toArray(new String[0]))
            .setHoursStale(ControllerFlags.getInstance().getEUMStaleMetricRetentionPeriodDays() * 24)
            .setPurgerStepFactory(purgerStepFactory));
    }
}
