/*
 * Mutable fluent builder holding the settings a PurgeStrategy is constructed from. Each setter
 * returns the same instance, and subclasses choose in build which strategy class receives the
 * fields. MetricPurgerManager reuses one builder across applications and batches, so every build
 * reflects the values set last.
 */
package com.appdynamics.metric.purger;

import com.google.common.annotations.VisibleForTesting;

import java.util.List;

/**
 * Intended to be used for setting up the Metric Purger Strategy
 */
@SuppressWarnings("WeakerAccess")
public abstract class MetricPurgerStrategyBuilder {

    protected PurgerStepFactory purgerStepFactory;
    protected String[] metricNamePatterns;
    protected List<Long> metricIds;
    protected int hoursStale;
    protected long applicationId;
    /**
     * Defaults to 0 until set; deleteMetrics resets it before every batch.
     */
    protected long startingMetricId;
    protected boolean isBlitzEnabled;
    /**
     * batchSize and hoursStale default to 0, and deleteMetrics sets both before build.
     */
    protected int batchSize;

    @VisibleForTesting
    public String[] getMetricNamePatterns() {
        return metricNamePatterns;
    }

    /**
     * Stores the array reference without copying, so later changes to the array are seen by
     * strategies built from it.
     */
    public MetricPurgerStrategyBuilder setMetricNamePatterns(String[] metricNamePatterns) {
        this.metricNamePatterns = metricNamePatterns;
        return this;
    }

    public MetricPurgerStrategyBuilder setMetricIds(List<Long> metricIds) {
        this.metricIds = metricIds;
        return this;
    }

    public MetricPurgerStrategyBuilder setHoursStale(int hoursStale) {
        this.hoursStale = hoursStale;
        return this;
    }

    public MetricPurgerStrategyBuilder setApplicationId(long applicationId) {
        this.applicationId = applicationId;
        return this;
    }

    public MetricPurgerStrategyBuilder setStartingMetricId(long startingMetricId) {
        this.startingMetricId = startingMetricId;
        return this;
    }

    public MetricPurgerStrategyBuilder setBlitzEnabled(boolean blitzEnabled) {
        isBlitzEnabled = blitzEnabled;
        return this;
    }

    public MetricPurgerStrategyBuilder setBatchSize(int batchSize) {
        this.batchSize = batchSize;
        return this;
    }

    public MetricPurgerStrategyBuilder setPurgerStepFactory(PurgerStepFactory purgerStepFactory) {
        this.purgerStepFactory = purgerStepFactory;
        return this;
    }

    /**
     * Subclasses return a strategy constructed from the fields as currently set.
     */
    public abstract PurgeStrategy build();
}
