/*
 * Builder for regular purge strategies: build passes the builder's current field values straight
 * into a new RegularMetricPurgerStrategy.
 */
package com.appdynamics.metric.purger;

public class RegularPurgerStrategyBuilder extends MetricPurgerStrategyBuilder {

    public static RegularPurgerStrategyBuilder newInstance(){
        return new RegularPurgerStrategyBuilder();
    }

    @Override
    public RegularMetricPurgerStrategy build() {
        return new RegularMetricPurgerStrategy(purgerStepFactory, metricNamePatterns, hoursStale,
                applicationId, startingMetricId, isBlitzEnabled, batchSize);
    }
}
