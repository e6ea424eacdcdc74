/*
 * Builds a ShortLivedMetricPurgerStrategy from the fields set through the inherited builder
 * setters.
 */
package com.appdynamics.metric.purger;

public class ShortLivedMetricPurgerStrategyBuilder extends MetricPurgerStrategyBuilder {

  public static ShortLivedMetricPurgerStrategyBuilder newInstance() {
    return new ShortLivedMetricPurgerStrategyBuilder();
  }

  @Override
  public ShortLivedMetricPurgerStrategy build() {
    // The builder's metricIds field becomes the strategy's metrics list, which decides between the
    // ids and patterns chains.
    return new ShortLivedMetricPurgerStrategy(purgerStepFactory, metricNamePatterns, metricIds, hoursStale,
            applicationId, startingMetricId, isBlitzEnabled, batchSize);
  }

}
