package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

/**
 * How the values reported for a metric in one interval are combined.
 */
public enum MetricAggregatorType
{
    AVERAGE,
    ADVANCED_AVERAGE,
    SUM,
    OBSERVATION,
    OBSERVATION_FOREVERINCREASING,
    AVAILABILITY,
    PERCENTILE
}
