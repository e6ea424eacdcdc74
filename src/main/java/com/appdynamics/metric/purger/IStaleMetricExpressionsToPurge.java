package com.appdynamics.metric.purger;

import java.util.Optional;
import java.util.Set;

/**
 * The purpose of this interface is to provide the set of metric name patterns that
 * are stale or aged out and should be purged.
 * The expression uses by the SQL-like construct like query and therefore
 * are usually ending with the '%' character such that they match any metric
 * that starts with the specified value.
 */
public interface IStaleMetricExpressionsToPurge {

    /**
     * @return a set of expressions to purge
     */
    Set<String> getStaleMetricExpressionsToPurge();

    /**
     * @return a MetricPurgerStrategyBuilder to be used for purging the applications
     */
    Optional<MetricPurgerStrategyBuilder> getMetricPurgerStrategy();
}
