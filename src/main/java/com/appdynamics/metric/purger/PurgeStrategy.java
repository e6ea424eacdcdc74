/*
 * Fixed snapshot of one purge batch's parameters, plus the logic that advances its step chain.
 * Subclasses supply two maps from a finished step's type id to a CreateStep. generateNextStep
 * picks a map by the blitz flag and asks it for the step after the given one, passing this
 * strategy so each CreateStep can read its parameters.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.metric.purger.step.PurgerStep;

import java.util.Collections;
import java.util.List;
import java.util.Map;

abstract class PurgeStrategy {
    private final PurgerStepFactory purgerStepFactory;

    private final String[] metricNamePatterns;
    private final List<Long> metrics;
    private final int hoursStale;
    private final long applicationId;
    private final long startingMetricId;
    private final boolean isBlitzEnabled;
    private final int batchSize;

    PurgeStrategy(PurgerStepFactory purgerStepFactory, String[] metricNamePatterns, int hoursStale, long applicationId,
                  long startingMetricId, boolean isBlitzEnabled, int batchSize) {
        this.purgerStepFactory = purgerStepFactory;
        this.metricNamePatterns = metricNamePatterns;
        // This constructor sets metrics to an immutable empty list rather than null.
        this.metrics = Collections.emptyList();
        this.hoursStale = hoursStale;
        this.applicationId = applicationId;
        this.startingMetricId = startingMetricId;
        this.isBlitzEnabled = isBlitzEnabled;
        this.batchSize = batchSize;
    }

    /**
     * Variant taking an explicit metric id list, stored as given.
     */
    PurgeStrategy(PurgerStepFactory purgerStepFactory, String[] metricNamePatterns, List<Long> metrics, int hoursStale, long applicationId, long startingMetricId, boolean isBlitzEnabled, int batchSize) {
        this.purgerStepFactory = purgerStepFactory;
        this.metricNamePatterns = metricNamePatterns;
        this.metrics = metrics;
        this.hoursStale = hoursStale;
        this.applicationId = applicationId;
        this.startingMetricId = startingMetricId;
        this.isBlitzEnabled = isBlitzEnabled;
        this.batchSize = batchSize;
    }

    private PurgerStepFactory getPurgerStepFactory() {
        return purgerStepFactory;
    }

    public String[] getMetricNamePatterns() {
        return metricNamePatterns;
    }

    public List<Long> getMetrics() {
        return metrics;
    }

    public int getHoursStale() {
        return hoursStale;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public long getStartingMetricId() {
        return startingMetricId;
    }

    public boolean isBlitzEnabled() {
        return isBlitzEnabled;
    }

    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Each map needs a null key for the first step and an entry for every step type id the chain
     * can produce.
     */
    abstract protected Map<String, CreateStep> getBlitzEnabledStepsMap();

    abstract protected Map<String, CreateStep> getBlitzDisabledStepsMap();

    PurgerStep generateNextStep(PurgerStep currentStep) {
        // Null on the first call, which selects the map's null-key entry.
        String currentStepTypeId = currentStep != null? currentStep.getUniqueTypeId() : null;
        Map<String, CreateStep> stepMap = isBlitzEnabled() ? getBlitzEnabledStepsMap() : getBlitzDisabledStepsMap();
        // A type id with no entry makes get return null and this line throw NullPointerException;
        // a CreateStep that returns null ends the chain.
        return stepMap.get(currentStepTypeId).create(this, getPurgerStepFactory(), currentStep);
    }
}
