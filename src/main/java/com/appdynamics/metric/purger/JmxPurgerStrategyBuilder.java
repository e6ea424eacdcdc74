/*
 * Builder that copies its current settings into a new JmxMetricPurgerStrategy on each build call.
 */
package com.appdynamics.metric.purger;

public class JmxPurgerStrategyBuilder extends MetricPurgerStrategyBuilder {

    public static JmxPurgerStrategyBuilder newInstance() {
        return new JmxPurgerStrategyBuilder();
    }

    @Override
    public JmxMetricPurgerStrategy build() {
        return new JmxMetricPurgerStrategy(purgerStepFactory, metricNamePatterns, hoursStale, applicationId, startingMetricId, isBlitzEnabled, batchSize);
    }


}
