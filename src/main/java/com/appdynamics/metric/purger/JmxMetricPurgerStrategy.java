/*
 * Jmx purge strategy expressed as two static transition tables that PurgeStrategy.generateNextStep
 * walks one step at a time. Each table maps the unique type id of the step that just finished to a
 * CreateStep building the next one, with null as the key for the first step. The blitz table
 * inserts a liveness scan between fetching and deleting. Both chains end when the unregister
 * step's entry returns null.
 */
package com.appdynamics.metric.purger;

import com.appdynamics.metric.purger.step.PurgerStep;
import com.appdynamics.metric.query.db.MetricTable;

import java.util.LinkedHashMap;
import java.util.Map;

public class JmxMetricPurgerStrategy extends PurgeStrategy {

    /**
     * LinkedHashMap accepts the null key used for the first step; lookups go by
     * PurgerStep.getUniqueTypeId.
     */
    private final static Map<String, CreateStep> blitzEnabledStepsMap = new LinkedHashMap<>();

    private final static Map<String, CreateStep> blitzDisabledStepsMap = new LinkedHashMap<>();

    static {
        // The first step fetches candidates from the hourly per-application aggregate table,
        // passing the strategy's startingMetricId and batchSize.
        blitzDisabledStepsMap.put(null, (purgeStrategy, purgerStepFactory, currentStep)  ->
            purgerStepFactory.createFetchMetricsFromDBStep(purgeStrategy.getMetricNamePatterns(), purgeStrategy.getApplicationId(),
                purgeStrategy.getHoursStale(), MetricTable.METRICDATA_HOUR_AGG_APP, purgeStrategy.getStartingMetricId(),
                purgeStrategy.isBlitzEnabled(), purgeStrategy.getBatchSize())
        );
        // Each later step takes the previous step's result map and maxMetricId, and
        // MetricPurgerManager reads maxMetricId from the last step to start the next batch.
        blitzDisabledStepsMap.put("FetchMetricsFromDBStep", (strategy, purgerStepFactory, currentStep) ->
            purgerStepFactory.createDeleteMetricsStep(currentStep.getResult(), currentStep.getMaxMetricId())
        );
        blitzDisabledStepsMap.put("DeleteMetricsStep", (strategy, purgerStepFactory, currentStep) ->
            purgerStepFactory.createUnregisterJmxMetricIdStep(currentStep.getResult(), currentStep.getMaxMetricId())
        );
        // Returning null ends the chain, which MetricPurgerManager treats as a finished batch.
        blitzDisabledStepsMap.put("UnregisterJmxMetricIdStep", (strategy, purgerStepFactory, currentStep) ->
            null
        );
        blitzEnabledStepsMap.put(null, (strategy, purgerStepFactory, currentStep) ->
            purgerStepFactory.createFetchMetricsFromDBStep(strategy.getMetricNamePatterns(), strategy.getApplicationId(),
                strategy.getHoursStale(), MetricTable.METRICDATA_HOUR_AGG_APP, strategy.getStartingMetricId(),
                strategy.isBlitzEnabled(), strategy.getBatchSize())
        );
        // With blitz enabled, fetched metrics pass through ScanBlitzForLivenessStep, given the
        // application id and hoursStale, before deletion.
        blitzEnabledStepsMap.put("FetchMetricsFromDBStep", (strategyFactory, purgerStepFactory, currentStep) ->
            purgerStepFactory.createScanBlitzForLivenessStep(currentStep.getResult(), strategyFactory.getApplicationId(),
                strategyFactory.getHoursStale(), currentStep.getMaxMetricId())
        );
        blitzEnabledStepsMap.put("ScanBlitzForLivenessStep", (strategyFactory, purgerStepFactory, currentStep) ->
            purgerStepFactory.createDeleteMetricsStep(currentStep.getResult(), currentStep.getMaxMetricId())
        );
        blitzEnabledStepsMap.put("DeleteMetricsStep", (strategyFactory, purgerStepFactory, currentStep) ->
            purgerStepFactory.createUnregisterJmxMetricIdStep(currentStep.getResult(), currentStep.getMaxMetricId())
        );
        blitzEnabledStepsMap.put("UnregisterJmxMetricIdStep", (strategy, purgerStepFactory, currentStep) ->
            null
        );
    }

    /**
     * Package-private, so instances are created through JmxPurgerStrategyBuilder.build.
     */
    JmxMetricPurgerStrategy(PurgerStepFactory purgerStepFactory, String[] metricNamePatterns, int hoursStale, long applicationId, long startingMetricId, boolean isBlitzEnabled, int batchSize) {
        super(purgerStepFactory, metricNamePatterns, hoursStale, applicationId, startingMetricId, isBlitzEnabled, batchSize);
    }

    @Override
    protected Map<String, CreateStep> getBlitzEnabledStepsMap() {
        return blitzEnabledStepsMap;
    }

    @Override
    protected Map<String, CreateStep> getBlitzDisabledStepsMap() {
        return blitzDisabledStepsMap;
    }
}
